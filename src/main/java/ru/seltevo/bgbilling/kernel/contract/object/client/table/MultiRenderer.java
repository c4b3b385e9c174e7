package ru.seltevo.bgbilling.kernel.contract.object.client.table;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws the values of the object parameters: a flag as a check box, any other value as text.
 */
public class MultiRenderer extends DefaultTableCellRenderer
{
	/**
	 * One check box serves every Boolean cell, since a renderer paints one cell at a time.
	 */
	private final JCheckBox checkBox = new JCheckBox();

	@Override
	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
	{
		if( value instanceof Boolean )
		{
			// Background and state are set on each call, because the shared box still holds the
			// previous cell's values.
			checkBox.setBackground( isSelected ? table.getSelectionBackground() : table.getBackground() );
			checkBox.setSelected( (Boolean)value );
			return checkBox;
		}
		return super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
	}
}
