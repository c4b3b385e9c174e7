/*
 * Text-field cell editor for text attributes. The field opens with the entry's toString text; when
 * editing stops, the typed text becomes the EntityAttrText value of the bound EntityAttrEntry, or
 * clears it when blank.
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
import javax.swing.table.TableCellEditor;

import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;

public class EntityAttrTextCellEditor extends DefaultCellEditor implements TableCellEditor {
	public EntityAttrTextCellEditor() {
		super(newTextField());
	}

	private static JTextField newTextField() {
		JTextField textField = new JTextField();
		textField.setBorder(BorderFactory.createLineBorder(Color.black, 1));
		return textField;
	}

	private EntityAttrEntry value = null;

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.value = (EntityAttrEntry) value;
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	@Override
	public boolean stopCellEditing() {
		if (this.value == null) {
			// No entry is bound until a cell has been opened, so the stop succeeds without writing
			// anything.
			return true;
		}
		String value = (String) getCellEditorValue();
		// Blank input removes the value instead of storing empty text; non-blank text is stored
		// exactly as typed, without trimming.
		if (Utils.isBlankString(value)) {
			this.value.setAttr(null);
		} else {
			if (this.value.getAttr() == null) {
				this.value.setAttr(new EntityAttrText(this.value.getEntity().getEntityId(), this.value.getSpecAttr().getId(), value));
			} else {
				((EntityAttrText) this.value.getAttr()).setValue(value);
			}
		}
		return super.stopCellEditing();
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		// Mouse-started edits need a double click; keyboard and other starts are accepted at once.
		if (anEvent instanceof MouseEvent) {
			return ((MouseEvent) anEvent).getClickCount() >= 2;
		}
		return true;
	}
}
