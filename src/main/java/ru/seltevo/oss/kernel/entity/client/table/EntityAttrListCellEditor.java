/*
 * Combo-box cell editor for list attributes. Each time editing starts, it reloads the allowed
 * items for the row's spec attribute from EntityService and preselects the entry's current value.
 * When editing stops, the chosen id and title are written into the bound EntityAttrEntry, and the
 * placeholder id -1 clears the attribute.
 */
package ru.seltevo.oss.kernel.entity.client.table;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.function.Supplier;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.service.EntityService;

class EntityAttrListCellEditor extends DefaultCellEditor implements TableCellEditor {
	/**
	 * Gives the client context whose EntityService port serves the list items; it is asked again
	 * on every edit, not once at construction.
	 */
	private Supplier<ClientContext> supplier;

	public EntityAttrListCellEditor(Supplier<ClientContext> supplier) {
		super(newCombo());
		this.supplier = supplier;
		// DefaultCellEditor keeps the combo passed to super as editorComponent; this typed copy
		// lets later code call setData without a cast.
		comboBox = (BGUComboBox<IdTitle>) editorComponent;
	}

	/**
	 * Static because the combo must exist before super runs, when instance members can't be used
	 * yet.
	 */
	private static BGUComboBox<IdTitle> newCombo() {
		return new BGUComboBox<IdTitle>(false);
	}

	private EntityAttrEntry value = null;
	private BGUComboBox<IdTitle> comboBox;

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.value = (EntityAttrEntry) value;
		EntityAttrList attrList = (EntityAttrList) this.value.getAttr();
		final IdTitle idTitle;
		if (attrList != null) {
			idTitle = new IdTitle(attrList.getValue(), attrList.getTitle());
		} else {
			// Id -1 is the no-value marker, which stopCellEditing maps back to a null attribute.
			idTitle = new IdTitle(-1, null);
		}
		try {
			comboBox.setData(supplier.get().getPort(EntityService.class, 0).entitySpecAttrListItemList(this.value.specAttr.getId()).stream().map(a -> a.toIdTitle()).toList());
		} catch (Exception e) {
			// A failed load only shows an error dialog; editing still opens with whatever items
			// the combo already held.
			ClientUtils.showErrorMessageDialog(e);
		}
		final Component result = super.getTableCellEditorComponent(table, idTitle, isSelected, row, column);
		result.requestFocus();
		return result;
	}

	@Override
	public boolean stopCellEditing() {
		if (value == null) {
			return super.stopCellEditing();
		}
		IdTitle item = (IdTitle) getCellEditorValue();
		// For example, choosing item (7, "B") on an empty entry creates EntityAttrList(entityId,
		// specAttrId, 7, "B"), while an existing attribute just gets value 7 and title "B".
		if (item != null && item.getId() != -1) {
			EntityAttrList attrList = (EntityAttrList) value.getAttr();
			if (attrList == null) {
				value.setAttr(new EntityAttrList(value.getEntity().getEntityId(), value.getSpecAttr().getId(), item.getId(), item.getTitle()));
			} else {
				attrList.setValue(item.getId());
				attrList.setTitle(item.getTitle());
			}
		} else {
			value.setAttr(null);
		}
		return super.stopCellEditing();
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		if (anEvent instanceof MouseEvent) {
			return ((MouseEvent) anEvent).getClickCount() >= 2;
		}
		return true;
	}
}
