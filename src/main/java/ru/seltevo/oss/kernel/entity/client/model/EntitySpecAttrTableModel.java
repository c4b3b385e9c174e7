/*
 * Table model for specification attributes, with id, type, title and comment columns. The type
 * column shows a readable type title instead of the stored numeric type code, and every other cell
 * comes from the base model.
 */
package ru.seltevo.oss.kernel.entity.client.model;

import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

public class EntitySpecAttrTableModel extends BGTableModel<EntitySpecAttr> {
	/**
	 * The identifier goes unchanged to BGTableModel, so each caller chooses it.
	 */
	public EntitySpecAttrTableModel(String modelIdentifier) {
		super(modelIdentifier);
	}

	@Override
	protected void initColumns() {
		addColumnId();
		addColumn("Тип атрибута", 120, 120, 120, "type", true, HorizontalAlignmentTableCellRenderer.CENTER());
		addColumn("Название атрибута", 160, 260, 500, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
		addColumn("Комментарий", -1, -1, -1, "comment", true, HorizontalAlignmentTableCellRenderer.LEFT());
	}

	@Override
	public Object getValue(EntitySpecAttr entitySpecAttr, int column) throws BGException {
		final String identifier = getIdentifier(column);
		if ("type".equals(identifier)) {
			// An unknown type code gives an empty Optional, so the cell shows "???" instead of
			// throwing.
			return EntitySpecAttrType.optEntitySpecAttrType(entitySpecAttr.getType()).map(a -> a.getTypeTitle()).orElse("???");
		}
		return super.getValue(entitySpecAttr, column);
	}
}
