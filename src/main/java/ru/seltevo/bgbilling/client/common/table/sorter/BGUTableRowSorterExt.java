/*
 * Sorts a table's rows and asks an AbstractBGTableModel which columns may be sorted when the model
 * is one, falling back to the base sorter's rule otherwise. Each change of sort order makes the
 * given panel reload its data through trySetData.
 */
package ru.seltevo.bgbilling.client.common.table.sorter;

import javax.swing.event.RowSorterEvent;
import javax.swing.table.TableModel;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.common.client.table.AbstractBGTableModel;

public class BGUTableRowSorterExt extends BGUTableRowSorter<TableModel> {

    public BGUTableRowSorterExt(TableModel tableModel, BGPanel panel) {
        super(tableModel);
        addRowSorterListener((e)->{
            // Only sort-order changes cause a reload; other sorter events pass without effect.
            if (e.getType() == RowSorterEvent.Type.SORT_ORDER_CHANGED) {
                panel.trySetData();
            }
        });
    }

    @Override
    public boolean isSortable(int column) {
        TableModel model = getModel();
        if (model instanceof AbstractBGTableModel) {
            AbstractBGTableModel tableModel = (AbstractBGTableModel) model;
            return tableModel.isColumnSortable(column);
        }
        return super.isSortable(column);
    }
}
