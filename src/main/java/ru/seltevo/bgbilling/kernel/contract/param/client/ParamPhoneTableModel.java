/*
 * Table model for a list of phone entries with two always-editable columns, phone and comment, the
 * comment column being titled as a name. Edits go straight into the row objects held by the model.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.client.table.BGTableModel;

public class ParamPhoneTableModel
    extends BGTableModel<ParamPhoneData>
{
    public ParamPhoneTableModel()
    {
        super(ParamPhoneTableModel.class.getName());
    }

    @Override
    protected void initColumns()
    {
        addColumn("Телефон", 200, 300, 400, "phone", true, HorizontalAlignmentTableCellRenderer.LEFT());
        addColumn("Имя", -1, -1, -1, "comment", true, HorizontalAlignmentTableCellRenderer.LEFT());
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return true;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        // Column identifiers from initColumns select the setter. Values must be Strings, and an
        // unknown identifier changes nothing.
        ParamPhoneData row = getRows().get(rowIndex);
        String identifier = getIdentifier(columnIndex);
        if ("phone".equals(identifier))
        {
            row.setPhone((String)value);
        }
        else if ("comment".equals(identifier))
        {
            row.setComment((String)value);
        }
    }

    @Override
    public Object getValueAt(ParamPhoneData row, int column)
        throws BGException
    {
        // Only passes through to the base model's lookup, keeping its BGException contract.
        return super.getValueAt(row, column);
    }
}
