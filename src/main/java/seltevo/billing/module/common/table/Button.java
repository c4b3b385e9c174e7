/*
 * Holds a button cell's caption, fixed at construction, and a listener that can be set or replaced
 * later and is null until then; toString returns an empty string instead of null, so a cell with
 * no caption shows blank.
 */
package seltevo.billing.module.common.table;

import java.awt.event.ActionListener;

/**
 * Значение ячейки таблицы, отображаемое кнопкой; нажатие передается слушателю.
 */
public class Button
{
	private final String text;
	private ActionListener actionListener = null;

	public Button( String text )
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}

	public ActionListener getActionListener()
	{
		return actionListener;
	}

	public void setActionListener( ActionListener actionListener )
	{
		this.actionListener = actionListener;
	}

	@Override
	public String toString()
	{
		return text != null ? text : "";
	}
}
