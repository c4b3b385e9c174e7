/*
 * Monitor panel whose table lists contracts, with one column showing each row's contract title.
 */
package ru.seltevo.bgbilling.client.common;

import java.util.List;

import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.Contractable;

public class ContractMonitorPanel extends AbstractMonitorPanel
{
    public ContractMonitorPanel()
    {
        model = new BGTableModel<Contractable>( "contracts" )
        {
            @Override
            protected void initColumns()
            {
                addColumn( "Договор", -1, 150, -1, null, true );
            }

            @Override
            public Object getValue( Contractable val, int column )
            {
                return val.getContractTitle();
            }
        };
    }

    /**
     * A null list is ignored and the rows already shown are kept; otherwise the list is passed to
     * the model.
     */
    public void setData( List<?> cids )
    {
        if( cids != null )
        {
            ((BGTableModel)model).setData( cids );
        }
    }

    /**
     * Counts the rows the table model currently holds.
     */
    public int getModelSize()
    {
        return model.getRows().size();
    }
}
