/*
 * Makes a column of BGRadio cells behave as one radio group inside a JTable. When editing starts,
 * every BGRadio in the column is cleared and a shared JRadioButton is shown. Clicking the button
 * fires editingStopped. The table then calls stopCellEditing, which lets editing end only when the
 * button is selected. After that, getCellEditorValue writes the button's state back into the
 * BGRadio. isCellEditable admits only mouse events on a BGTable over a radio that is not yet
 * selected.
 */
package seltevo.billing.module.common.table;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class RadioTableCellEditor extends AbstractCellEditor implements ActionListener, TableCellEditor
{
	private JRadioButton editor = new JRadioButton();
	private Object value = null;

	/**
	 * Сбрасывает выбор во всех радио-ячейках колонки и отдаёт редактор для текущей ячейки.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// Kept so getCellEditorValue can write the final selection back into the same object the
		// table holds.
		this.value = value;
		if(value != null && value instanceof BGRadio)
		{
			// Clearing runs before the editor reads value's state, so when value is the object
			// stored in this column, the editor starts unselected.
			for(int i = 0; i < table.getRowCount(); i++)
			{
				Object o = table.getValueAt(i, column);
				if(o != null && o instanceof BGRadio)
					((BGRadio)o).setSelected(false);
			}
			editor.setText(value.toString());
			editor.setSelected(((BGRadio)value).isSelected());
			// Paired with the removal in stopCellEditing; without that removal, each new edit
			// would stack another listener on the shared button.
			editor.addActionListener(this);
			table.revalidate();
			table.repaint();
			return editor;
		}
		return null;
	}

	public void actionPerformed(ActionEvent e)
	{
		fireEditingStopped();
	}

	/**
	 * Снимает слушатель с редактора; редактирование завершается, только если кнопка выбрана.
	 */
	public boolean stopCellEditing()
	{
		// Returning false here keeps the table in editing mode, so an unselected button cannot be
		// committed.
		editor.removeActionListener(this);
		return editor.isSelected();
	}

	/**
	 * алгоритм возврата значения - выставляем на объект нужное флик и вернем!
	 */
	public Object getCellEditorValue()
	{
		// A non-BGRadio value is returned untouched.
		if(value != null && value instanceof BGRadio)
		{
			((BGRadio)value).setSelected(editor.isSelected());
		}
		return value;
	}

	public boolean isCellEditable(EventObject anEvent)
	{
		Object o = anEvent.getSource();
		if(anEvent instanceof MouseEvent && o instanceof BGTable)
		{
			Point p = ((MouseEvent)anEvent).getPoint();
			BGTable table = (BGTable)o;
			int row = table.rowAtPoint(p);
			int column = table.columnAtPoint(p);
			if(column > -1 && row > -1)
			{
				o = table.getValueAt(row, column);
				if(o != null && o instanceof BGRadio)
				{
					// Clicking a radio that is already selected does not start an edit, so that
					// selection cannot be cleared with a mouse click.
					return !((BGRadio)o).isSelected();
				}
			}
		}
		return false;
	}

}
