/*
 * Holds parameter rows as JSON objects for a two-column key/value table. Cell values are read from
 * the JSON field named by the column identifier, and edits go back into the row's "value" field;
 * ParameterTableCellRenderer reads the same rows to decide how each value is painted.
 */
package ru.seltevo.bgbilling.client.common.table.model;

import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.ParameterTableCellRenderer;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.client.table.BGTableModel;

/**
 * Модель таблицы отображения и редактирования параметров.
 */
public class ParameterTableModel
    extends BGTableModel<JSONObject>
{
    public ParameterTableModel()
    {
        super(ParameterTableModel.class.getName());
    }

    @Override
    protected void initColumns()
    {
        addColumn("Параметр", 200, 250, 300, "key", true, HorizontalAlignmentTableCellRenderer.LEFT());
        addColumn("Значение", 200, 300, -1, "value", true, new ParameterTableCellRenderer());
    }

    @Override
    public Object getValue(JSONObject val, int column) throws BGException
    {
        // optString turns a missing or JSON-null field into an empty string, so a cell value read
        // here is always a String, which ParameterTableCellRenderer relies on.
        return val.optString(getIdentifier(column));
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        String type = getRows().get(rowIndex).optString("type");
        // Only the value column of STRING and INTEGER rows can be edited; BOOLEAN rows stay
        // read-only even though they are drawn as checkboxes.
        return columnIndex == 1 && ("STRING".equals(type) || "INTEGER".equals(type));
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        // Only the value column is editable, so the column index is not needed to choose the field
        // to write.
        getRows().get(rowIndex).put("value", value);
    }

    /**
     * Получение строки таблицы по ее индексу
     */
    public JSONObject getRow(int rowIndex)
    {
        // Returns null for an out-of-range index, for example -1 when the table has no selected
        // row.
        return (rowIndex > -1 && rowIndex < getRows().size()) ? getRows().get(rowIndex) : null;
    }
}
