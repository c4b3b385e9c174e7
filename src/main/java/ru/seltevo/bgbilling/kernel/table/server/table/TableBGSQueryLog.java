/*
 * Builds a paged table of query log entries fetched from UserService. The constructor sets six
 * visible columns. getRows turns request parameters into a BGSQueryLogParam filter and searches
 * within the requested period and page. It keeps the result page for a later getPage call and maps
 * each entry to a row whose values are keyed by the column ids.
 */
package ru.seltevo.bgbilling.kernel.table.server.table;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.BGSQueryLogParam;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.BGSQueryLogEntry;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableColumn;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableRowData;
import ru.seltevo.bgbilling.kernel.table.server.bean.BGTableInfoBase;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.SearchResult;

public class TableBGSQueryLog
        extends BGTableInfoBase
{
    public TableBGSQueryLog()
    {
        // The second argument of each column is its id, and the addValue keys in getRows must
        // match it, or the cell stays empty in that column.
        columns = new BGUTableColumn[] {
                BGUTableColumn.buildColumnTextCenter( "Время", "dtime" ).setWidth( 180 ),
                BGUTableColumn.buildColumnTextCenter( "Пользователь", "user" ).setWidth( 180 ),
                BGUTableColumn.buildColumnTextCenter( "IP", "ipaddr" ).setWidth( 120 ),
                BGUTableColumn.buildColumnTextLeft( "Номер договора", "contract" ),
                BGUTableColumn.buildColumnTextLeft( "Модуль/Плагин", "module" ),
                BGUTableColumn.buildColumnTextLeft( "Действие", "action" ).setMaxWidth( -1 ),
        };
    }

    @Override
    public List<BGUTableRowData> getRows( BGUTableParams tableParams, int moduleId )
            throws Exception
    {
        // When a parameter is absent the defaults apply: userId "-2", null for contracts and
        // actions before the Utils list converters, and "false" for isregexp. Boolean.valueOf is
        // true only for "true" in any letter case, so "TRUE" turns regexp matching on and "yes"
        // leaves it off.
        BGSQueryLogParam bgsQueryLogParam = new BGSQueryLogParam()
                .setUserId( Utils.parseInt( tableParams.optParamValue( "userId" ).orElse( "-2" ) ) )
                .setContractIds( Utils.toIntegerList( tableParams.optParamValue( "contracts" ).orElse( null ) ) )
                .setActionList( Utils.toList( tableParams.optParamValue( "actions" ).orElse( null ) ) )
                .setParamName( tableParams.get( "paramName" ) )
                .setParamValue( tableParams.get( "paramValue" ) )
                .setRegexp( Boolean.valueOf( tableParams.optParamValue( "isregexp" ).orElse( "false" ) ) );

        // The period and page restrict the search, and the service is requested for module 0.
        SearchResult<BGSQueryLogEntry> searchResult = getContext().getService( UserService.class, 0 )
                .bgsQueryLog(
                        bgsQueryLogParam,
                        tableParams.getPeriod(),
                        tableParams.getPage() );

        // This must happen before the caller reads getPage, which returns this field.
        page = searchResult.getPage();
        List<BGUTableRowData> rowDatas = new ArrayList<>();

        for( BGSQueryLogEntry entry : searchResult.getList() )
        {
            // The row also carries a seventh value, "query", which has no column of its own in the
            // constructor.
            BGUTableRowData rowData = new BGUTableRowData()
                    .addValue( getDateTime( "dtime", entry.getDate() ) )
                    .addValue( "user", entry.getUserName() )
                    .addValue( "ipaddr", entry.getRemoteAddr() )
                    .addValue( "contract", entry.getContractTitle() )
                    .addValue( "module", entry.getModuleName() )
                    .addValue( "action", entry.getActionTitle() )
                    .addValue( "query", entry.getQueryString() );
            rowDatas.add( rowData );
        }
        return rowDatas;
    }
}
