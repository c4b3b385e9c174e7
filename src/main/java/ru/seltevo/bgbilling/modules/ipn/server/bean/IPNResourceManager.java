package ru.seltevo.bgbilling.modules.ipn.server.bean;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.logging.log4j.LogManager;

import ru.seltevo.common.TimeUtils;
import seltevo.billing.server.admin.resource.bean.ip.IPResourceRange;
import seltevo.billing.server.admin.resource.bean.ip.IPResourceRangeManager;
import seltevo.billing.server.admin.resource.bean.ip.IPResourceRangeUse;

/**
 * The IP address ranges of a module (table ip_resource_range_&lt;mid&gt;) with their uses by
 * contracts (table ip_resource_use_&lt;mid&gt;: a part ip1..ip2 of range resource_id used by item
 * item_id of contract cid from date1 to date2, a null date2 for no end).
 */
public class IPNResourceManager
    extends IPResourceRangeManager
{
    private final String useTable;

    public IPNResourceManager(Connection con, int mid)
    {
        super(con, mid);
        // Uses sit in a table of their own per module, beside the range table that tableName
        // names.
        this.useTable = "ip_resource_use_" + mid;
    }

    /**
     * The uses of a range, with their contracts, in order of their start; only those of the item
     * itemId (when positive) that overlap ip1..ip2 (when ip2 is positive).
     */
    public List<IPResourceRangeUse> getResourceUse(int resourceId, int itemId, long ip1, long ip2)
    {
        List<IPResourceRangeUse> result = new ArrayList<>();
        // The LEFT JOIN keeps uses whose contract row is gone; their contract columns come back
        // null. The address test is an overlap check: with ip1..ip2 = 15..30, a use 10..20 matches
        // and a use 21..30 does not.
        String query = "SELECT ruse.*, contract.id, contract.title, contract.comment FROM " + useTable
            + " AS ruse LEFT JOIN contract ON ruse.cid=contract.id WHERE ruse.resource_id=? AND (?<=0 OR ruse.item_id=?)"
            + " AND (?<=0 OR (ruse.ip1<=? AND ruse.ip2>=?)) ORDER BY ruse.date1";
        try (PreparedStatement ps = con.prepareStatement(query))
        {
            // Parameters 2-3 and 4-5 each repeat one value: the first copy turns its filter off
            // when it is not positive, the second does the comparison.
            ps.setInt(1, resourceId);
            ps.setInt(2, itemId);
            ps.setInt(3, itemId);
            ps.setLong(4, ip2);
            ps.setLong(5, ip2);
            ps.setLong(6, ip1);
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    IPResourceRangeUse use = getResourceUseFromRs(rs);
                    use.setIp1(rs.getLong("ruse.ip1"));
                    use.setIp2(rs.getLong("ruse.ip2"));
                    result.add(use);
                }
            }
        }
        catch (SQLException ex)
        {
            // Errors are only logged, and the uses read so far are returned, so an empty list can
            // also mean a failed query.
            LogManager.getLogger().error(ex.getMessage(), ex);
        }
        return result;
    }

    /**
     * true when one of the ranges (ids separated by commas) has a use.
     */
    public boolean wasResourceUsed(String ids)
    {
        // One placeholder per id, so the ids are bound rather than pasted into the SQL. For
        // example, "4, 7" gives IN (?,?) with 4 and 7 bound.
        StringBuilder marks = new StringBuilder();
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++)
        {
            marks.append(i > 0 ? ",?" : "?");
        }
        try (PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM " + useTable + " WHERE resource_id IN (" + marks + ")"))
        {
            for (int i = 0; i < parts.length; i++)
            {
                // An empty or non-numeric part makes parseInt throw NumberFormatException, which
                // this method does not catch; spaces around an id are trimmed.
                ps.setInt(i + 1, Integer.parseInt(parts[i].trim()));
            }
            try (ResultSet rs = ps.executeQuery())
            {
                return rs.next() && rs.getInt(1) > 0;
            }
        }
        catch (SQLException ex)
        {
            LogManager.getLogger().error(ex.getMessage(), ex);
            // A failed query reads the same as no use.
            return false;
        }
    }

    /**
     * true when a use of the range starts before date1 or ends after date2 (a null bound does not
     * limit; a use without an end lies outside any date2).
     */
    public boolean checkResourceOutRange(int resourceId, Calendar date1, Calendar date2)
    {
        Date sqlDate1 = TimeUtils.convertCalendarToSqlDate(date1);
        Date sqlDate2 = TimeUtils.convertCalendarToSqlDate(date2);
        // Each bound is sent twice, once for the null test and once for the comparison, so a null
        // bound drops its half of the condition.
        String query = "SELECT COUNT(*) FROM " + useTable
            + " WHERE resource_id=? AND ((? IS NOT NULL AND date1<?) OR (? IS NOT NULL AND (date2 IS NULL OR date2>?)))";
        try (PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setInt(1, resourceId);
            ps.setDate(2, sqlDate1);
            ps.setDate(3, sqlDate1);
            ps.setDate(4, sqlDate2);
            ps.setDate(5, sqlDate2);
            try (ResultSet rs = ps.executeQuery())
            {
                // True on any count above zero; no rows and a failed query both give false.
                return rs.next() && rs.getInt(1) > 0;
            }
        }
        catch (SQLException ex)
        {
            LogManager.getLogger().error(ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * The parts of the ranges of the category (all categories for 0) that are valid and not used on
     * the date, in address order.
     */
    public Iterable<IPResourceRange> getFreeResourceIterator(int categoryId, Calendar date)
    {
        List<IPResourceRange> result = new ArrayList<>();
        Date sqlDate = TimeUtils.convertCalendarToSqlDate(date);
        // Only ranges valid on the date are read; a null date1 or date2 leaves that side open.
        String query = "SELECT * FROM " + tableName + " WHERE (?<=0 OR category_id=?)"
            + " AND (date1 IS NULL OR date1<=?) AND (date2 IS NULL OR date2>=?) ORDER BY ip1";
        try (PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setInt(1, categoryId);
            ps.setInt(2, categoryId);
            ps.setDate(3, sqlDate);
            ps.setDate(4, sqlDate);
            // All ranges are read before usesOn runs, so only one result set is open on the
            // connection at a time.
            List<IPResourceRange> ranges = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    ranges.add(getResourceFromRs(rs));
                }
            }
            for (IPResourceRange range : ranges)
            {
                // usesOn gives the uses active on the date, sorted by ip1, and split leaves the
                // parts of the range outside them.
                result.addAll(range.split(usesOn(range.getId(), sqlDate)));
            }
        }
        catch (SQLException ex)
        {
            // On error, the parts gathered before the failure are returned.
            LogManager.getLogger().error(ex.getMessage(), ex);
        }
        return result;
    }

    /**
     * The parts of the ranges of the category used on the date, one for each use (with its item),
     * in address order; filtered by ip1..ip2 (or, with mask, by the network ip1 with prefix length
     * ip2) as getResourceList filters whole ranges.
     */
    public Iterable<IPResourceRange> getBusyResourceIterator(int categoryId, Calendar date, long ip1, long ip2, boolean mask)
    {
        List<IPResourceRange> result = new ArrayList<>();
        Date sqlDate = TimeUtils.convertCalendarToSqlDate(date);
        // Id, category and dates come from the range, while addresses and item come from the use,
        // so each result is one use's slice of its range.
        String query = "SELECT r.id, r.category_id, r.date1, r.date2, u.ip1, u.ip2, u.item_id FROM " + useTable + " AS u"
            + " JOIN " + tableName + " AS r ON r.id=u.resource_id WHERE (?<=0 OR r.category_id=?)"
            + " AND (u.date1 IS NULL OR u.date1<=?) AND (u.date2 IS NULL OR u.date2>=?) ORDER BY u.ip1";
        try (PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setInt(1, categoryId);
            ps.setInt(2, categoryId);
            ps.setDate(3, sqlDate);
            ps.setDate(4, sqlDate);
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    IPResourceRange range = new IPResourceRange();
                    range.setId(rs.getInt(1));
                    range.setCategoryId(rs.getInt(2));
                    range.setDateFrom(rs.getDate(3));
                    range.setDateTo(rs.getDate(4));
                    range.setIp1(rs.getLong(5));
                    range.setIp2(rs.getLong(6));
                    range.setItemId(rs.getInt(7));
                    // The address filter runs here after the query, so every use on the date is
                    // read first.
                    if (matches(range, ip1, ip2, mask))
                    {
                        result.add(range);
                    }
                }
            }
        }
        catch (SQLException ex)
        {
            LogManager.getLogger().error(ex.getMessage(), ex);
        }
        return result;
    }

    private static boolean matches(IPResourceRange range, long ip1, long ip2, boolean mask)
    {
        if (mask)
        {
            // The prefix length turns into a shift: prefix 24 gives shift 8, so a use matches only
            // when both of its ends share ip1's top 24 bits. An ip1 of 0 turns the filter off.
            int shift = (int)(32 - ip2);
            return ip1 == 0 || ((range.getIp1() >> shift) == (ip1 >> shift) && (range.getIp2() >> shift) == (ip1 >> shift));
        }
        // Without mask, an ip2 of 0 turns the filter off; otherwise any overlap matches.
        return ip2 == 0 || (range.getIp1() <= ip2 && range.getIp2() >= ip1);
    }

    /**
     * Throws instead of logging, so the caller's handler logs the error and stops the loop.
     */
    private List<IPResourceRangeUse> usesOn(int resourceId, Date date)
        throws SQLException
    {
        List<IPResourceRangeUse> result = new ArrayList<>();
        String query = "SELECT ip1, ip2 FROM " + useTable + " WHERE resource_id=?"
            + " AND (date1 IS NULL OR date1<=?) AND (date2 IS NULL OR date2>=?) ORDER BY ip1";
        try (PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setInt(1, resourceId);
            ps.setDate(2, date);
            ps.setDate(3, date);
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    IPResourceRangeUse use = new IPResourceRangeUse();
                    use.setIp1(rs.getLong(1));
                    use.setIp2(rs.getLong(2));
                    result.add(use);
                }
            }
        }
        return result;
    }
}
