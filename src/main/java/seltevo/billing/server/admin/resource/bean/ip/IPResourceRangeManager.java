/*
 * Manages the ip_resource_range table of one module instance, where each row is an address range
 * with a category and a date1..date2 validity period. Lookups share addFilters, which appends
 * either a prefix-mask test or an overlap test to a "WHERE 1>0" base, and all of them map rows
 * through getResourceFromRs. getResourceList gathers the rows into a list, while
 * getResourceIterator streams them. checkResource tests a new range for overlap with existing
 * ranges. updateResource and addResources write rows, and installModule and uninstallModule create
 * and drop the tables.
 */
package seltevo.billing.server.admin.resource.bean.ip;

import seltevo.billing.server.admin.resource.bean.ResourceManager;
import seltevo.billing.server.util.Iter;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.IPUtils;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;

public abstract class IPResourceRangeManager extends ResourceManager<IPResourceRange>
{
    public IPResourceRangeManager(Connection con, int mid)
    {
        super(con, mid);
    }

    @Override
    public void updateResource(final IPResourceRange range) throws BGException
    {
        try
        {
            PreparedStatement ps;
            // An id above zero means an existing row; zero or less inserts a new row and asks for
            // the generated key.
            if (range.getId() > 0)
            {
                ps = con.prepareStatement("UPDATE " + tableName + " SET date1=?, date2=?, ip1=?, ip2=? WHERE id=?");
                // Parameter 5 is set here, before the shared ones below, because only the UPDATE
                // has it.
                ps.setInt(5, range.getId());
            }
            else
            {
                ps = con.prepareStatement("INSERT INTO " + tableName + " (date1, date2, ip1, ip2) VALUES (?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
            }
            
            // Positions 1 to 4 mean the same in both statements, so one set of calls fills either
            // one.
            ps.setDate(1, TimeUtils.convertDateToSqlDate(range.getDateFrom()));
            ps.setDate(2, TimeUtils.convertDateToSqlDate(range.getDateTo()));
            ps.setLong(3, range.getIp1());
            ps.setLong(4, range.getIp2());
            ps.executeUpdate();
            // The id is taken only after INSERT. category_id is never written here.
            if (range.getId() <= 0)
            {
                range.setId(ServerUtils.lastInsertId(ps));
            }
            ps.close();
        }
        catch (SQLException ex)
        {
            throw new BGException(ex);
        }
    }

    public List<IPResourceRange> getResourceList(int categoryId, long ip1, long ip2, boolean mask) throws BGException
    {
        List<IPResourceRange> result = new ArrayList<IPResourceRange>();
        try
        {
            StringBuilder query = new StringBuilder();
            query.append("SELECT * FROM ");
            query.append(tableName);
            // "1>0" is always true, so addFilters can start every condition with AND.
            query.append(" WHERE 1>0 ");
            addFilters(categoryId, ip1, ip2, query, mask);    
            query.append(" ORDER BY ip1");
            PreparedStatement ps = con.prepareStatement(query.toString()); 
            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                result.add(getResourceFromRs(rs));
            }
            rs.close();
            ps.close();
        }
        catch (SQLException ex)
        {
            throw new BGException(ex);
        }

        return result;
    }

    @Override
    protected IPResourceRange getResourceFromRs(ResultSet rs) throws SQLException
    {
        IPResourceRange result = new IPResourceRange();
        loadStandartResourceFromRs(rs, result);
        result.setIp1(rs.getLong("ip1"));
        result.setIp2(rs.getLong("ip2"));
        return result;
    }

    protected void addFilters(int categoryId, long ip1, long ip2, StringBuilder query, boolean mask)
    {
        // A categoryId of 0 or less leaves the category unfiltered.
        if (categoryId > 0)
        {
            query.append(" AND category_id=");
            query.append(categoryId);
        }

        // In mask mode, ip1 is the network address and ip2 the prefix length, and a row matches
        // only when both of its ends share the top ip2 bits with ip1; for example, ip1 256 and ip2
        // 24 shift by 8, so both ends must lie in 256..511. An ip1 of 0 adds no filter.
        if (mask)
        {
	        if (ip1 != 0)
	        {
	            query.append(" AND (ip1>>" + (32-ip2) + ") = (" + ip1 + ">>" + (32-ip2) + ")");
	            query.append(" AND (ip2>>" + (32-ip2) + ") = (" + ip1 + ">>" + (32-ip2) + ")");
	        }
        }
        else
        {
	        // Otherwise ip1..ip2 is a span, and rows that overlap it match, ends included; an ip2
	        // of 0 means no address filter.
	        if (ip2 != 0)
                query.append(" AND ip1<="+ip2+" AND ip2>="+ip1);
        }
    }

    @Override
    protected String getTableName()
    {
        // Called from the base constructor, so it returns a constant; mid is appended there.
        return "ip_resource_range";
    }

    public void checkResource(long ip1, long ip2, Calendar date) throws BGException
    {
        try
        {
            // Finds any range that overlaps ip1..ip2 and is valid on the date or later, as the new
            // range has no end; a null date2 means that side is open.
            PreparedStatement ps = con.prepareStatement("SELECT ip1, ip2 FROM " + tableName + " WHERE (?<=ip2) AND (?>=ip1) AND (date2 IS NULL OR date2>=?)");
            ps.setLong(1, ip1);
            ps.setLong(2, ip2);
            ps.setDate(3, TimeUtils.convertCalendarToSqlDate(date));
            ResultSet rs = ps.executeQuery();
            // Only the first overlapping row is reported.
            if (rs.next())
            {
                long _ip1 = rs.getLong(1);
                long _ip2 = rs.getLong(2);
                rs.close();
                // A conflict is reported as BGException; SQL errors are reported the same way.
                throw new BGException("Диапазон "+IPUtils.convertLongIpToString(ip1)+"-"+IPUtils.convertLongIpToString(ip2)+ " пересекается с диапазоном "+ IPUtils.convertLongIpToString(_ip1)+"-"+IPUtils.convertLongIpToString(_ip2) + " на указанную дату!");
            }
            rs.close();
            ps.close();
        }
        catch (SQLException ex)
        {
            throw new BGException(ex);
        }
    }

    public void addResources(final int categoryId, final Calendar date, long ip1, long ip2) 
    {
        try
        {
            // Only date1 and the category are set along with the addresses; date2 keeps the column
            // default NULL, so the range has no end, and the new id is not read back.
            Date sqlDate = TimeUtils.convertCalendarToSqlDate(date);
    
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(tableName).append(" (date1, category_id, ip1, ip2) VALUES (?,?,?,?)");
            PreparedStatement ps = con.prepareStatement(sb.toString());
            ps.setDate(1, sqlDate);
            ps.setInt(2, categoryId);
            ps.setLong(3, ip1);
            ps.setLong(4, ip2);
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException ex)
        {
            throw new RuntimeException(ex);
        }
    }
    
    @Override
    public void deleteResource(String id)
    {
        try
        {
            String query = "DELETE FROM " + tableName + " WHERE id IN(" + toIdList(id) + ")";
            PreparedStatement ps = con.prepareStatement(query);
            ps.executeUpdate();
            ps.close();
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public Iterable<IPResourceRange> getResourceIterator(int categoryId, long ip1, long ip2, boolean mask)
    {
		try
		{
			StringBuilder query = new StringBuilder();
			query.append("SELECT * FROM ");
			query.append(tableName);
			query.append(" WHERE 1>0 ");
			addFilters(categoryId, ip1, ip2, query, mask);
		    query.append(" ORDER BY ip1");
		    
	        PreparedStatement ps = con.prepareStatement(query.toString());
	        // ps goes to the iterator together with rs, because both must stay open while rows are
	        // read lazily.
	        ResultSet rs = ps.executeQuery();
            return new Iter.ResultSetIterator<IPResourceRange>(rs, new Iter.LoadFromRS<IPResourceRange>()
		    {
                @Override
                public IPResourceRange getFromRS(ResultSet rs) throws SQLException
                {
                    return getResourceFromRs(rs);
                }
            }, ps);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Reached only when building the query or the iterator fails; the error is printed and no
		// rows are given.
		return Collections.emptyList();
    }

    public void updateResourcePeriod(String ids, Calendar date1, Calendar date2)
    {
        try
        {
            // Both dates are overwritten on every listed row.
            String query = "UPDATE " + tableName + " SET date1=?, date2=? WHERE id IN(" + toIdList(ids) + ")";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setDate(1, TimeUtils.convertCalendarToSqlDate(date1));
            ps.setDate(2, TimeUtils.convertCalendarToSqlDate(date2));
            ps.executeUpdate();
            ps.close();
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public List<IPResourceRange> getResourceListByIds(String ids)
    {
        List<IPResourceRange> result = new ArrayList<IPResourceRange>();
        try
        {
            String query = "SELECT * FROM "+tableName+" WHERE id IN ("+toIdList(ids)+")";
            PreparedStatement ps = con.prepareStatement(query); 
            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                result.add(getResourceFromRs(rs));
            }
            rs.close();
            ps.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Ids that match no row are simply absent, and no ORDER BY is applied.
        return result;
    }

    private static String toIdList(String ids)
    {
        StringBuilder sb = new StringBuilder();
        for (String part : ids.split(","))
        {
            if (sb.length() > 0) sb.append(',');
            sb.append(Integer.parseInt(part.trim()));
        }
        return sb.toString();
    }

    public IPResourceRange getResource(int id)
    {
        IPResourceRange result = null;
        try
        {
            String query = "SELECT * FROM "+tableName+" WHERE id=?";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, id);
            ResultSet rs = ps.executeQuery();
            // id is the primary key, so at most one row is read; result stays null when none
            // matches or the query fails.
            while (rs.next())
            {
                result = getResourceFromRs(rs);
            }
            rs.close();
            ps.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Expects a joined result like the use-table query, with alias ruse and the contract table;
     * resource_id and item_id are read unqualified, and ip1 and ip2 are not set.
     */
    protected IPResourceRangeUse getResourceUseFromRs(ResultSet rs) throws SQLException
    {
        IPResourceRangeUse ruse = new IPResourceRangeUse();
        ruse.setResourceId(rs.getInt("resource_id"));
        ruse.setDateFrom(rs.getDate("ruse.date1"));
        ruse.setDateTo(rs.getDate("ruse.date2"));
        
        ruse.setContractId(rs.getInt("contract.id"));
        ruse.setContractTitle(rs.getString("contract.title"));
        ruse.setContractComment(rs.getString("contract.comment"));
        
        ruse.setItemId(rs.getInt("item_id"));
        return ruse;
    }
    
    public void installModule() throws SQLException
    {
        Statement st = con.createStatement();

        // CREATE TABLE without IF NOT EXISTS fails when the table already exists, and if the
        // second statement fails, the first table stays.
        String query = "CREATE TABLE  ip_resource_category_"+mid+"(id int(11) NOT NULL auto_increment, title varchar(200) NOT NULL, comment varchar(250) NOT NULL, parent_id int(11) NOT NULL, PRIMARY KEY  (id) )";
        st.executeUpdate(query);

        query = "CREATE TABLE  ip_resource_range_"+mid+"(id int(11) NOT NULL auto_increment, category_id int(11) NOT NULL, date1 date default NULL, date2 date default NULL, ip1 bigint(20) NOT NULL, ip2 bigint(20) NOT NULL, PRIMARY KEY  (id), KEY idx (category_id, date1, date2, ip1, ip2) )";
        st.executeUpdate(query);

        st.close();
    }
    
    public void uninstallModule() throws SQLException
    {
        // Drops four tables, two more than installModule creates.
        ServerUtils.dropExistTable(con, "ip_resource_category_" + mid);
        ServerUtils.dropExistTable(con, "ip_resource_range_" + mid);
        ServerUtils.dropExistTable(con, "ip_resource_" + mid);
        ServerUtils.dropExistTable(con, "ip_resource_use_" + mid);
    }
}
