/*
 * Two-column table over RowData. The V column is drawn by a boolean renderer from the value
 * property, and the title column is left-aligned.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.client.table;

import ru.seltevo.bgbilling.client.common.table.renderer.BooleanTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.bean.RowData;
import ru.seltevo.common.client.table.BGTableModel;

/**
 * Описание таблицы
 */
public class TableModel extends BGTableModel<RowData> {

    public TableModel(String title) {
        super(title);
    }

    @Override
    protected void initColumns() {
        // Both columns pass true for the argument where PatternTableModel passes false.
        addColumn("V", 30, 30, 30,"value", true, new BooleanTableCellRenderer() );
        addColumn("Наименование", -1, -1, -1,"title", true, HorizontalAlignmentTableCellRenderer.LEFT() );
    }
}
