/*
 * Holds an icon fixed at construction, which may be null; HistoryColumnCellRenderer draws it
 * centred.
 */
package seltevo.billing.module.common.table;

import javax.swing.Icon;

/**
 * Значение ячейки таблицы, отображаемое иконкой.
 */
public class IconButton
{
	private final Icon icon;

	public IconButton( Icon icon )
	{
		this.icon = icon;
	}

	public Icon getIcon()
	{
		return icon;
	}
}
