/*
 * Serves table data to clients as a web service by picking a table implementation and asking it
 * for columns, rows, page and attributes, which are packed into one BGUTableDataSource. For the
 * kernel component a new table object is built by reflection on every call. Other components use
 * shared instances from TableCache, chosen by simple class name. tableList turns a numeric
 * component id into the installed module's name before reading the cache. tableComponentList
 * returns the cache's component list unchanged.
 */
package ru.seltevo.bgbilling.kernel.table.server.service;

import jakarta.jws.WebService;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableDataSource;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.table.common.dto.TableComponentDto;
import ru.seltevo.bgbilling.kernel.table.common.dto.TableDto;
import ru.seltevo.bgbilling.kernel.table.common.service.TableService;
import ru.seltevo.bgbilling.kernel.table.server.bean.BGTableInfo;
import ru.seltevo.bgbilling.kernel.table.server.bean.TableCache;
import ru.seltevo.common.Utils;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.table.common.service.TableService")
public class TableServiceImpl
    extends AbstractService
    implements TableService
{
    @Override
    public BGUTableDataSource tableDataSourceGet( String component, int componentId, String tableKey, BGUTableParams tableParams )
        throws Exception, BGMessageException
    {
        // Kernel tables are built by name, so tableKey "ContractStatus" loads TableContractStatus
        // from the kernel table package. The class needs a public no-argument constructor and must
        // extend BGTableInfo, or the cast throws.
        if( "kernel".equals( component ) )
        {
            BGTableInfo tableInfo = Class.forName( "ru.seltevo.bgbilling.kernel.table.server.table.Table" + tableKey ).asSubclass( BGTableInfo.class ).getConstructor().newInstance();
            tableInfo.setUserId( userId );
            // The chain runs left to right, so getRows runs before getPage. The table classes
            // store the result page inside getRows, and getPage then reads it back.
            return new BGUTableDataSource()
                    .setColumns( tableInfo.getColumns() )
                    .setRows( tableInfo.getRows( tableParams, componentId ) )
                    .setPage( tableInfo.getPage() )
                    .setAttributes( tableInfo.getAttributes() );
        }

        // The first cached instance whose simple class name equals "Table" plus tableKey wins.
        for( BGTableInfo tableInfo : TableCache.getTableList( component ) )
        {
            if( tableInfo.getClass().getSimpleName().equals( "Table" + tableKey ) )
            {
                // A cached instance is shared between requests. The lock keeps setUserId, getRows
                // and getPage together, so another request cannot change the user or page in
                // between.
                synchronized( tableInfo )
                {
                    tableInfo.setUserId( userId );
                    return new BGUTableDataSource()
                            .setColumns( tableInfo.getColumns() )
                            .setRows( tableInfo.getRows( tableParams, componentId ) )
                            .setPage( tableInfo.getPage() )
                            .setAttributes( tableInfo.getAttributes() );
                }
            }
        }

        // An unmatched tableKey gives an empty data source instead of an error.
        return new BGUTableDataSource();
    }

    @Override
    public List<TableDto> tableList( String componentId ) throws Exception, BGMessageException
    {
        // An id made only of digits is taken as a module id, so "3" becomes the name of installed
        // module 3. Anything else, such as "kernel", is used as the component name unchanged.
        if( componentId.matches( "^\\d+$" ) )
        {
            componentId = ModuleCache.getInstance().getModule( Utils.parseInt( componentId ) ).getInstalledModule().getName();
        }

        // If the cache has no list for the component, the result is an empty list.
        return Optional.ofNullable( TableCache.getTableList( componentId ) )
                .orElse( Collections.emptyList() )
                .stream().map( BGTableInfo::toTableDto ).toList();
    }

    @Override
    public List<TableComponentDto> tableComponentList() throws Exception, BGMessageException
    {
        return TableCache.getTableComponentList();
    }
}
