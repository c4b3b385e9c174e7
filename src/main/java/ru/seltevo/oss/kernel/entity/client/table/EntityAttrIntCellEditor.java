/*
 * Text-field cell editor for integer attributes. The field opens with the entry's toString text;
 * when editing stops, the text is parsed and stored in the bound EntityAttrEntry, updating an
 * existing EntityAttrInt in place or creating a new one.
 */
package ru.seltevo.oss.kernel.entity.client.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;

import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrInt;

public class EntityAttrIntCellEditor extends DefaultCellEditor implements TableCellEditor {
	public EntityAttrIntCellEditor() {
		super(new IntTextField());
	}

	private EntityAttrEntry value = null;

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.value = (EntityAttrEntry) value;
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	@Override
	public boolean stopCellEditing() {
		// Before any cell has been opened there is no entry to write to, so the stop is accepted
		// without touching data.
		if (this.value == null) {
			return true;
		}
		String value = (String) getCellEditorValue();
		boolean isInt = false;
		int intValue = 0;
		try {
			// Any parse failure clears the attribute: "42" stores 42, while "", "4 2" or
			// "2147483648" (above Integer.MAX_VALUE) all leave the entry with no value.
			intValue = Integer.parseInt(value);
			isInt = true;
		} catch (Exception e) {
			;
		}
		if (!isInt) {
			this.value.setAttr(null);
		} else {
			if (this.value.getAttr() == null) {
				this.value.setAttr(new EntityAttrInt(this.value.getEntity().getEntityId(), this.value.getSpecAttr().getId(), intValue));
			} else {
				((EntityAttrInt) this.value.getAttr()).setValue(intValue);
			}
		}
		return super.stopCellEditing();
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		if (anEvent instanceof MouseEvent) {
			// Mouse-started edits need a double click; keyboard and other starts are accepted at
			// once.
			return ((MouseEvent) anEvent).getClickCount() >= 2;
		}
		return true;
	}

	/**
	 * Text field with a one-pixel black border whose document listener sends insertions and
	 * attribute changes to checkValue and ignores removals.
	 */
	static class IntTextField extends JTextField {
		public IntTextField() {
			setBorder(BorderFactory.createLineBorder(Color.black, 1));
			getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void removeUpdate(DocumentEvent e) {}

				@Override
				public void insertUpdate(DocumentEvent e) {
					checkValue(e);
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					checkValue(e);
				}
			});
		}

		private void checkValue(DocumentEvent e) {

		}
	}
}
