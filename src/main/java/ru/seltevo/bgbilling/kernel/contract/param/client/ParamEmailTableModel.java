/*
 * Table model for editing a list of e-mail entries. It has two columns, address and name, and
 * every cell is always editable. Edits are written straight into the row objects held by the
 * model.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.common.client.table.BGTableModel;

public class ParamEmailTableModel
    extends BGTableModel<ParamEmailData>
{
    public ParamEmailTableModel()
    {
        super(ParamEmailTableModel.class.getName());
    }

    @Override
    protected void initColumns()
    {
        addColumn("E-mail адрес", 200, 300, 400, "email", true, HorizontalAlignmentTableCellRenderer.LEFT());
        addColumn("Имя", -1, -1, -1, "name", true, HorizontalAlignmentTableCellRenderer.LEFT());
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return true;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        // The column identifier registered in initColumns picks the setter. The value must be a
        // String or the cast throws, and an unmatched identifier leaves the row unchanged.
        ParamEmailData row = getRows().get(rowIndex);
        String identifier = getIdentifier(columnIndex);
        if ("email".equals(identifier))
        {
            row.setEmail((String)value);
        }
        else if ("name".equals(identifier))
        {
            row.setName((String)value);
        }
    }
}
