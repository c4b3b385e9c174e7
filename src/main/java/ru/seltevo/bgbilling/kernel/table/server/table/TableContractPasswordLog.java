/*
 * Declares a two-column table of last update time and user name. getRows returns a new empty list
 * and does not set the page.
 */
package ru.seltevo.bgbilling.kernel.table.server.table;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableColumn;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableRowData;
import ru.seltevo.bgbilling.kernel.table.server.bean.BGTableInfoBase;

public class TableContractPasswordLog
        extends BGTableInfoBase
{
    public TableContractPasswordLog()
    {
        columns = new BGUTableColumn[] {
                BGUTableColumn.buildColumnLastUpdate(),
                BGUTableColumn.buildColumnUserName().setMaxWidth( -1 ),
        };
    }

    @Override
    public List<BGUTableRowData> getRows( BGUTableParams tableParams, int moduleId )
            throws BGException
    {
        return new ArrayList<>();
    }
}
