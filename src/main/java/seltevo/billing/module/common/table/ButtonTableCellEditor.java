/*
 * Cell editor that shows a JButton for Button cell values and forwards clicks to the Button's own
 * listener once editing has stopped.
 */
package seltevo.billing.module.common.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ButtonTableCellEditor extends AbstractCellEditor implements ActionListener, TableCellEditor
{
	private JButton editor = new JButton();
	private Object value = null;

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column)
	{
		this.value = value;

		if(value!=null && value instanceof Button)
		{
			editor.setText(value.toString());
			// Removing the listener before adding it keeps exactly one registration across
			// repeated edits of button cells.
			editor.removeActionListener(this);
			editor.addActionListener(this);
			table.revalidate();
			table.repaint();
			return editor;
		}
		// Non-Button values get no editor component.
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		editor.removeActionListener(this);
		// Editing ends before the cell's listener runs, so that listener works on a table that is
		// no longer in editing state.
		fireEditingStopped();
		if(value!=null && value instanceof Button)
		{
			ActionListener actionListener = ((Button)value).getActionListener();
			if (actionListener!=null)
				actionListener.actionPerformed(e);
		}
	}

	@Override
	public boolean stopCellEditing()
	{
		// Returns true without firing a stop event; only a button click ends editing through
		// fireEditingStopped.
		return true;
	}

	@Override
	public Object getCellEditorValue()
	{
		return value;
	}

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        return true;
    }
}
