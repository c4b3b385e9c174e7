/*
 * A table model whose rows are arrays of string pairs, each holding a name at index 0 and a value
 * at index 1. It restores a selection by matching the pair named "id" between the given rows and
 * the current rows.
 */
package ru.seltevo.common.client.table;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ListSelectionModel;

public abstract class BGArrayTableModel extends BGTableModel<String[][]>
{
    /**
     * The one-argument form keeps the selection by default.
     */
    public BGArrayTableModel(String name) {
        super(name, String[][].class, true);
    }
    public BGArrayTableModel(String name, boolean keepSelection) {
        super(name, String[][].class, keepSelection);
    }

    @Override
    public void setSelectedRows(List<String[][]> selected)
    {
        ListSelectionModel selectionModel = table.getSelectionModel();
        selectionModel.clearSelection();
        // The clear fires on its own; the additions after it are batched so listeners see one
        // change when adjusting ends.
        selectionModel.setValueIsAdjusting(true);
        Set<String> slectedIds = new HashSet<String>();
        for (String[][] rowData : selected) {
            for (String[] values : rowData) {
                // Only the first "id" pair of each given row counts, and rows without one are
                // ignored.
                if ("id".equals(values[0])) {
                    slectedIds.add(values[1]);
                    break;
                }
            }
        }
        int i = 0;
        for (String[][] rowData : getRows()) {
            for (String[] values : rowData) {
                if ("id".equals(values[0]) && slectedIds.contains(values[1])) {
                    // The selection model works in view indexes, so model row i is converted when
                    // a sorter exists; e.g. model row 5 sorted to the top selects view row 0.
                    if (table.getRowSorter() != null) {
                        int row = table.getRowSorter().convertRowIndexToView(i);
                        selectionModel.addSelectionInterval(row, row);
                        break;
                    } else {
                        selectionModel.addSelectionInterval(i, i);
                    }
                }
            }
            i++;
        }

        selectionModel.setValueIsAdjusting(false);
    }

}
