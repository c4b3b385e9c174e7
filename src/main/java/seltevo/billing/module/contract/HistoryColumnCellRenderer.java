package seltevo.billing.module.contract;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import seltevo.billing.module.common.table.IconButton;

/**
 * Draws the history column of the contract parameters: the icon of a parameter that keeps its
 * history, nothing for the others.
 */
class HistoryColumnCellRenderer extends DefaultTableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
	{
		// A null value is passed up so that no text from the value's toString is drawn. Only the
		// icon shows.
		super.getTableCellRendererComponent( table, null, isSelected, hasFocus, row, column );
		setHorizontalAlignment( JLabel.CENTER );
		// Any value that is not an IconButton, null included, clears the icon left over from the
		// last cell this renderer drew.
		setIcon( value instanceof IconButton ? ( (IconButton)value ).getIcon() : null );
		return this;
	}
}
