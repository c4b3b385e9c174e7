/*
 * A web service that lets a client inspect the billing database. It lists modules as JSON id/title
 * pairs, lists the tables of the configured schema filtered by module suffix and a name regex and
 * paged in memory, and returns a table's information_schema row, column names, a single row or a
 * page of rows, all encoded as JSON strings. Dropping tables is allowed only for user id 1 and is
 * committed one table at a time. Every public method takes its connection from the inherited
 * getConnection, and table names reach SQL only through quoteIdentifier.
 */
package ru.seltevo.bgbilling.kernel.database.server.service;

import jakarta.jws.WebService;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.database.common.service.DatabaseService;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.module.server.bean.ModuleManager;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Сервис для просмотра и удаления таблиц БД.
 */

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.database.common.service.DatabaseService")
public class DatabaseServiceImpl
    extends AbstractService
    implements DatabaseService
{
    /**
     * Получить список модулей
     * @return список
     * @throws BGException
     */
    @Override
    public List<String> getModulePluginList() throws BGException
    {
        // The kernel entry always comes first with id 0, the same id that searchTableNames treats
        // as "kernel tables".
        List<String> list = new ArrayList<>();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", 0);
        jsonObject.put("title", "Ядро");
        list.add(jsonObject.toString());

        ModuleManager moduleManager = new ModuleManager(getConnection());
        // Each module becomes one JSON string with its id and title, placed after the kernel entry
        // in the order getModules returns them.
        moduleManager.getModules(null).forEach(e -> {
            JSONObject json = new JSONObject();
            json.put("id", e.getId());
            json.put("title", e.getTitle());
            list.add(json.toString());
        });

        return list;
    }

    /**
     * Получить таблицы БД
     * @param moduleId - идентификатор модуля
     * @param tableNameMask - маска для поиска таблиц
     * @param sort - сортировка
     * @param page - страница
     * @return список таблиц с информацией
     * @throws BGException
     */
    @Override
    public SearchResult<String> searchTableNames(int moduleId, String tableNameMask, String[] sort, Page page) throws BGException
    {
        Connection con = getConnection();

        // The result wraps the caller's page object, whose record count is filled in after
        // filtering.
        SearchResult<String> searchResult = new SearchResult<>(page);
        List<String> list = new ArrayList<>();

        // The schema name comes from the setup key database.table.schema, falling back to
        // "bgbilling".
        String tableSchema = getSetup().get("database.table.schema", "bgbilling");
        // The size is data plus index length in megabytes, rounded to two decimals; rows come
        // largest first, with ties ordered by name.
        String query = "SELECT SQL_CALC_FOUND_ROWS table_name AS `name`, ROUND((data_length + index_length) / 1024 / 1024, 2) `size` FROM information_schema.TABLES WHERE table_schema=? ORDER BY `size` DESC, table_name ASC";

        // Every table of the schema is read into memory first, because the module and mask filters
        // are applied in Java rather than in SQL.
        List<TableData> tables = new ArrayList<>();
        try( PreparedStatement psSelect = con.prepareStatement( query);)
        {
            int parameterIndex = 1;
            psSelect.setString( parameterIndex++, tableSchema);

            try (ResultSet resultSet = psSelect.executeQuery())
            {
                while (resultSet.next()) {
                    TableData tableData = new TableData();
                    tableData.name = resultSet.getString("name");
                    tableData.size = resultSet.getBigDecimal("size");
                    tables.add(tableData);
                }
            }

            for(TableData tableData : tables)
            {
                String name = tableData.name;
                // отбрасываем суффикс даты вида _YYMMDD
                if (name.matches(".*_\\d{6}"))
                {
                    name = name.substring(0, name.length() - ( "_YYMMDD".length() ) );
                }

                // The mask is a Java regex that must match the whole stripped name, not a SQL LIKE
                // pattern, and a blank mask means no filter; an invalid regex throws and ends up
                // wrapped in BGException below.
                if(Utils.notBlankString(tableNameMask))
                {
                    if(!name.matches(tableNameMask))
                    {
                        continue;
                    }
                }

                // Module 0 selects kernel tables, meaning stripped names that do not end in an
                // underscore followed by digits; "contract" is kept and "inet_serv_3" is skipped.
                if (moduleId == 0)
                {
                    if (!name.matches(".*_\\d+"))
                    {
                        final JSONObject json = new JSONObject()
                                .put("name", tableData.name )
                                .put("subsystem", "ядро" )
                                .put("size", tableData.size );

                        list.add( json.toString() );
                    }
                }
                else if ( name.matches( ".*_" + moduleId ) )
                {
                    final JSONObject json = new JSONObject()
                            .put("name", tableData.name )
                            .put( "subsystem", ModuleCache.getInstance().getModule( moduleId).getGuiTitle() + " [ID#" + moduleId + "]" )
                            .put("size", tableData.size );

                    list.add( json.toString() );
                }
            }
            
            // The record count is the number of filtered tables before paging, so the client can
            // compute the page total.
            page.setRecordCount(list.size());

            List<String> pageList = new ArrayList<>(list);
            // The page index is 1-based: with page size 25 and index 2, positions 25 to 49 are
            // taken, and the filter drops positions past the end, so the last page may be shorter.
            list = IntStream.range(page.getPageSize()*(page.getPageIndex()-1), page.getPageSize()*page.getPageIndex())
                    .filter(i -> pageList.size() > i)
                    .mapToObj(pageList::get)
                    .toList();

            searchResult.setList(list);
        }
        catch (Exception e)
        {
            // SQL errors and regex errors alike reach the caller as BGException.
            throw new BGException(e);
        }

        return searchResult;
    }

    /**
     * Получить информацию об указанной таблице
     * @param tableName
     * @return информация о таблице
     * @throws Exception
     */
    @Override
    public List<String> getTableInfo(String tableName) throws Exception
    {
        Connection con = getConnection();

        int tableRows = 0;
        // COUNT(*) gives the exact row count, which later replaces the TABLE_ROWS column. This
        // statement runs outside the try block, so its failure propagates without being wrapped in
        // BGException.
        String query = "SELECT COUNT(*) FROM " + quoteIdentifier(tableName);

        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(query))
        {
            while (rs.next())
            {
                tableRows = rs.getInt(1);
            }
        }

        List<String> list = new ArrayList<>();

        String tableSchema = getSetup().get("database.table.schema", "bgbilling");

        // This matches at most the one row for this table in the configured schema; if the table
        // is not in that schema, the returned list is empty.
        query = "SELECT * FROM information_schema.TABLES WHERE table_schema=? AND table_name=?";
        try( PreparedStatement ps = con.prepareStatement( query);)
        {
            int parameterIndex = 1;
            ps.setString( parameterIndex++, tableSchema);
            ps.setString( parameterIndex++, tableName );

            try (ResultSet resultSet = ps.executeQuery())
            {
                ResultSetMetaData resultSetMetaData = resultSet.getMetaData();

                while (resultSet.next())
                {
                    // Each column of information_schema.TABLES becomes its own name/value JSON
                    // object, kept in column order.
                    for (int column = 1; column <= resultSetMetaData.getColumnCount(); column++)
                    {
                        String columnName    = resultSetMetaData.getColumnName(column);
                        // The TABLE_ROWS value from information_schema is replaced by the COUNT(*)
                        // result taken above.
                        String value         = "TABLE_ROWS".equals( columnName ) ? String.valueOf( tableRows ) : resultSet.getString(column);

                        final JSONObject json = new JSONObject()
                                .put("name", columnName)
                                .put("value", value);

                        list.add(json.toString());
                    }
                }
            }
        }
        catch ( Exception e)
        {
            throw new BGException(e);
        }

        return list;
    }

    /**
     * Получить запись таблицы по смещению
     * @param tableName
     * @param recordIndex
     * @return список полей записи в формате JSON
     * @throws BGException
     */
    @Override
    public List<String> getTableDataRecord(String tableName, int recordIndex) throws BGException
    {
        Connection con = getConnection();
        List<String> list = new ArrayList<>();

        // The table name is quoted into the SQL text, because identifiers cannot be bound as
        // parameters; only the offset is bound.
        String query = "SELECT * FROM " + quoteIdentifier(tableName) + " LIMIT 1 OFFSET ?";
        try( PreparedStatement psSelect = con.prepareStatement( query);)
        {
            int parameterIndex = 1; 
            // The offset is zero-based, so 0 returns the first row; an offset past the end returns
            // no rows and an empty list.
            psSelect.setInt( parameterIndex++, recordIndex);

            ResultSet resultSet = psSelect.executeQuery();
            ResultSetMetaData resultSetMetaData = resultSet.getMetaData();

            while (resultSet.next())
            {
                for (int column = 1; column <= resultSetMetaData.getColumnCount(); column++)
                {
                    // Each column becomes a separate name/value object. With org.json, putting a
                    // null value removes the key, so a SQL NULL yields an object that holds only
                    // "name".
                    final JSONObject json = new JSONObject();
                    json.put("name", resultSetMetaData.getColumnName(column));
                    json.put("value", resultSet.getString(column));

                    list.add(json.toString());
                }
            }
        }
        catch ( Exception e)
        {
            throw new BGException(e);
        }

        return list;
    }

    /**
     * Получить заголовки таблицы
     * @param tableName
     * @return список имён столбцов
     * @throws BGException
     */
    @Override
    public List<String> getTableDataHeaders(String tableName) throws BGException
    {
        Connection con = getConnection();
        List<String> list = new ArrayList<>();

        // LIMIT 1 keeps the query small; the column metadata is available even when the table has
        // no rows.
        String query = "SELECT * FROM " + quoteIdentifier(tableName) + " LIMIT 1";
        try( PreparedStatement psSelect = con.prepareStatement( query);)
        {
            ResultSet resultSet = psSelect.executeQuery();
            ResultSetMetaData resultSetMetaData = resultSet.getMetaData();

            for (int column = 1; column <= resultSetMetaData.getColumnCount(); column++)
            {
               list.add(resultSetMetaData.getColumnName(column));
            }
        }
        catch ( Exception e)
        {
            throw new BGException(e);
        }

        return list;
    }

    /**
     * Получить список данных таблицы постранично
     * @param tableName
     * @return список записей в формате JSON
     * @throws BGException
     */
    @Override
    public List<String> getTableData(String tableName, Page page) throws BGException
    {
        Connection con = getConnection();
        List<String> list = new ArrayList<>();

        // Paging is appended as the SQL text produced by page.sqlLimit().
        String query = "SELECT * FROM " + quoteIdentifier(tableName) + page.sqlLimit();
        try( PreparedStatement psSelect = con.prepareStatement( query);)
        {
            ResultSet resultSet = psSelect.executeQuery();
            ResultSetMetaData resultSetMetaData = resultSet.getMetaData();

            while (resultSet.next())
            {
                // Each row becomes one JSON object keyed by column name; columns that are SQL NULL
                // are left out, because org.json drops null values.
                final JSONObject json = new JSONObject();

                for (int column = 1; column <= resultSetMetaData.getColumnCount(); column++)
                {
                    json.put(resultSetMetaData.getColumnName(column), resultSet.getString(column));
                }
                list.add(json.toString());
            }
        }
        catch ( Exception e)
        {
            throw new BGException(e);
        }

        return list;
    }

    /**
     * Удалить указанные таблицы БД
     * @param tableNames - список таблиц на удаление
     * @throws BGException
     */
    @Override
    public void dropTables(List<String> tableNames) throws BGException
    {
        // Only user id 1 may drop tables; any other user gets BGMessageException before a
        // connection is obtained.
        if(userId != 1)
        {
            throw new BGMessageException("Операция доступна только для пользователя 'admin'");
        }

        Connection con = getConnection();

        try
        {
            // A commit follows each table, so tables dropped before a failure stay dropped, and
            // the loop stops at the first failure.
            for(String tableName : tableNames)
            {
                ServerUtils.dropExistTable(con, tableName);
                con.commit();
            }
        }
        catch ( Exception e)
        {
            throw new BGException(e);
        }
    }

    /**
     * Экранирует имя таблицы для подстановки в SQL-запрос.
     */
    private static String quoteIdentifier(String name)
    {
        // Wraps the name in backticks and doubles any backtick inside it, so a`b becomes `a``b`;
        // String.valueOf turns null into the text "null".
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }

    //-----
    // Data
    //-----

    class TableData
    {
        /**
         * Holds one row of the table list: the full table name and its size in megabytes.
         */
        String name; BigDecimal size;
    }

}
