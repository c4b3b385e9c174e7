/*
 * Builds and runs INSERT and UPDATE statements on one held connection, using ColumnValue for the
 * literal and parameter parts. copyRecord duplicates the rows matched by a WHERE clause through
 * INSERT ... SELECT and overrides chosen columns; updateColumn and updateColumns change rows in
 * place. Table names and WHERE text are concatenated verbatim, and only string values are bound as
 * parameters.
 */
package seltevo.billing.server.util.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.server.util.ServerUtils;

/**
 * Утилиты для работы с таблицами.
 */
public class TableCopier
{
    private static final Logger log = LogManager.getLogger();
    private Connection con;

    public TableCopier(Connection con)
    {
        this.con = con;
    }

    /**
     * Returns what ServerUtils.lastInsertId reports for the insert; map keys that are not columns
     * of the table are ignored.
     */
    public int copyRecord(String tableName, String where, Map<String, ColumnValue> valuesPairs) throws SQLException
    {
        int result = 0;
        StringBuilder insertQuery = new StringBuilder(200);
        try
        {
            insertQuery.append("INSERT INTO ");
            insertQuery.append(tableName);
            insertQuery.append(" ( ");

            StringBuilder insertColumns = new StringBuilder(100);
            StringBuilder selectColumns = new StringBuilder(100);
            List<ColumnValue> boundValues = new ArrayList<ColumnValue>();

            // Only the result metadata is used, to list the table's columns in order, so no row
            // needs to exist.
            String query = "SELECT * FROM " + tableName + " LIMIT 1";
            PreparedStatement ps = con.prepareStatement(query);
            ResultSet rs = ps.executeQuery();

            ResultSetMetaData meta = rs.getMetaData();
            int size = meta.getColumnCount();
            for (int i = 1; i <= size; i++)
            {
                String name = meta.getColumnName(i);

                // The id column is left out unless an override is given, so id is not copied from
                // the source row. With columns id,name,status and the override status=5 the result
                // is INSERT INTO t ( name,status ) SELECT name,5 FROM t WHERE ...
                if (!name.equals("id") || valuesPairs.containsKey("id"))
                {
                    if (insertColumns.length() != 0)
                    {
                        insertColumns.append(",");
                    }
                    insertColumns.append(name);

                    if (selectColumns.length() != 0)
                    {
                        selectColumns.append(",");
                    }

                    ColumnValue value = valuesPairs.get(name);
                    if (value != null)
                    {
                        // String overrides become "?" and are kept in boundValues in column order,
                        // which is the order the placeholders appear in.
                        selectColumns.append(value.getParameterString());
                        boundValues.add(value);
                    }
                    else
                    {
                        selectColumns.append(name);
                    }
                }
            }
            ps.close();

            insertQuery.append(insertColumns);
            insertQuery.append(" ) SELECT ");
            insertQuery.append(selectColumns);

            insertQuery.append(" FROM ");
            insertQuery.append(tableName);
            insertQuery.append(" WHERE ");
            insertQuery.append(where);

            PreparedStatement psInsert = con.prepareStatement(insertQuery.toString(), Statement.RETURN_GENERATED_KEYS);
            int index = 1;
            // setParameter advances index only for strings, so the indexes match the placeholders
            // written for them.
            for (ColumnValue value : boundValues)
            {
                index = value.setParameter(psInsert, index);
            }
            psInsert.executeUpdate();
            result = ServerUtils.lastInsertId(psInsert);
            psInsert.close();

        }
        catch (SQLException e)
        {
            // Logs the query text built so far, then rethrows.
            log.error(e.getMessage() + " [" + insertQuery.toString() + "]");
            throw e;
        }

        return result;
    }

    /**
     * value is always bound as a string parameter, while table, column and where go into the SQL
     * as given.
     */
    public void updateColumn(String table, String column, String value, String where)
            throws SQLException
    {
        StringBuilder query = new StringBuilder(100);
        query.append("UPDATE ");
        query.append(table);
        query.append(" SET ");
        query.append(column);
        query.append("=? WHERE ");
        query.append(where);

        PreparedStatement psUpdate = con.prepareStatement(query.toString());
        psUpdate.setString(1, value);
        psUpdate.executeUpdate();
        psUpdate.close();

    }

    public void updateColumns(String table, Map<String, ColumnValue> valuesPairs, String where)
            throws SQLException
    {
        StringBuilder query = new StringBuilder(100);
        query.append("UPDATE ");
        query.append(table);
        query.append(" SET ");

        List<ColumnValue> boundValues = new ArrayList<ColumnValue>();
        // One loop writes the SQL fragments and fills boundValues, so placeholder order and
        // binding order follow the same map iteration.
        for (Map.Entry<String, ColumnValue> e : valuesPairs.entrySet())
        {
            query.append(e.getKey());
            query.append("=");
            query.append(e.getValue().getParameterString());
            query.append(',');
            boundValues.add(e.getValue());
        }

        // Removes the trailing comma only when at least one pair was appended.
        if (valuesPairs.size() > 0)
        {
            query.setLength(query.length() - 1);
        }

        query.append(" WHERE ");
        query.append(where);

        PreparedStatement psUpdate = con.prepareStatement(query.toString());
        int index = 1;
        for (ColumnValue value : boundValues)
        {
            index = value.setParameter(psUpdate, index);
        }
        psUpdate.executeUpdate();
        psUpdate.close();
    }
}
