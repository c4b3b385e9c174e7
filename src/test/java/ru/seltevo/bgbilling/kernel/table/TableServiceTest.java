/*
 * Checks TableService through AdminClient as the administrator. The first listed component must be
 * kernel, and its table count must match tableList("kernel"), which includes contractWebMenu; the
 * component key "2" has no tables. Then the ContractWebMenu data source of the contract titled
 * "100" must have three columns, and its first row's title must be "По умолчанию".
 */
package ru.seltevo.bgbilling.kernel.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableDataSource;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableRowData;
import ru.seltevo.bgbilling.kernel.table.common.dto.TableComponentDto;
import ru.seltevo.bgbilling.kernel.table.common.dto.TableDto;
import ru.seltevo.bgbilling.kernel.table.common.service.TableService;
import ru.seltevo.test.AdminClient;

/**
 * The components with UI tables, the kernel's tables and one table's data source (columns and rows).
 */
public class TableServiceTest
{
    @Test
    public void kernelTablesAndADataSource()
        throws Exception
    {
        TableService service = AdminClient.port(TableService.class);
        // This relies on kernel being the first component in the list.
        TableComponentDto kernel = service.tableComponentList().get(0);
        assertEquals("kernel", kernel.getComponentName());
        List<TableDto> tables = service.tableList("kernel");
        assertEquals(kernel.getTableCount(), tables.size());
        assertTrue(tables.stream().anyMatch(t -> "contractWebMenu".equals(t.getKey())));
        assertTrue(service.tableList("2").isEmpty());

        int contractId;
        // The contract's id is looked up by its title "100" instead of being fixed in the test.
        try(Connection con = AdminClient.db(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT id FROM contract WHERE title='100'"))
        {
            rs.next();
            contractId = rs.getInt(1);
        }
        // The arguments are the component "kernel", the number 0, the table key and params built
        // from the contract's id.
        BGUTableDataSource source = service.tableDataSourceGet("kernel", 0, "ContractWebMenu", new BGUTableParams(contractId));
        assertEquals(3, source.getColumns().size());
        BGUTableRowData first = source.getRows().get(0);
        // optValue gives an Optional; orElseThrow fails the test if the first row has no title
        // value.
        assertEquals("По умолчанию", first.optValue("title").orElseThrow());
    }
}
