/*
 * Table model for the items of a list-type specification attribute, with an id column and one
 * left-aligned "Значение" column bound to the "title" property. The class's own name is passed to
 * BGTableModel as the model identifier.
 */
package ru.seltevo.oss.kernel.entity.client.model;

import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrListItem;

public class EntitySpecAttrListItemTableModel extends BGTableModel<EntitySpecAttrListItem> {
    public EntitySpecAttrListItemTableModel() {
        super(EntitySpecAttrListItemTableModel.class.getName());
    }

    @Override
    protected void initColumns() {
        addColumnId();
        addColumn("Значение", 160, 160, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
    }
}
