/*
 * JTable for entity attributes that picks a cell editor for each row from the spec attribute's
 * type. Every cell of the value column holds the same EntityAttrEntry class, so class-based
 * default editors can't tell the rows apart. The four editors are registered as default editors
 * under the attribute bean classes, and getCellEditor looks them up by type.
 */
package ru.seltevo.oss.kernel.entity.client.table;

import java.util.function.Supplier;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrHouse;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrInt;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

public class EntityAttributesTable extends BGUTable {
	public EntityAttributesTable(EntityAttributesTableModel model, Supplier<ClientContext> supplier) {
		super(model);
		setDefaultEditor(EntityAttrText.class, new EntityAttrTextCellEditor());
		setDefaultEditor(EntityAttrList.class, new EntityAttrListCellEditor(supplier));
		setDefaultEditor(EntityAttrDate.class, new EntityAttrDateCellEditor());
		setDefaultEditor(EntityAttrInt.class, new EntityAttrIntCellEditor());
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		// Column 2 is the value column, whose cells are EntityAttrEntry objects; an unknown type
		// code makes orElseThrow fail with NoSuchElementException.
		if (column == 2) {
			EntityAttrEntry entry = ((EntityAttrEntry) getValueAt(row, column));
			switch (EntitySpecAttrType.optEntitySpecAttrType(entry.getSpecAttr().getType()).orElseThrow()) {
				case TEXT:
					return getDefaultEditor(EntityAttrText.class);
				case INT:
					return getDefaultEditor(EntityAttrInt.class);
				case LIST:
					return getDefaultEditor(EntityAttrList.class);
				case DATE:
					return getDefaultEditor(EntityAttrDate.class);
				case HOUSE:
					// No editor is registered for EntityAttrHouse in the constructor, and the
					// model already reports HOUSE cells as not editable.
					return getDefaultEditor(EntityAttrHouse.class);
				default:
					return null;
			}
		}
		// Other columns follow JTable's usual order: the editor for the value's class, then the
		// column's own editor, then the editor for the column class.
		Object value = getValueAt(row, column);
		TableCellEditor editor = value != null ? getDefaultEditor(value.getClass()) : null;
		if (editor == null) {
			TableColumn tableColumn = getColumnModel().getColumn(column);
			editor = tableColumn.getCellEditor();
		}
		if (editor == null) {
			editor = getDefaultEditor(getColumnClass(column));
		}
		return editor;
	}
}
