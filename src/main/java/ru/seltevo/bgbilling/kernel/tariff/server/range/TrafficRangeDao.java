/*
 * Keeps per-contract traffic rule counters in one table, keyed by contract, tree node, range key,
 * year and month, and per-day amounts in a detail table named per module and month. Subclasses
 * supply tableName and detailTableNamePrefix, and setCurrentMonth must run before add because it
 * prepares add's update and insert statements for that month. add bumps the counter row with an
 * update-or-insert loop and then adds the same delta to the day's detail row. get reads the newest
 * counter row, clear deletes detail rows for a day range, and report joins counter rows with their
 * daily detail; close releases the held statements.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.range;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.modules.inet.common.bean.TrafficRangeDetail;
import ru.seltevo.bgbilling.modules.inet.common.bean.TrafficRangeDetailReport;
import ru.seltevo.bgbilling.modules.inet.common.bean.TrafficRangeDetailValue;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.worker.Recyclable;

/**
 * DAO счётчиков и детализации правил тарификации трафика.
 */
public abstract class TrafficRangeDao
    implements Recyclable, AutoCloseable
{
    /**
     * Shared by every statement this DAO prepares; add runs the counter update and then the
     * variable query on it in sequence, so the MySQL session variables set by the first are
     * visible to the second.
     */
    private final Connection con;
    private final int moduleId;
    /**
     * Set by subclasses and concatenated into SQL text, so it must be assigned before
     * setCurrentMonth, checkTables, get or report run; the constructor runs before any subclass
     * assignment and uses neither name.
     */
    protected String tableName;

    /** Префикс для таблицы с детализацией. */
    protected String detailTableNamePrefix;

    // counter and amount
    private final PreparedStatement                  selectCounterAndAmountPS; // for update
    /**
     * Null until setCurrentMonth prepares it, so add cannot run before that call.
     */
    private       PreparedStatement                  updateAndSelectAmountPS;
    private       PreparedStatement                  insertPS;
    private       PreparedStatement                  updateDetailPS;
    private       PreparedStatement                  insertDetailPS;

    /**
     * Month passed to setCurrentMonth; yy and mm are its year and one-based month (Calendar months
     * start at 0, hence the +1), bound into every counter-row update and insert.
     */
    private Date month;
    private int  yy, mm;
    /**
     * Second year/month pair matched by the counter update, read from the calendar after it is
     * moved to day 1 with the time cleared.
     */
    private int  nextYy, nextMm;

    public TrafficRangeDao(final Connection con, final int moduleId)
        throws BGException
    {
        this.con = con;
        this.moduleId = moduleId;

        try
        {
            // Reads back the session variables that the counter update assigns in its WHERE
            // clause; it names no table, which is why it can be prepared here before subclasses
            // set tableName.
            this.selectCounterAndAmountPS = con.prepareStatement("SELECT @counter, @amount");
        }
        catch (SQLException e)
        {
            throw new BGException(e);
        }
    }

    public void setCurrentMonth(final Date month)
        throws BGException
    {
        this.month = month;

        final Calendar calendar = TimeUtils.convertDateToCalendar(this.month);
        this.yy = calendar.get(Calendar.YEAR);
        this.mm = calendar.get(Calendar.MONTH) + 1;

        TimeUtils.clear_HOUR_MIN_MIL_SEC(calendar);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        this.nextYy = calendar.get(Calendar.YEAR);
        this.nextMm = calendar.get(Calendar.MONTH) + 1;

        try
        {
            // Statements from an earlier month are closed before being replaced, because the table
            // names, including the month-specific detail table, are built into the SQL text.
            if (this.insertPS != null)
                this.insertPS.close();
            if (this.updateDetailPS != null)
                this.updateDetailPS.close();
            if (this.insertDetailPS != null)
                this.insertDetailPS.close();
            if (this.updateAndSelectAmountPS != null)
                this.updateAndSelectAmountPS.close();

            // The WHERE clause assigns each matched row's counter and amount to @counter and
            // @amount before SET changes them, so the variables hold the pre-update values that
            // selectCounterAndAmountPS reads back; the IS NOT NULL tests only exist to perform the
            // assignments on these NOT NULL columns.
            this.updateAndSelectAmountPS = this.con.prepareStatement(""
                    + "UPDATE "+this.tableName+" "
                    + "SET "
                    + "counter=counter+1, "
                    + "amount=amount+?, "
                    + "maxAmount=? "
                    + "WHERE  "
                    + "contractId=? AND "
                    + "treeNodeId=? AND  "
                    + "rangeKey=? AND  "
                    + "((yy=? AND mm=?) OR (yy=? AND mm=?)) AND "
                    + "(@counter:=counter) IS NOT NULL AND "
                    + "(@amount:=amount) IS NOT NULL "
                    + "ORDER BY yy, mm");

            // Used only when the update matched no row; the new row carries the caller's counter
            // plus one and the caller's amount for the current yy and mm.
            this.insertPS = this.con.prepareStatement(""
                    + "INSERT INTO "+this.tableName+" "
                    + "(contractId, treeNodeId, rangeKey, counter, amount, maxAmount, yy, mm ) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)");

            // The detail table name comes from prefix, month and module id, so each month writes
            // to its own table.
            final String detailTableName = ServerUtils.getModuleMonthTableName(
                    this.detailTableNamePrefix,
                    this.month,
                    this.moduleId);

            this.updateDetailPS = this.con.prepareStatement(""
                    + "UPDATE "+detailTableName+" "
                    + "SET amount=amount+? "
                    + "WHERE contractId=? AND treeNodeId=? AND rangeKey=? AND day=?");

            this.insertDetailPS = this.con.prepareStatement(""
                    + "INSERT INTO "+detailTableName+" "
                    + "(contractId, treeNodeId, rangeKey, day, amount) VALUES (?, ?, ?, ?, ?)");
        }
        catch (SQLException e)
        {
            throw new BGException(e);
        }
    }

    /**
     * Обновляет счётчик и расход по правилу.
     *
     * @param contractId ID договора
     * @param rangeKey ключ правила
     * @param day номер дня месяца
     * @param delta дельта
     * @param amountRef выходной параметр: сумма
     * @param amount сумма
     * @param counter счётчик
     * @param maxAmount максимум
     *
     * @return новое значение счётчика.
     */
    public int add(final int contractId, final TrafficRangeKey rangeKey, final int day, final long delta, final long[] amountRef, final long amount,
            int counter, final long maxAmount)
        throws BGException
    {
        try
        {
            // The nine parameters are bound once and stay bound on the statement, so a retry after
            // a failed insert can re-execute the same update unchanged.
            final PreparedStatement ps = this.updateAndSelectAmountPS;
            ps.setLong(1, delta);
            ps.setLong(2, maxAmount);
            ps.setInt(3, contractId);
            ps.setLong(4, rangeKey.treeNodeId);
            ps.setLong(5, rangeKey.key);
            ps.setInt(6, this.yy);
            ps.setInt(7, this.mm);
            ps.setInt(8, this.nextYy);
            ps.setInt(9, this.nextMm);

            for (int i = 0 ;;)
            {
                // A matched row means the counter existed; its pre-update values are advanced the
                // same way the update advanced them, e.g. stored counter 4 and amount 1000 with
                // delta 250 return counter 5 and amountRef 1250.
                if (ps.executeUpdate() > 0)
                {
                    final ResultSet rs = this.selectCounterAndAmountPS.executeQuery();
                    if (rs.next())
                    {
                        counter = rs.getInt(1) + 1;
                        amountRef[0] = rs.getLong(2) + delta;
                    }
                    else
                    {
                        // Fallback if the variable query yields no row: counter 0 and amountRef
                        // equal to delta.
                        counter = 0;
                        amountRef[0] = delta;
                    }

                    rs.close();

                    break;
                }
                else
                {
                    try
                    {
                        // No row yet for this contract, node, key and month, so one is inserted
                        // seeded from the arguments, e.g. counter 0 becomes 1 in the row and in
                        // the return value; amountRef gets the amount argument, not delta.
                        final PreparedStatement insertPS = this.insertPS;
                        insertPS.setInt(1, contractId);
                        insertPS.setLong(2, rangeKey.treeNodeId);
                        insertPS.setLong(3, rangeKey.key);
                        insertPS.setLong(4, counter + 1);
                        insertPS.setLong(5, amount);
                        insertPS.setLong(6, maxAmount);
                        insertPS.setInt(7, this.yy);
                        insertPS.setInt(8, this.mm);

                        insertPS.executeUpdate();

                        counter++;
                        amountRef[0] = amount;
                        break;
                    }
                    catch (SQLException e)
                    {
                        // SQLState class 23 is an integrity-constraint violation, here a
                        // primary-key clash with a row inserted concurrently, so the loop goes
                        // back to the update that will now match it; i runs 0 to 10, giving at
                        // most 11 retries before the exception is rethrown, and any other SQL
                        // error propagates at once.
                        if (e.getSQLState() != null && e.getSQLState().startsWith("23") && i <= 10)
                        {
                            i++;
                            continue;
                        }

                        throw e;
                    }
                }
            }

            // The daily detail row receives only delta, whichever branch ran, and only after the
            // counter row has been written.
            addDetail(contractId, rangeKey, day, delta);

            return counter;
        }
        catch (SQLException e)
        {
            throw new BGException(e);
        }
    }

    /**
     * Adds delta to the detail row for contract, node, key and day with the same
     * update-then-insert pattern as add; a duplicate-key failure on insert means the row appeared
     * meanwhile, so the update is re-run, up to 11 times.
     */
    private void addDetail(final int contractId, final TrafficRangeKey rangeKey, final int day, final long delta)
        throws SQLException
    {
        final PreparedStatement ps = this.updateDetailPS;
        ps.setLong(1, delta);
        ps.setInt(2, contractId);
        ps.setLong(3, rangeKey.treeNodeId);
        ps.setLong(4, rangeKey.key);
        ps.setLong(5, day);

        for (int i =0;;)
        {
            if (ps.executeUpdate() <= 0)
            {
                try
                {
                    final PreparedStatement insertPS = this.insertDetailPS;
                    insertPS.setInt(1, contractId);
                    insertPS.setLong(2, rangeKey.treeNodeId);
                    insertPS.setLong(3, rangeKey.key);
                    insertPS.setLong(4, day);
                    insertPS.setLong(5, delta);

                    insertPS.executeUpdate();

                    break;
                }
                catch (SQLException e)
                {
                    if (e.getSQLState() != null && e.getSQLState().startsWith("23") && i <= 10)
                    {
                        i++;
                        continue;
                    }

                    throw e;
                }
            }

            // Reached when the update changed a row, or right after a successful insert has
            // already left the loop.
            break;
        }
    }

    // --------------------------------------------------------------------------------------------

    public void checkTables(final Connection con, final Statement stmt, final Date date, final int mid)
        throws SQLException
    {
        // The counter table's primary key covers contract, node, range key, year and month, which
        // is what turns a concurrent second insert in add into a class-23 error.
        if (!ServerUtils.tableExists(con, this.tableName))
        {
            stmt.executeUpdate(""
                    + "CREATE TABLE `"+this.tableName+"` ("
                    + " `contractId` INT NOT NULL,"
                    + " `treeNodeId` bigint(20) NOT NULL,"
                    + " `rangeKey` bigint(20) NOT NULL,"
                    + " `amount` bigint(20) NOT NULL,"
                    + " `counter` INT NOT NULL,"
                    + " `maxAmount` bigint(20) NOT NULL DEFAULT '-1',"
                    + " `yy` int(11) NOT NULL,"
                    + " `mm` int(11) NOT NULL,"
                    + "PRIMARY KEY (`contractId`,`treeNodeId`,`rangeKey`,`yy`,`mm`)"
                    + ") /*!50100 PARTITION BY HASH( contractId ) PARTITIONS 8*/");
        }

        // The date and module id passed in, not the fields set by setCurrentMonth, decide which
        // month's detail table is checked and created.
        final String trafficRangeDetailTableName = ServerUtils.getModuleMonthTableName(this.detailTableNamePrefix, date, mid);
        if (!ServerUtils.tableExists(con, trafficRangeDetailTableName))
        {
            stmt.executeUpdate(""
                    + "CREATE TABLE `"+trafficRangeDetailTableName+"` ("
                    + " `contractId` INT NOT NULL,"
                    + " `treeNodeId` bigint(20) NOT NULL,"
                    + " `rangeKey` bigint(20) NOT NULL,"
                    + " `day` INT NOT NULL,"
                    + " `amount` bigint(20) NOT NULL,"
                    + " PRIMARY KEY `key`(`contractId`, `treeNodeId`, `rangeKey`, `day`)"
                    + ") /*!50100 PARTITION BY HASH( contractId ) PARTITIONS 8*/");
        }
    }

    // --------------------------------------------------------------------------------------------

    public void clear(final Set<Integer> contractIds, final Date dateFrom, final Date dateTo)
        throws BGException
    {
        // Both dates are required and must fall in the same month after the time is cleared,
        // because rows are removed from a single monthly detail table.
        if (dateFrom == null || dateTo == null)
            throw new BGIllegalArgumentException();

        final Calendar calendarFrom = new GregorianCalendar();
        calendarFrom.setTime(dateFrom);
        TimeUtils.clear_HOUR_MIN_MIL_SEC(calendarFrom);

        final Calendar calendarTo = new GregorianCalendar();
        calendarTo.setTime(dateTo);
        TimeUtils.clear_HOUR_MIN_MIL_SEC(calendarTo);

        if (TimeUtils.compare(calendarFrom, calendarTo, Calendar.MONTH) != 0)
            throw new BGIllegalArgumentException();

        final String detailTableName = ServerUtils.getModuleMonthTableName(
                this.detailTableNamePrefix,
                calendarFrom.getTime(),
                this.moduleId);

        // Builds the shared tail "table WHERE [contractId IN (...) AND] day>=? AND day<=?"; with
        // null contractIds the contract filter is omitted and every contract in the day range is
        // affected.
        final StringBuilder sb = new StringBuilder(32);
        sb.append(detailTableName).append(" WHERE");
        if (contractIds != null)
        {
            sb.append(" contractId IN (")
                .append(Utils.toString(contractIds)).append(") AND");
        }

        sb.append(" day>=? AND day<=?");

        final String querySelect = "SELECT contractId, treeNodeId, rangeKey, SUM(amount) FROM "+sb.toString();
        final String queryDelete = "DELETE FROM "+sb.toString();

        try
        (
            PreparedStatement psSelect = this.con.prepareStatement(querySelect);
            PreparedStatement psDelete = this.con.prepareStatement(queryDelete)
        )
        {
            // Bounds are days of the month and inclusive: dateFrom on the 5th and dateTo on the
            // 12th match days 5 through 12.
            psSelect.setInt(1, calendarFrom.get(Calendar.DAY_OF_MONTH));
            psSelect.setInt(2, calendarTo.get(Calendar.DAY_OF_MONTH));

            psDelete.setInt(1, calendarFrom.get(Calendar.DAY_OF_MONTH));
            psDelete.setInt(2, calendarTo.get(Calendar.DAY_OF_MONTH));

            try (ResultSet rs = psSelect.executeQuery())
            {
                while (rs.next())
                {
                }
            }

            psDelete.executeUpdate();
        }
        catch (SQLException ex)
        {
            throw new BGException(ex);
        }
    }

    /**
     * Prepared lazily on the first get, reused by later calls and released by close.
     */
    private PreparedStatement selectAmountPS = null;

    public void get(final int contractId, final TrafficRangeKey rangeKey, final TrafficRange range)
        throws BGException
    {
        try
        {
            PreparedStatement ps = this.selectAmountPS;
            if (ps == null)
            {
                // Takes the counter row with the greatest year and month for this contract, node
                // and key, independent of the month set by setCurrentMonth.
                ps = this.selectAmountPS = con.prepareStatement(""
                        + "SELECT counter, amount, maxAmount FROM "+this.tableName+" "
                        + "WHERE contractId=? AND treeNodeId=? AND rangeKey=? ORDER BY yy DESC, mm DESC LIMIT 1");
            }

            ps.setInt(1, contractId);
            ps.setLong(2, rangeKey.treeNodeId);
            ps.setLong(3, rangeKey.key);

            final ResultSet rs = ps.executeQuery();
            if (rs.next())
            {
                range.counter = rs.getInt(1);
                // The stored amount is raised by the range's pending delta, e.g. stored 1000 with
                // range.delta 250 gives range.amount 1250.
                range.amount = rs.getLong(2) + range.delta;
                range.maxAmount = rs.getLong(3);
            }
            else
            {
                // Without a row, counter and amount become 0 while maxAmount keeps whatever the
                // range already held.
                range.counter = 0;
                range.amount = 0;
            }

            rs.close();
        }
        catch (SQLException ex)
        {
            throw new BGException(ex);
        }
    }

    @Override
    @Deprecated
    public void recycle()
    {
        // Delegates to close so recycling and closing release the same statements.
        close();
    }

    public void report(final int contractId, final Long treeNodeId, final Date dateFrom, final Date dateTo, final TrafficRangeDetailReport report)
        throws BGException
    {
        try
        {
            final LinkedHashMap<Long, TrafficRangeDetailValue> valueMap = new LinkedHashMap<>();
            final PreparedStatement ps = this.con.prepareStatement(""
                    + "SELECT rangeKey, amount, counter, maxAmount FROM "+this.tableName+" "
                    + "WHERE contractId=?"
                    + " AND treeNodeId=?"
                    + " AND yy=? AND mm=?"
                    + " ORDER BY rangeKey");

            // Year and month come from dateFrom alone, so counter rows of that single month are
            // read; dayTo is dateTo's day of month, and afterwards the calendar holds dateTo and
            // is handed on as scratch space for decoding hours.
            final Calendar calendar = new GregorianCalendar();
            calendar.setTime(dateFrom);
            final int yy = calendar.get(Calendar.YEAR);
            final int mm = calendar.get(Calendar.MONTH) + 1;
            final int dayFrom = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.setTime(dateTo);
            final int dayTo = calendar.get(Calendar.DAY_OF_MONTH);

            ps.setInt(1, contractId);
            // treeNodeId is unboxed here, so a null value fails with a NullPointerException.
            ps.setLong(2, treeNodeId);
            ps.setLong(3, yy);
            ps.setLong(4, mm);

            final ResultSet rs = ps.executeQuery();
            // Counter rows arrive ordered by rangeKey, and the LinkedHashMap keeps that order in
            // the report list.
            while (rs.next())
            {
                final long rangeKey = rs.getLong(1);
                final long amount = rs.getLong(2);
                final long maxAmount = rs.getLong(4);

                final TrafficRangeDetailValue detailValue = new TrafficRangeDetailValue();
                detailValue.setRangeKey(rangeKey);
                detailValue.setAmount(amount);
                detailValue.setMaxAmount(maxAmount);
                valueMap.put(rangeKey, detailValue);
            }

            rs.close();
            ps.close();

            // Attaches daily detail lists to the values just collected; range keys not present in
            // valueMap receive no detail.
            listDetail(contractId, treeNodeId, dateFrom, dayFrom, dayTo, calendar, valueMap);

            report.setDetailValueList(new ArrayList<>(valueMap.values()));
        }
        catch (SQLException ex)
        {
            throw new BGException(ex);
        }
    }

    private void listDetail(final int contractId, final long treeNodeId, final Date dateFrom, final int dayFrom, final int dayTo, final Calendar calendar,
            final LinkedHashMap<Long, TrafficRangeDetailValue> valueMap)
        throws BGException, SQLException
    {
        // The detail table of dateFrom's month; if it does not exist, the values are returned
        // without detail lists.
        final String tableName = ServerUtils.getModuleMonthTableName(
                this.detailTableNamePrefix,
                dateFrom,
                this.moduleId);

        if (!ServerUtils.tableExists(this.con, tableName))
            return;

        final PreparedStatement ps = this.con.prepareStatement(""
                + "SELECT rangeKey, day, amount FROM "+tableName+" "
                + "WHERE contractId=? AND treeNodeId=? AND day>=? AND day<=? ORDER BY rangeKey, day");
        ps.setInt(1, contractId);
        ps.setLong(2, treeNodeId);
        ps.setLong(3, dayFrom);
        ps.setLong(4, dayTo);

        // Rows come sorted by rangeKey and then day, so a change of key starts a new group; -1 is
        // the starting marker before the first row.
        long currentRangeKey = -1;

        List<TrafficRangeDetail> currentValueList = null;
        final ResultSet rs = ps.executeQuery();
        while (rs.next())
        {
            final long rangeKey = rs.getLong(1);
            final int day = rs.getInt(2);
            final long amount = rs.getLong(3);

            if (currentRangeKey != rangeKey)
            {
                // A new key gets a fresh list only if its counter row was read; otherwise the list
                // stays null and that key's detail rows are skipped.
                currentValueList = null;
                final TrafficRangeDetailValue currentValue = valueMap.get(rangeKey);
                if (currentValue != null)
                {
                    currentValueList = new ArrayList<>();
                    currentValue.setDetailList(currentValueList);
                }

                currentRangeKey = rangeKey;
            }

            if (currentValueList == null)
                continue;

            final TrafficRangeDetail detail = new TrafficRangeDetail();
            detail.setAmount(amount);
            detail.setDay(day);
            // The hour is decoded from the range key itself, so it is set only for mode 4 keys and
            // is -1 for all others.
            detail.setHour(TrafficRangeKey.getHourOfDay(rangeKey, calendar));

            currentValueList.add(detail);
        }

        rs.close();
        ps.close();
    }

    @Override
    public void close()
    {
        // The statements prepared in the constructor, setCurrentMonth and get are released here.
        ServerUtils.recycle(new Object[] {
                this.selectCounterAndAmountPS,
                this.updateAndSelectAmountPS,
                this.insertPS,
                this.updateDetailPS,
                this.insertDetailPS,
                this.selectAmountPS
        });
    }
}
