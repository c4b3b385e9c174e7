/*
 * Builds a paged table of per-contract module configuration entries from
 * ContractModuleConfigService. The constructor declares three columns: contract title, key and
 * value. getRows passes module id, contract title, key list, sort and page to the search, keeps
 * the result page, and turns each entry into a row keyed by those column ids.
 */
package ru.seltevo.bgbilling.kernel.table.server.table;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.config.common.bean.ContractModuleConfig;
import ru.seltevo.bgbilling.kernel.contract.config.common.service.ContractModuleConfigService;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableColumn;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableRowData;
import ru.seltevo.bgbilling.kernel.table.server.bean.BGTableInfoBase;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.SearchResult;

public class TableContractModuleConfig
        extends BGTableInfoBase
{
    public TableContractModuleConfig()
    {
        columns = new BGUTableColumn[] {
                BGUTableColumn.buildColumnTextCenter( "Договор", "contractTitle" ).setWidth( 200 ),
                BGUTableColumn.buildColumnTextLeft( "Ключ", "key" ).setWidth( 300 ),
                BGUTableColumn.buildColumnTextLeft( "Значение", "value" ).setWidth( -1 ),
        };
    }

    @Override
    public List<BGUTableRowData> getRows( BGUTableParams tableParams, int moduleId )
            throws Exception
    {
        // The "keys" parameter becomes a list through Utils.toList and is passed on as a filter on
        // config keys.
        List<String> keys = Utils.toList( tableParams.get( "keys" ) );
        // The module id comes from tableParams, not from the moduleId argument of getRows, so the
        // two can differ.
        SearchResult<ContractModuleConfig> searchResult = getContext().getService( ContractModuleConfigService.class, 0 )
                .searchContractModuleConfig(
                        tableParams.getModuleId(),
                        tableParams.get( "contractTitle" ),
                        keys,
                        tableParams.getSort(),
                        tableParams.getPage() );

        // The page is stored here so that getPage can return it after this call.
        page = searchResult.getPage();
        List<BGUTableRowData> rowDatas = new ArrayList<>();

        for( ContractModuleConfig config : searchResult.getList() )
        {
            // These keys must stay equal to the column ids in the constructor.
            BGUTableRowData rowData = new BGUTableRowData()
                    .addValue( "contractTitle", config.getContractTitle() )
                    .addValue( "key", config.getKey() )
                    .addValue( "value", config.getValue() );

            rowDatas.add( rowData );
        }

        return rowDatas;
    }
}
