/*
 * Checks the admin web services of a running test server, reached through AdminClient ports. The
 * first test points the database browser at the test schema by appending database.table.schema to
 * the active kernel config. It polls until the server applies the change, then reads the contract
 * table's list entry, info, headers and rows. The second test writes periodic_error rows straight
 * into the database and checks month-and-text search, deletion, and the rejection of an empty
 * delete.
 */
package ru.seltevo.bgbilling.kernel.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.admin.common.service.AdminService;
import ru.seltevo.bgbilling.kernel.admin.errorlog.common.bean.PeriodicProcessErrorMessage;
import ru.seltevo.bgbilling.kernel.config.common.bean.ConfigData;
import ru.seltevo.bgbilling.kernel.config.common.service.ConfigService;
import ru.seltevo.bgbilling.kernel.database.common.service.DatabaseService;
import ru.seltevo.common.model.Page;
import ru.seltevo.test.AdminClient;
import ru.seltevo.test.TestServer;

/**
 * The database browser (the tables of the schema set by database.table.schema, their rows) and the error log of
 * the periodic processes (search by month and text, deletion).
 */
public class DatabaseAndErrorLogTest
{
    @Test
    public void tablesOfTheSchemaAndTheirRows()
        throws Exception
    {
        ConfigService config = AdminClient.port(ConfigService.class);
        // Module 0 is the kernel; its active config is read so the new line can be appended to it.
        ConfigData kernel = config.moduleConfigActiveGet(0);
        // Appending keeps every existing setting and adds the schema key at the end.
        kernel.setConfig(kernel.getConfig() + "\ndatabase.table.schema=" + TestServer.DB);
        config.moduleConfigUpdate(0, kernel);

        DatabaseService database = AdminClient.port(DatabaseService.class);
        // Allows ten seconds, checked every 200 ms, for the server to apply the updated config.
        long until = System.currentTimeMillis() + 10000;
        List<String> tables;
        while((tables = database.searchTableNames(0, "contract", null, new Page(1, 50)).getList()).isEmpty())
        {
            assertTrue(System.currentTimeMillis() < until, "the server did not take database.table.schema");
            Thread.sleep(200);
        }
        // Each entry is a JSON object; the first match for "contract" must be the contract table
        // itself.
        assertEquals("contract", new JSONObject(tables.get(0)).getString("name"));
        assertTrue(database.getTableInfo("contract").stream().anyMatch(s -> new JSONObject(s).getString("name").equals("TABLE_ROWS")));
        assertTrue(database.getTableDataHeaders("contract").contains("title"));
        assertTrue(database.getTableData("contract", new Page(1, 10)).stream().anyMatch(row -> row.contains("100")));
    }

    @Test
    public void periodicErrorsOfAMonthFoundAndDeleted()
        throws Exception
    {
        try(Connection con = AdminClient.db(); Statement st = con.createStatement())
        {
            // The `key` column is backquoted because KEY is reserved in MySQL. Two rows are dated
            // now and one two months back; both task.1 rows mention NAS.
            st.executeUpdate("INSERT INTO periodic_error (dt, `key`, title, text) VALUES (NOW(), 'task.1', 'Задача 1', 'нет связи с NAS'),"
                + " (NOW(), 'task.2', 'Задача 2', 'ошибка SQL'), (NOW() - INTERVAL 2 MONTH, 'task.1', 'Задача 1', 'нет связи с NAS')");
        }
        AdminService admin = AdminClient.port(AdminService.class);
        // Midnight today in the local zone selects the current month. The two-month-old NAS row is
        // left out, so exactly one row is found.
        Date month = Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
        List<PeriodicProcessErrorMessage> found = admin.periodicProcessErrorMessageSearch("NAS", month, null, new Page(1, 25)).getList();
        assertEquals(1, found.size());
        assertEquals("Задача 1", found.get(0).getTitle());
        assertEquals("Задача 2", admin.periodicProcessErrorMessageSearch("SQL", month, null, new Page(1, 25)).getList().get(0).getTitle());

        // Deletes by the id of the found row, which leaves no NAS row in this month.
        admin.periodicErrorDelete(List.of(found.get(0).getId()));
        assertTrue(admin.periodicProcessErrorMessageSearch("NAS", month, null, new Page(1, 25)).getList().isEmpty());
        // An empty id list is rejected with an exception rather than ignored.
        assertThrows(Exception.class, () -> admin.periodicErrorDelete(List.of()));
    }
}
