package ru.seltevo.bgbilling.client.common.table.sorter;

import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Сортировщик строк таблиц клиента; наследники решают, какие колонки сортируются.
 */
public class BGUTableRowSorter<M extends TableModel> extends TableRowSorter<M> {

    /**
     * Sorting here is plain TableRowSorter behaviour for every column.
     */
    public BGUTableRowSorter(M model) {
        super(model);
    }
}
