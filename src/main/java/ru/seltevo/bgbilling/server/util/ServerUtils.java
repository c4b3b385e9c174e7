/*
 * Static helpers for server code. They check tables and columns with SHOW TABLES and SHOW COLUMNS
 * and keep process-wide caches of the names found. They read and write key/value rows in the setup
 * table, build table names from module ids and months, copy result sets into DOM or streaming XML,
 * and close JDBC and other resources. Small string, date, zip, socket, FTP and HTTP helpers sit
 * alongside. tableExists fills the tables cache that checkTable, deleteRowsFromTable and the
 * periodic-table path consult before running DDL, and dropExistTable and dropExistColumn evict
 * entries so later checks go back to the database. The last-modification helpers store and parse
 * "lmt_" setup values in the same dd.MM.yyyy HH:mm:ss format.
 */
package ru.seltevo.bgbilling.server.util;

import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.admin.errorlog.server.AlarmSender;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.worker.Recyclable;

/**
 * Общие методы.
 */
public class ServerUtils
{
    private static final Logger logger = LogManager.getLogger();
    
    /**
     * Shared symbols used only by formatNumber. They start from the default locale's symbols, and
     * an instance initializer in an anonymous subclass sets the grouping separator to a space.
     */
    private static DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols()
    {{
        setGroupingSeparator(' ');      
    }};

    /**
     * Время последней проверки актуальности списка таблиц, в милисекундах от начала эпохи.
     */
    private static long tablesLastCheck = 0;

    /**
     * Кэш найденных таблиц: имя таблицы - время добавления в кэш.
     */
    private static Map<String, Long> tables = new ConcurrentHashMap<String, Long>( 64 );

    /**
     * Проверка существования таблицы.
     * @param con
     * @param table
     * @return Таблица существует.
     */
    public static boolean tableExists(Connection con, String table)
    {
        // A blank name returns before any cache or database access, so the trim below never sees
        // null.
        if( Utils.isBlankString( table ) )
        {
            // null или пустое имя таблицы - таблица не существует
            return false;
        }

        // After trimming, " users " and "users" share one cache key. The later comparison with
        // SHOW TABLES output uses exact, case-sensitive equals on this trimmed name.
        table = table.trim();
    	boolean result = false;
        // One hour in milliseconds, 60 * 60 * 1000. It is used both as the pruning interval and as
        // the maximum age of a cache entry kept during pruning.
        long period = 3600000;              // 1 hour
        try
        {
            Map<String, Long> workTables = tables;
            Long time = workTables.get( table );

            if( time != null )
            {
                result = true;
                time = System.currentTimeMillis();
            } else
            {
                // With a null connection the lookup is skipped, the result stays false and nothing
                // is cached.
                if( con != null && table != null )
                {
                    // SHOW TABLES lists the tables of the connection's current database, with each
                    // name in the first column.
                    PreparedStatement ps = con.prepareStatement( "SHOW TABLES" );
                    ResultSet rs = ps.executeQuery();
                    while( rs.next() )
                    {
                        if( rs.getString( 1 ).equals( table ) )
                        {
                            result = true;
                            break;
                        }
                    }
                    rs.close();
                    ps.close();
                }
                // Only positive answers are cached. A missing table is looked up again on every
                // call, so a table created later by other code is found.
                if( result )
                {
                    long now = System.currentTimeMillis();

                    // Каждые 'period' сверяем список таблиц с БД и удаляем из списка отсутствующие.
                    Map<String, Long> newTables = new ConcurrentHashMap<String, Long>( workTables.size() + 1 );
                    if( now - tablesLastCheck > period )
                    {
                        for( Map.Entry<String, Long> entry : workTables.entrySet() )
                        {
                            if( now - entry.getValue() < period )
                            {
                                newTables.put( entry.getKey(), entry.getValue() );
                            }
                        }

                        // Records when pruning last ran, so the next pruning waits at least
                        // another hour.
                        tablesLastCheck = now;
                    } else
                    {
                        // Between prunings, every existing entry is copied unchanged into the new
                        // map.
                        newTables.putAll( workTables );
                    }

                    // Добавить кэш для найденной таблицы
                    newTables.put( table, System.currentTimeMillis() );

                    // Copy-on-write: the map is replaced as a whole rather than modified, so
                    // threads still reading the old map see a complete view.
                    tables = newTables;
                }
            }
        } catch( Exception e )
        {
        }
        // Exceptions are swallowed. A failure during the query or the scan leaves result false, so
        // the caller sees the table as missing.
        return result;
    }

    /**
     * Keys have the form "table.column" for columns known to exist. Only positive lookups are
     * added, and entries are removed only by dropExistColumn.
     */
    private static Set<String> existColumns = Collections.newSetFromMap( new ConcurrentHashMap<String, Boolean>( 32 ) );

    /**
     * Определяет, существует ли в таблице такая колонка
     * @param con
     * @param table
     * @param column
     * @return колонка существует
     */
    public static boolean columnExist(Connection con, String table, String column)
    {
        boolean result = false;
        // Table and column are not trimmed or case-folded, so names that differ only in spacing or
        // case produce separate keys.
        String key = getKey( table, column );

        result = existColumns.contains( key );
        if( !result )
        {
            try
            {
                // The table name is spliced into the statement text because identifiers cannot be
                // bound as JDBC parameters, so the caller must pass a valid table name.
                String query = "SHOW COLUMNS FROM " + table;
                PreparedStatement ps = con.prepareStatement( query );
                ResultSet rs = ps.executeQuery();
                while( rs.next() )
                {
                    // The first column of SHOW COLUMNS is the field name, compared
                    // case-sensitively.
                    if( rs.getString( 1 ).equals( column ) )
                    {
                        result = true;
                        break;
                    }
                }
                rs.close();
                ps.close();
            } catch( Exception e )
            {
                // A failed query prints the stack trace and returns false, and the key is not
                // cached, so the next call queries again.
                e.printStackTrace();
            }

            if( result )
            {
                existColumns.add(key);
            }
        }
        return result;
    }

    /**
     * For example, ("contract", "title") gives "contract.title". columnExist and dropExistColumn
     * both build keys here, so their cache keys always match.
     */
    private static String getKey(String table, String column)
    {
        return table + "." + column;
    }

    /**
     * @param con
     * @param table
     * @param column
     * @throws SQLException
     */
    public static void dropExistColumn(Connection con, String table, String column) throws SQLException
    {
        // The statement is closed by try-with-resources. The cache key is removed only after ALTER
        // TABLE succeeds, and on an SQLException the entry stays.
        try(Statement st = con.createStatement())
        {
            st.executeUpdate( "ALTER TABLE " + table + " DROP COLUMN  " + column );
            existColumns.remove(getKey( table, column ));
        }
    }

    /**
     * @param con
     * @param whereAdd
     * @param table
     * @param keyColumn
     * @param keyValue
     * @param retColumn
     * @param dateFilter
     * @param date1
     * @param date2
     * @return [retValue]
     * @throws SQLException
     * @throws XMLStreamException
     */
    public static List<String> addItemsFromRS(Connection con, Element whereAdd, String table, String keyColumn, String keyValue, String retColumn, boolean dateFilter, String date1, String date2) throws SQLException, XMLStreamException
    {
        // Wraps the DOM element in XMLDatabaseElementSerializer and delegates, passing an empty
        // joins string.
        XMLDatabaseElementSerializer serilizer2 = new XMLDatabaseElementSerializer( whereAdd );
        return serilizer2.addItemsFromRS( con, table, keyColumn, keyValue, retColumn, dateFilter, date1, date2, "" );
    }

    /**
     * @param con
     * @param whereAdd
     * @param table
     * @param keyColumn
     * @param keyValue
     * @param retColumn
     * @param dateFilter
     * @param date1
     * @param date2
     * @param joins
     * @return [retValue]
     * @throws SQLException
     * @throws XMLStreamException
     */
    public static List<String> addItemsFromRS(Connection con, Element whereAdd, String table, String keyColumn, String keyValue, String retColumn, boolean dateFilter, String date1, String date2, String joins) throws SQLException, XMLStreamException
    {
        // Same delegation as the overload above, but with the caller's joins text.
        XMLDatabaseElementSerializer serilizer2 = new XMLDatabaseElementSerializer( whereAdd );
        return serilizer2.addItemsFromRS( con, table, keyColumn, keyValue, retColumn, dateFilter, date1, date2, joins );
    }

    /**
     * Для XMLStreamWriter.
     *
     * @param con
     * @param whereAdd
     * @param table
     * @param keyColumn
     * @param keyValue
     * @param retColumn
     * @param dateFilter
     * @param date1
     * @param date2
     * @return [retValue]
     * @throws SQLException
     * @throws XMLStreamException
     */
    public static List<String> addItemsFromRS(Connection con, XMLStreamWriter whereAdd, String table, String keyColumn, String keyValue, String retColumn, boolean dateFilter, String date1, String date2)
            throws SQLException, XMLStreamException
    {
        // Streaming overload: it forwards to the ten-argument variant with an empty joins string.
        return addItemsFromRS( con, whereAdd, table, keyColumn, keyValue, retColumn, dateFilter, date1, date2, "" );
    }

    /**
     * Для XMLStreamWriter.
     *
     * @param con
     * @param whereAdd
     * @param table
     * @param keyColumn
     * @param keyValue
     * @param retColumn
     * @param dateFilter
     * @param date1
     * @param date2
     * @param joins
     * @return [retValue]
     * @throws SQLException
     * @throws XMLStreamException
     */
    public static List<String> addItemsFromRS(Connection con, XMLStreamWriter whereAdd, String table, String keyColumn, String keyValue, String retColumn, boolean dateFilter, String date1, String date2, String joins)
            throws SQLException, XMLStreamException
    {
        // Wraps the writer in XMLDatabaseSerializer, which produces both the XML and the returned
        // list.
        XMLDatabaseSerializer serilizer = new XMLDatabaseSerializer( whereAdd );
        return serilizer.addItemsFromRS( con, table, keyColumn, keyValue, retColumn, dateFilter, date1, date2, joins );
    }

    /**
     * @param con
     * @param table
     * @param keyColumn
     * @param keyValue
     * @param retColumn
     * @return [retValue]
     * @throws SQLException
     */
    public static List<String> deleteRowsFromTable(Connection con, String table, String keyColumn, String keyValue, String retColumn) throws SQLException
    {
        // When tableExists reports the table missing (or its lookup failed), the method returns an
        // empty list and deletes nothing.
        List<String> result = new ArrayList<String>();
        if( tableExists( con, table ) )
        {

            // The key value is bound as a string parameter, while the table and key column names
            // are spliced into the text.
            String query = "SELECT * FROM " + table + " WHERE " + keyColumn + "=?";
            PreparedStatement ps = con.prepareStatement( query );
            ps.setString( 1, keyValue );

            ResultSet rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            int columns = md.getColumnCount();

            while( rs.next() )
            {
                // Columns are matched by getColumnName with exact equals. Example: two rows with
                // the key and retColumn "id" give a list of two id strings in result order. A null
                // retColumn collects nothing, but the rows are still deleted.
                for( int i = 1; i <= columns; i++ )
                {
                    String name = md.getColumnName( i );
                    if( retColumn != null && name.equals( retColumn ) )
                    {
                        result.add( rs.getString( i ) );
                    }
                }
            }

            rs.close();
            ps.close();

            // The DELETE uses the same key as the SELECT and removes every matching row. The
            // returned list holds the retColumn values of the rows the SELECT read.
            query = "DELETE FROM " + table + " WHERE " + keyColumn + "=?";
            ps = con.prepareStatement( query );
            ps.setString( 1, keyValue );

            ps.executeUpdate();
            ps.close();
        }
        return result;
    }

    /**
     * @param name имя таблицы
     * @param time время, год, месяц которого используются при добавление к названию таблицы
     * @param moduleId идентификатор модуля добавляемый к названию таблицы
     * @return String
     */
    public static String getModuleMonthTableName(String name, LocalDate time, int moduleId)
    {
        // Converts the LocalDate with TimeUtils and delegates to the Date overload, so both
        // produce the same name format.
        return getModuleMonthTableName(name, TimeUtils.convertLocalDateToDate(time), moduleId);
    }

    /**
     * Получение имени таблицы с учетом имени и идентификатора модуля с учетом года и месяца
     *
     * @param name имя таблицы
     * @param time время, год, месяц которого используются при добавление к названию таблицы
     * @param moduleId идентификатор модуля добавляемый к названию таблицы
     * @return String
     */
    public static String getModuleMonthTableName(String name, Date time, int moduleId)
    {
        // Example: name "log", moduleId 5 and a time in the third month give "log_5_", then the
        // four-digit year, then "03".
        StringBuilder sb = new StringBuilder(name);
        sb.append('_');
        sb.append(moduleId);
        // A null time gives just name_moduleId, the same as getModuleTableName.
        if(time != null)
        {
            // A new formatter is made on every call because SimpleDateFormat is not thread-safe.
            // It uses the default time zone, so a time near a month boundary can land in a
            // different month than in UTC.
            sb.append(new SimpleDateFormat("_yyyyMM").format(time));
        }

        return sb.toString();
    }

    /**
     * Получение имени таблицы с учетом имени и идентификатора модуля с учетом года, месяца и дня
     *
     * @param name имя таблицы
     * @param time время, год, месяц и день которого используются при добавление к названию таблицы
     * @param moduleId идентификатор модуля добавляемый к названию таблицы
     * @return String
     */
    public static String getModuleMonthDayTableName(String name, Date time, int moduleId)
    {
        // Same as getModuleMonthTableName, but the suffix is an eight-digit year-month-day, so
        // each day gets its own table.
        StringBuilder sb = new StringBuilder(name);
        sb.append('_');
        sb.append(moduleId);
        if(time != null)
        {
            sb.append(new SimpleDateFormat("_yyyyMMdd").format(time));
        }

        return sb.toString();
    }

    /**
     * Получение имени таблицы с учетом имени и идентификатора модуля
     * @param name имя таблицы
     * @param mid идентификатор модуля добавляемый к названию таблицы
     * @return String
     */
    public static String getModuleTableName(String name, int mid)
    {
        // For example, ("contract_tariff", 3) gives "contract_tariff_3".
        return name + "_" + mid;
    }

    /**
     * Like getModuleMonthTableName without a module id: the name is followed directly by "_yyyyMM"
     * formatted through TimeUtils.
     */
    public static String getMonthTableName(String name, Date time)
    {
        StringBuilder sb = new StringBuilder(name);
        sb.append(TimeUtils.format(time, "_yyyyMM"));
        return sb.toString();
    }

    /**
     * Подготовка значений аттрибутов/текста перед сериализацией
     *
     * @param el
     */
    public static void prepareElementToSerialize(Node el)
    {
        // One buffer is reused for every value in this node, since prepareString resets it first.
        // Each recursive call makes its own buffer.
        StringBuilder buf = new StringBuilder(100);

        // Подготовка текста аттрибутов
        int size = 0;
        // Per the DOM API, getAttributes returns null for nodes that are not elements, such as
        // text nodes.
        NamedNodeMap map = el.getAttributes();
        if(map != null)
        {
            size = map.getLength();
            for(int i = 0;i < size; i++)
            {
                Node node = map.item(i);
                String nodeValue = node.getNodeValue();
                // Each attribute value is replaced in place with its escaped form.
                node.setNodeValue(prepareString(buf,nodeValue));
            }
        }

        // Подготовка текста
        if(el.getNodeValue() != null)
        {
            el.setNodeValue(prepareString(buf,el.getNodeValue()));
        }

        // Depth-first walk over the whole subtree. Elements have a null node value, so their text
        // is cleaned when the recursion reaches their text child nodes.
        NodeList childs = el.getChildNodes();
        size = childs.getLength();
        for(int i = 0;i < size; i++)
        {
            Node child = childs.item(i);
            prepareElementToSerialize(child);
        }
    }

    private static String prepareString(StringBuilder buf, String nodeValue)
    {
        // Clears what the previous value left in the shared buffer.
        buf.setLength(0);

        // Выборочное заэкранение юникодных спец.символов
        for(int j = 0;j < nodeValue.length(); j++)
        {
            char ch = nodeValue.charAt(j);
            int ich = (int) ch;
            // These are the character ranges allowed by XML 1.0. Because a Java char is one UTF-16
            // unit, the range above 65535 is never reached, so a valid surrogate pair is copied
            // as is and a lone surrogate half falls into the escaped branch.
            if(Character.isHighSurrogate(ch) && j + 1 < nodeValue.length() && Character.isLowSurrogate(nodeValue.charAt(j + 1)))
            {
                // The pre-increment consumes the low half, so the loop does not look at it again.
                buf.append(ch).append(nodeValue.charAt(++j));
                continue;
            }
            if(ich == 9  || ich == 10 || ich == 13 ||
               (ich >= 32 && ich <= 55295) ||
               (ich >= 57344 && ich <= 65533) ||
               (ich >= 65536 && ich <= 1114111))
            {
                buf.append(ch);
            } else
            {
                buf.append("\\u");
                buf.append(ich);
            }
        }

        return buf.toString();
    }

    /**
     * Synchronized on the class, the same monitor as the block in checkAndCreatePeriodicTableName,
     * so two threads in this JVM cannot both see the table missing and both run CREATE.
     */
    public synchronized static void checkTable(Connection con, String tableName, String createQuery) throws SQLException
    {
        // Создание таблицы
        if(!tableExists(con, tableName))
        {
            Statement stmt = con.createStatement();
            try
            {
                // createQuery runs as given. The tables cache is not updated here, but the next
                // tableExists call queries the database, finds the table and caches it.
                stmt.executeUpdate(createQuery);
            } finally
            {
                stmt.close();
            }
        }
    }

    /**
     * Builds "Started: <time>", a tab, then "Uptime: D d HH:MM:SS" from whole seconds. Example:
     * 90,061 s is 1 day (86,400), leaving 3,661, which is 1 hour, then 1 minute, then 1 second,
     * giving "Uptime: 1 d 01:01:01".
     */
    public static final String uptimeStatus(Date startTime)
    {
        StringBuilder report = new StringBuilder(100);

        // интервал работы
        report.append("Started: ");
        report.append(TimeUtils.format(startTime, "dd.MM.yyyy HH:mm:ss"));
        report.append("\t");

        // Integer division drops milliseconds. A startTime in the future gives negative
        // components.
        long delta = (System.currentTimeMillis() - startTime.getTime()) / 1000;
        int days = (int) (delta / (60 * 60 * 24));
        delta = delta - days * (60 * 60 * 24);

        int hours = (int) (delta / (60 * 60));
        delta = delta - hours * (60 * 60);

        int min = (int) (delta / 60);
        delta = delta - min * 60;

        int sec = (int) delta;

        // Pads to two digits. Hours stay below 24 and minutes and seconds below 60, because the
        // larger units are subtracted first.
        DecimalFormat dfTime = new DecimalFormat("00");

        report.append("Uptime: ");
        report.append(days);
        report.append(" d ");
        report.append(dfTime.format(hours));
        report.append(":");
        report.append(dfTime.format(min));
        report.append(":");
        report.append(dfTime.format(sec));

        return report.toString();
    }

    public static String getSetupValue(Connection con, String name)
    {
        return getSetupValue(con, name, null);
    }

    /**
     * Returns defaultValue when name is null, no row matches or the query fails. A row whose value
     * column is NULL replaces the default with null, and if several rows match, the last one read
     * wins.
     */
    public static String getSetupValue(Connection con, String name, String defaultValue)
    {
        String value = defaultValue;
        if(name != null)
        {
            try
            {
                PreparedStatement ps = con.prepareStatement("SELECT value FROM setup WHERE id=?");
                ps.setString(1, name);
                ResultSet rs = ps.executeQuery();
                while(rs.next())
                {
                    value = rs.getString(1);
                }
                rs.close();
                ps.close();
            } catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static void setSetupValue(Connection con, String name, String value)
    {
        // A blank name or value is ignored without notice, so an empty value cannot be stored. To
        // clear an entry, use removeSetupValue.
        if(Utils.notBlankString(name) && Utils.notBlankString(value))
        {
            // REPLACE INTO removes any existing row that has the same unique key and inserts a new
            // one, which acts as an upsert on id.
            try(PreparedStatement ps = con.prepareStatement("REPLACE INTO setup SET id=?, value=?"))
            {
                ps.setString(1, name);
                ps.setString(2, value);

                ps.executeUpdate();
            } catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null name is skipped, and errors are only printed.
     */
    public static void removeSetupValue(Connection con, String name)
    {
        if(name != null)
        {
            try
            {
                PreparedStatement ps = con.prepareStatement("DELETE FROM setup WHERE id=?");
                ps.setString(1, name);
                ps.executeUpdate();
                ps.close();
            } catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static Calendar getLastModificationTime(Connection con, String param)
    {
        // Reads the "lmt_" entry written by changeLastModificationTime and parses it with the same
        // pattern.
        return TimeUtils.parseCalendar(getSetupValue(con, "lmt_" + param), "dd.MM.yyyy HH:mm:ss");
    }

    public static int lastInsertId(Connection con) throws SQLException
    {
        // last_insert_id() is tracked per connection, so this must be the connection that ran the
        // insert. The value is -1 when no row comes back.
        int id = -1;
        Statement st = con.createStatement();
        ResultSet rs = st.executeQuery("SELECT last_insert_id() AS id");
        while(rs.next())
        {
            id = rs.getInt(1);
        }
        rs.close();
        st.close();
        return id;
    }

    public static int lastInsertId(PreparedStatement ps) throws SQLException
    {
        // Needs a statement that was prepared to return generated keys. The last key is taken, so
        // a multi-row insert yields the id of its final row. The value is narrowed to int and is
        // -1 when there are no keys.
        int id = -1;
        ResultSet rs = ps.getGeneratedKeys();
        if(rs.last())
            id = rs.getInt(1);

        rs.close();
        return id;
    }

    /**
     * Получение последней сгенирированой записи из ResultSet содержащего сгенирированные значения
     *
     * @param ps
     * @return
     * @throws SQLException
     */
    public static long lastInsertLongId(final PreparedStatement ps) throws SQLException
    {
        ResultSet rs = ps.getGeneratedKeys();
        if(rs.last())
        {
            // Same approach as the int variant, but keeps the full 64-bit id. The result set is
            // closed before returning on both paths.
            Long res = rs.getLong(1);
            rs.close();

            return res;
        }

        rs.close();

        return -1;
    }

    /**
     * Получение количества записей в последнем запросе с использованием функции FOUND_ROWS().
     * @param con
     * @return количество записей
     * @throws SQLException
     */
    public static int foundRows(Connection con) throws SQLException
    {
        // FOUND_ROWS() reports on the previous SELECT on the same connection, so call it right
        // after that query and on that connection. The result is 0 if no row is returned.
        int result = 0;
        Statement st = con.createStatement();
        ResultSet rs = st.executeQuery("SELECT FOUND_ROWS()");
        if(rs.next())
        {
            result = rs.getInt(1);
        }
        rs.close();
        st.close();
        return result;
    }

    public static void changeLastModificationTime(Connection con, String param)
    {
        // Formats the current time in the default time zone. Failures to store it are swallowed by
        // setSetupValue.
        String value = TimeUtils.format(new GregorianCalendar(), "dd.MM.yyyy HH:mm:ss");
        setSetupValue(con, "lmt_" + param, value);
    }

    /**
     * Java prefers the fixed-arity overloads, so this varargs form runs only for three or more
     * arguments or an array. A null element throws inside the loop, which is logged before the
     * loop moves on.
     */
    public static final void closeConnection(Connection... con)
    {
        for(Connection c : con)
        {
            try
            {
                if(!c.isClosed())
                {
                    c.close();
                }
            } catch(Exception e)
            {
                logger.error(e.getMessage(), e);
            }
        }
    }

    public static final void closeConnection(Connection con)
    {
        // Passes a null slave, so only the master is closed.
        closeConnection(con, null);
    }

    /**
     * Each connection is closed in its own try block, so a failure closing the master does not
     * stop the slave from being closed.
     */
    public static final void closeConnection(Connection con, Connection conSlave)
    {
        // закрыть вначале соединение с Master
        try
        {
            if(con != null && !con.isClosed())
            {
                con.close();
            }
        } catch(Exception e)
        {
            logger.error(e.getMessage(), e);
        }

        // закрыть соединение помеченное как Slave
        try
        {
            if(conSlave != null)
            {
                // The identity check skips a second close when the same Connection is passed as
                // both master and slave.
                if(conSlave != con && !conSlave.isClosed())
                {
                    conSlave.close();
                }
            }
        } catch(Exception e)
        {
            logger.error(e.getMessage(), e);
        }
    }

    public static final void commitConnection(Connection con)
    {
        try
        {
            // Commit runs only when auto-commit is off, because JDBC rejects commit in auto-commit
            // mode. Failures are logged, not thrown, so the caller cannot detect a failed commit.
            if(con != null && !con.getAutoCommit())
            {
                con.commit();
            }
        } catch(Exception e)
        {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Разбор список диапазонов вида 2-5 или 7.
     *
     * @param gid
     * @param range
     * @return
     */
    public static List<List<Integer>> getRanges(int gid, String range)
    {
        // Parts are separated by ";". Example: "7;2-5;5-3;-4;0" gives [[2,5],[7,7]]: "5-3" ends
        // before it starts, "-4" begins with a dash and 0 is below 1.
        String[] parts = range.split( ";" );
        List<List<Integer>> rangeList = new ArrayList<List<Integer>>();
        for( int i = 0; i < parts.length; i++ )
        {
            String part = parts[i];
            int pos = part.indexOf( "-" );
            if( pos >= 0 )
            {
                // Rejects forms like "-4" and "4-", whose dash has no number on one side.
                if( pos == 0 || pos == part.length() - 1 )
                {
                    // диапазон не может начинаться или заканчиваться на -
                    continue;
                }
                String rs1 = part.substring( 0, pos );
                String rs2 = part.substring( pos + 1 );

                int r1 = Utils.parseInt( rs1, -1 );
                int r2 = Utils.parseInt( rs2, -1 );

                // Rejects values below 1, including the -1 fallback passed to parseInt, and ranges
                // whose end is before their start. "3-3" is accepted.
                if( r1 < 1 || r2 < 1 || r2 < r1 )
                {
                    // неправильный диапазон
                    continue;
                }
                List<Integer> list = new ArrayList<Integer>();
                list.add( r1 );
                list.add( r2 );
                rangeList.add( list );
            } else
            {
                // единичное значение
                int v = Utils.parseInt( part, -1 );
                // A single value is stored as the pair [v, v], so every entry holds exactly two
                // elements.
                if( v >= 1 )
                {
                    List<Integer> list = new ArrayList<Integer>();
                    list.add( v );
                    list.add( v );
                    rangeList.add( list );
                }
            }
        }

        // Sorts by start only. Overlapping or duplicate ranges are neither merged nor removed, and
        // the sort is stable, so ranges with equal starts keep their input order. Since starts are
        // at least 1, the subtraction cannot overflow.
        Collections.sort( rangeList, new Comparator<List<Integer>>() {
            @Override
            public int compare(List<Integer> list1, List<Integer> list2)
            {
                int v1 = list1.get( 0 );
                int v2 = list2.get( 0 );
                return v1 - v2;
            }
        } );

        return rangeList;
    }

    /**
     * Matches the mask as a substring anywhere in the full entry name, and a null mask takes every
     * entry. A later entry with the same name overwrites an earlier one. On an error, the entries
     * read so far are returned. The stream is not closed here.
     */
    public static Map<String, byte[]> getEntriesFromZip(ZipInputStream zis, String mask)
    {
        Map<String, byte[]> result = new HashMap<String, byte[]>();
        ZipEntry ze = null;
        try
        {
            while((ze = zis.getNextEntry()) != null)
            {
                String name = ze.getName();
                if(mask != null && name.indexOf(mask) < 0)
                {
                    continue;
                }

                // ZipInputStream ends reads at the end of the current entry, so this reads only
                // this entry's bytes.
                byte[] data = Utils.readByBlock(zis);

                result.put(name, data);
            }
        } catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Перенос строк из ResultSet в элементы XML: значения колонок пишутся и атрибутами,
     * и дочерними элементами column.
     */
    public static void resultSetToXML(ResultSet rs, Element whereAdd, String table) throws SQLException
    {
        // Each row becomes a child element named after table. Each column is written both as an
        // attribute and as a "column" child with name and value, and nulls become "".
        ResultSetMetaData md = rs.getMetaData();
        int columns = md.getColumnCount();
        while (rs.next())
        {
            Element item = XMLUtils.createElement( whereAdd, table );
            for (int i = 1; i <= columns; i++)
            {
                // getColumnLabel returns a query alias given with AS, unlike the getColumnName
                // used in deleteRowsFromTable.
                String name = md.getColumnLabel(i);
                String val = rs.getString(i);
                try
                {
                    // A label that is not a valid XML name, such as "count(*)", makes setAttribute
                    // throw DOMException. It is ignored, and the finally block still records the
                    // value as a column child.
                    item.setAttribute(name, val == null ? "" : val);
                } catch(DOMException e)
                {
                }
                finally
                {
                    Element columnElement = XMLUtils.createElement( item, "column" );
                    columnElement.setAttribute("name", (name == null ? "" : name));
                    columnElement.setAttribute("value", (val == null ? "" : val));
                }
            }
        }
    }

    /**
     * Unlike getEntriesFromZip, this skips directory entries and matches names only at the start.
     * Errors are handled the same way, returning what was read so far.
     */
    public static Map<String, byte[]> getFileEntriesFromZipByPrefix(ZipInputStream zis, String prefix)
    {
        Map<String, byte[]> result = new HashMap<String, byte[]>();
        ZipEntry ze = null;
        try
        {
            while((ze = zis.getNextEntry()) != null)
            {
                String name = ze.getName();
                if(name.endsWith("/"))  // skip directories
                {
                    continue;
                }
                if(name.startsWith(prefix))
                {
                    byte[] data = Utils.readByBlock(zis);

                    result.put(name, data);
                }
            }
        } catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    public static PrintWriter getSocketOut(Socket socket) throws Exception
    {
        // Auto-flush is on, so println, printf and format push data to the socket at once.
        return new PrintWriter(socket.getOutputStream(), true);
    }

    public static BufferedReader getSocketIn(Socket socket) throws Exception
    {
        // No charset is given, so the reader uses the platform default charset.
        return new BufferedReader(new InputStreamReader(socket.getInputStream()));
    }

    public static final void dropExistTable(Connection con, String tableName) throws SQLException
    {
        Statement st = con.createStatement();
        // IF EXISTS makes dropping a missing table a no-op rather than an error.
        st.executeUpdate("DROP TABLE IF EXISTS " + tableName);
        st.close();
        // сбрасываем кэш
        tables.remove(tableName);
    }

    public static final void setAutoCommit(Connection con, boolean auto)
    {
        try
        {
            // Any failure is silently ignored, so the connection may keep its previous mode.
            con.setAutoCommit(auto);
        } catch(Exception e) {}
    }

    /**
     * Аналог resultSetToXML для XMLStreamWriter:
     * перенос данных из ResultSet в XMLStreamWriter.
     * @throws XMLStreamException
     */
    public static void resultSetToXML(ResultSet rs, XMLStreamWriter whereAdd, String table) throws SQLException, XMLStreamException
    {
        // The streaming variant writes only attributes and no column children. Each row is one
        // complete element.
        ResultSetMetaData md = rs.getMetaData();
        int columns = md.getColumnCount();

        while (rs.next())
        {
            whereAdd.writeStartElement( table );

            for (int i = 1; i <= columns; i++)
            {
                String name = md.getColumnLabel(i);
                String val = rs.getString(i);
                whereAdd.writeAttribute( name, val == null ? "" : val );
            }
            whereAdd.writeEndElement();
        }
    }

    /**
     * Замена всех вхождений {@code from} на {@code to}.
     * @param value
     * @param from
     * @param to
     * @return возвращает значение после замены
     */
    public static String replace(String value, String from, String to)
    {
        // String.replace replaces literal text, not a regular expression.
        return value.replace(from, to);
    }

    /**
     * возвращет URL закодированное значение для передачи данных в urlencoded кодировке
     * @param value
     * @return
     */
    public static String urlencode(String value)
    {
        // Uses form encoding, so "a b&c" becomes "a+b%26c".
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * возвращет URL раскодированное значение для передачи данных в urldecoded кодировке
     * @param value
     * @return
     */
    public static String urldecode(String value)
    {
        // A "+" decodes to a space, and a malformed "%" sequence throws IllegalArgumentException.
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    public static String valueOrDefault(String value, String defaultValue)
    {
        // Whitespace-only text such as "  " is not empty, so it is returned as is.
        return (value == null || value.isEmpty()) ? defaultValue: value;
    }

    /**
     * Отображение числа в виде строки c пробелом в качестве разделителя групп разрядов
     * @param value
     * @param formatPattern
     * @return
     */
    public static String formatNumber(Number value, String formatPattern)
    {
        // A new DecimalFormat is built on each call. For example, pattern "#,##0" with 1234567
        // gives "1 234 567", and other symbols come from the default locale.
        return new DecimalFormat(formatPattern, decimalFormatSymbols).format(value);
    }
    
    public static String upd5(String doc1, String doc2, String date1, String date2)
    {
        // The number is the first non-empty of doc1 and doc2, and the date the first non-empty of
        // date1 and date2. Example: ("", "15", null, "") gives "№ 15 от " with nothing after "от".
        String result = null;
        if(doc1 != null && !doc1.isEmpty())
        {
            result = doc1;
        }
        else
        {
            if(doc2 != null && !doc2.isEmpty())
                result = doc2;
        }

        if(result != null)
        {
            result +=  " от ";
            if(date1 != null && !date1.isEmpty())
            {
                result += date1;
            }
            else
            {
                if(date2 != null && !date2.isEmpty())
                    result += date2;
            }

        }

        // When both doc values are empty, the result is "-", even if a date is present.
        return result == null ? "-" : "№ " + result;
    }

    public static String dateToString(String source, String inPattern, String outPattern)
    {
        String result = "";
        // The formatters are built outside the try, so a malformed pattern throws
        // IllegalArgumentException to the caller. A parse failure or a null source returns "".
        SimpleDateFormat dateFormatIn = new SimpleDateFormat(inPattern);
        SimpleDateFormat dateFormatOut = new SimpleDateFormat(outPattern);
        Date date = null;
        try
        {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing, and any text after a parsed date is ignored.
            date = dateFormatIn.parse(source);
            result = dateFormatOut.format(date);
        } catch (Exception e)
        {
            //nothing to do
        }

        return result;
    }

    /**
     * Закрытие объектов {@link Statement}, {@link Recyclable} или {@link Closeable}.
     * Исключения логируются.
     *
     * @param oo закрываемые объекты.
     */
    public static void recycle(final Object... oo)
    {
        // The try wraps the whole loop, so an exception from one object is logged and the objects
        // after it are not processed.
        try
        {
            if(oo == null)
                return;

            for(Object o : oo)
            {
                if(o != null)
                {
                    // Statement is AutoCloseable but not Closeable, so it needs its own branch.
                    // Connections and ResultSets are not Closeable either and reach the warning.
                    if(o instanceof Statement stmt)
                    {
                        if(!stmt.isClosed())
                            stmt.close();
                    }
                    else
                    {
                        // Recyclable is tested before Closeable, so an object implementing both
                        // gets recycle() and not close().
                        if(o instanceof Recyclable)
                            ((Recyclable)o).recycle();
                        else if(o instanceof Closeable)
                            ((Closeable)o).close();
                        else
                            logger.warn("Unknown type for recycle: " + o.getClass());
                    }
                }
            }
        }
        catch(Exception ex)
        {
            logger.error(ex.getMessage(), ex);
        }
    }

    public static void addNoCache(final HttpServletResponse response)
    {
        // The headers forbid caching and set the modification and expiry times to the first second
        // of the epoch, so any copy already cached counts as expired.
        response.setHeader("Cache-control", "no-cache, no-store, must-revalidate");
        response.setHeader("Last-Modified", "Thu, 01 Jan 1970 00:00:01 GMT");
        response.setHeader("Expires", "Thu, 01 Jan 1970 00:00:01 GMT");
    }

    /**
     * Рекурсивное удаление файлов и директорий из {@code dirPath}, включая саму директорию.
     *
     * @param dirPath путь к дирекотрии.
     */
    public static void deleteDir(File dirPath)
    {
        // Contents are deleted depth-first before the directory itself, since a non-empty
        // directory cannot be deleted. The results of delete() are not checked.
        if(dirPath != null && dirPath.isDirectory())
        {
            for(String listItem : dirPath.list())
                deleteDir(new File(dirPath, listItem));

            dirPath.delete();
        }
        else if(dirPath != null)
        {
            dirPath.delete();
        }
    }

    public static String getQuestions(int count)
    {
        // Example: 3 gives "?,?,?" and 0 gives "". A negative count is used as the buffer
        // capacity, so it throws NegativeArraySizeException.
        StringBuffer result = new StringBuffer(count);
        for (int i = 0; i < count; i++)
        {
            if(i > 0)
                result.append(",");

            result.append("?");
        }
        return result.toString();
    }

    /**
     * Создание директорий по указаному пути на FTP. Если искомые дирректории уже существуют, то они не создаются.
     *
     * @param ftpConnect поключение к FTP.
     * @param pathOnFTP путь дирекотрии, который создаётся на FTP.
     * @throws IOException
     */
    public static void createDirectoriesOnFTP(FTPClient ftpConnect, String pathOnFTP) throws IOException {
        // Starting at the root makes the path absolute. Empty segments from leading, trailing or
        // doubled slashes are skipped, so "/a//b/" creates a, then b. The client is left in the
        // deepest directory.
        ftpConnect.changeWorkingDirectory("/");

        String[] directories = pathOnFTP.split("/");

        for (String dir : directories) {
            if (!dir.isEmpty()) {
                boolean dirExists = ftpConnect.changeWorkingDirectory(dir);
                if (!dirExists) {
                    ftpConnect.makeDirectory(dir);
                    ftpConnect.changeWorkingDirectory(dir);
                }
            }
        }
    }

    public static void checkPeriod(Date date1, Date date2) throws BGException
    {
        // Passes when either date is null; otherwise TimeUtils.dateBeforeOrEq decides.
        boolean result = date1 == null || date2 == null || TimeUtils.dateBeforeOrEq(date1,date2);
        if(!result)
            throw new BGMessageException("Некорректно указан период!");
    }

    /**
     * Получение пути к корню сервера: родительская директория для директории data.
     * @return
     */
    public static String getServerHome()
    {
        // "data" is resolved against the process working directory whether it exists or not.
        // Backslashes become slashes so Windows paths split too. Cutting at the last slash yields
        // the working directory, for example "/opt/srv/data" becomes "/opt/srv".
        String catalinaHome = new File("data").getAbsolutePath().replace('\\', '/');
        catalinaHome = catalinaHome.substring(0, catalinaHome.lastIndexOf('/'));
        return catalinaHome;
    }

    /**
     * The map's keys are tested as table-name prefixes by createPeriodicTable. The null check is
     * not locked itself, but that method is reached only inside a class-synchronized block.
     */
    private static Map<String, Map<String, String>> _tableCreateOptions = null;
    private static Map<String, Map<String, String>> getTableCreateOptions()
    {
        // The options are loaded from setup on the first call and kept for later calls.
        if(_tableCreateOptions == null)
            _tableCreateOptions = Setup.getSetup().parseObjectsNoOrder("table.create.");
        return _tableCreateOptions;
    }

    /**
     * Проверка и создание периодических таблиц
     * @param con
     *      соединение с БД
     * @param tableName
     *      имя таблицы
     * @param createQuery
     *      запрос на создание таблицы
     */
    public static void checkAndCreatePeriodicTableName(Connection con, String tableName, String createQuery)
    {
        // Создание таблицы
        synchronized(ServerUtils.class)
        {
            // Holds the same class monitor as checkTable. Exceptions are logged and swallowed, so
            // a caller proceeds even if the table could not be created.
            try
            {
                createPeriodicTable(con, tableName, createQuery);
            } catch (Exception ex)
            {
                logger.error("error check and create periodic table name",ex);
            }
        }
    }

    private static void createPeriodicTable(Connection con, String tableName, String createQuery) throws IOException, SQLException
    {
        try
        {
            // If the table already exists, nothing is run.
            if(!tableExists(con, tableName))
            {
                String queryFull = createQuery;
                // Only the first entry, in the map's iteration order, whose key is a prefix of
                // tableName applies.
                for(Map.Entry<String, Map<String, String>> me : getTableCreateOptions().entrySet())
                {
                    String prefix = me.getKey();
                    Map<String, String> options = me.getValue();

                    if(!tableName.startsWith(prefix))
                        continue;

                    String engine = options.get("engine");
                    String dataDirectory = options.get("data.directory");
                    String indexDirectory = options.get("index.directory");

                    // Options are appended after createQuery as table options in the order data
                    // directory, index directory, engine, each value in single quotes. Example:
                    // engine X gives createQuery followed by " ENGINE = 'X'".
                    if(Utils.notBlankString(dataDirectory))
                        queryFull += " DATA DIRECTORY = '" + dataDirectory + "'";
                    if(Utils.notBlankString(indexDirectory))
                        queryFull += " INDEX DIRECTORY = '" + indexDirectory + "'";
                    if(Utils.notBlankString(engine))
                        queryFull += " ENGINE = '" + engine + "'";
                    break;
                }
                Statement st = con.createStatement();
                st.executeUpdate(queryFull);
                st.close();
                return;
            }
        }
        catch(SQLException ex)
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream print = new PrintStream(out);
            ex.printStackTrace(print);
            logger.error(ex, ex);

            final String key = "server.check.table";
            // Only an SQLException leads here. After an alarm under the key "server.check.table",
            // the table is created again from the plain createQuery without the extra options.
            AlarmSender.sendAlarm(key, 0, "Не удалось создать таблицу", "Не удалось создать таблицу " + tableName +
                " возможно указаны неправильные настройки." +
                "Производится попытка создать таблицу без указания engine, " +
                "data.directory и index.directory.", ex);

            out.close();

            // Повторная попытка без дополнительных настроек
            logger.info("trying to create table whithout settings..");
            // Existence is checked again, since missing tables are never cached. An SQLException
            // from this second attempt leaves the method and is logged by
            // checkAndCreatePeriodicTableName.
            if(!tableExists(con, tableName))
            {
                Statement st = con.createStatement();
                st.executeUpdate(createQuery);
                st.close();
            }
            logger.info("ok");
        }
    }
}
