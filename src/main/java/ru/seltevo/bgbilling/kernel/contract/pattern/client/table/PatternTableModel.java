/*
 * Column layout for the pattern selection table: an id column, a V column drawn with a
 * radio-button renderer from each item's selected property, and a left-aligned title column.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.client.table;

import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.RadioButtonTableCellRenderer;
import ru.seltevo.common.client.table.BGTableModel;

public class PatternTableModel extends BGTableModel<PatternTableModelItem> {
    public PatternTableModel(String title) {
        super(title);
    }

    @Override
    protected void initColumns() {
        addColumnId();
        // The same value 50 is passed in all three width slots, and the column is bound to the
        // property named selected.
        addColumn( "V", 50, 50, 50, "selected", false, new RadioButtonTableCellRenderer() );
        addColumn( "Название", -1, -1, -1, "title", false, HorizontalAlignmentTableCellRenderer.LEFT() );
    }
}
