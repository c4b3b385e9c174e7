/*
 * Base table model that adds a table name, per-column minimum, preferred and maximum widths, a
 * sort flag, visibility and a set of hidden column indices to Swing's AbstractTableModel;
 * subclasses supply all data and column metadata.
 */
package ru.seltevo.common.client.table;

import java.util.HashSet;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Общий базовый класс модели таблицы.
 */
public abstract class AbstractBGTableModel
        extends AbstractTableModel {

    /**
     * Имя таблицы.
     */
    protected final String name;
    /**
     * Indices of columns to hide. getHideColumns returns this set itself, so changes made by a
     * caller change the model's own state.
     */
    protected Set<Integer> hideColumns = new HashSet<>();

    public AbstractBGTableModel(String name) {
        this.name = name;
    }

    public abstract int getColumnCount();

    public abstract int getRowCount();

    public abstract Object getValueAt(int rowIndex, int columnIndex);

    public abstract Class<?> getColumnClass(int columnIndex);

    public abstract String getColumnName(int columnIndex);

    public abstract void setValueAt(Object aValue, int rowIndex, int columnIndex);

    public abstract int getColumnMinWidth(int column);

    public abstract int getColumnPrefferedWidth(int column);

    public abstract int getColumnMaxWidth(int column);

    public abstract boolean isColumnSortable(int column);

    public abstract boolean isVisible(int column);

    public Set<Integer> getHideColumns() {
        return hideColumns;
    }

    public abstract void hideColumns();

    /**
     * Имя таблицы.
     */
    public String getName() {
        return name;
    }
}
