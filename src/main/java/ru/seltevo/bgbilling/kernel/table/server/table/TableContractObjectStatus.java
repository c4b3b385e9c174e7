/*
 * Builds a paged table of status history for one contract object. Entries come from
 * ContractStatusService for the request's contract and its "objectId" parameter. Each status id is
 * turned into a display title from the list in StatusCache. Each row holds period, title, comment
 * and record id, and the result page is kept for getPage.
 */
package ru.seltevo.bgbilling.kernel.table.server.table;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractStatusService;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.Status;
import ru.seltevo.bgbilling.kernel.contract.status.server.StatusCache;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableColumn;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableRowData;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableRowValue;
import ru.seltevo.bgbilling.kernel.table.server.bean.BGTableInfoBase;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

public class TableContractObjectStatus
        extends BGTableInfoBase
{
    public TableContractObjectStatus()
    {
        columns = new BGUTableColumn[] {
                BGUTableColumn.buildColumnPeriod(),
                BGUTableColumn.buildColumnTextCenter( "Статус", "status" ),
                BGUTableColumn.buildColumnComment(),
                BGUTableColumn.buildColumnId().setWidth( 90 ),
        };
    }

    @Override
    public List<BGUTableRowData> getRows( BGUTableParams tableParams, int moduleId )
            throws Exception
    {
        // The object id arrives as a string parameter and is parsed with Utils.parseInt before the
        // search.
        int objectId = Utils.parseInt( tableParams.get( "objectId" ) );

        SearchResult<ContractStatus> searchResult = getContext().newService( ContractStatusService.class, 0 )
                .contractStatusSearch( tableParams.getContractId(), objectId, tableParams.getPage() );
        // The status list is read once per call, and then each row is matched against it.
        List<Status> statusList = StatusCache.getInstance().getStatusList();

        page = searchResult.getPage();
        List<BGUTableRowData> rowDatas = new ArrayList<>();

        for( ContractStatus contractStatus : searchResult.getList() )
        {
            // The title is found by a linear scan of the cached statuses. If status 2 has title
            // "Active" and the entry's objectId is 0, the cell reads "Active [дог.]". An id
            // missing from the cache, such as 7, shows as "??? [#7]".
            BGUTableRowData rowData = new BGUTableRowData()
                    .addValue( getId( contractStatus.getId() ) )
                    .addValue( getComment( contractStatus.getComment() ) )
                    .addValue( getPeriod( new Period( contractStatus.getDateFrom(), contractStatus.getDateTo() ) ) )
                    .addValue( new BGUTableRowValue( "status", statusList.stream()
                            .filter( a -> a.getId() == contractStatus.getStatus() )
                            .map( a -> a.getGuiTitle() + (contractStatus.getObjectId() == 0 ? " [дог.]" : "") )
                            .findFirst()
                            .orElse( "??? [#" + contractStatus.getStatus() + "]" ) ) );

            rowDatas.add( rowData );
        }

        return rowDatas;
    }
}
