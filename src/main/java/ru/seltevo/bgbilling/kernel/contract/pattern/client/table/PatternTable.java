/*
 * Swing table whose rows carry a selected flag, with one chosen id held by the table and pushed
 * into the rows. The id is stored in two ways: a double click on column index 1 of an enabled
 * table, or a call to setSelected(int). setSelected() then marks the matching row, makes it the
 * model's selected row and repaints the table.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.client.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.common.client.table.BGTableModel;

public class PatternTable extends BGUTable {
    /**
     * Id of the chosen row. It is -2 until a click or setSelected(int) stores one.
     */
    private int selectedId = -2;
    private BGTableModel<PatternTableModelItem> model = null;

    public PatternTable(BGTableModel<PatternTableModelItem> model) {
        super(model);
        this.model = model;

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                // A single click only moves the table selection. A click count above one is needed
                // to choose a row.
                if (isEnabled() && e.getClickCount() > 1) {
                    final int col = getSelectedColumn();
                    if (col == 1) {
                        selectedId = model.getSelectedRow().getId();
                        setSelected();
                    }
                }
            }
        });
    }

    public boolean setSelected(int selectedId) {
        this.selectedId = selectedId;
        return setSelected();
    }

    public boolean setSelected() {
        boolean result = true;

        if (model != null) {
            result = false;

            for (PatternTableModelItem item : model.getRows()) {
                // Every row is rewritten, which clears the previous choice. Example: with row ids
                // 3, 5 and 7 and selectedId 5, only row 5 stays set and the method returns true.
                // With -2, all rows are cleared and it returns false.
                item.setSelected(selectedId == item.getId());

                if(selectedId == item.getId()){
                    model.setSelectedRow(item);
                    result = true;
                }
            }
            repaint();
        }

        return result;
    }

    public int getSelectedId() {
        return this.selectedId;
    }
}
