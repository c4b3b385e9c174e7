/*
 * Abstract base that reads and changes rows of one module's resource table, whose name is
 * getTableName() plus "_" and the module instance id. Subclasses supply the table name, the row
 * mapping and the update of a single resource. newResourceManager picks a subclass by module name
 * and builds it by reflection. Methods that take an id string accept comma-separated integers,
 * which toIdList checks before they reach the SQL.
 */
package seltevo.billing.server.admin.resource.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;

public abstract class ResourceManager<T extends Resource>
{
    protected Connection con;
    protected int mid;
    protected String tableName;
    
    public ResourceManager(Connection con, int mid)
    {
        this.con = con;
        this.mid = mid;
        // getTableName() runs here, before any subclass field is initialised, so implementations
        // must return a constant; for mid 3 and "ip_resource_range" this gives
        // "ip_resource_range_3".
        this.tableName = getTableName() + "_" + mid;
    }
    
    public void changeResourceCategory(String ids, int categoryId)
    {
        try
        {
            String query = "UPDATE " + tableName + " SET category_id=? WHERE id IN (" + toIdList(ids) + ")";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, categoryId);
            ps.executeUpdate();
            ps.close();
        }
        catch (Exception ex)
        {
            // Failures are printed and dropped, so the caller cannot tell whether any row changed.
            ex.printStackTrace();
        }
    }

    public int getResourceCount(int categoryId)
    {
        int result = 0;
        try
        {
            String query = "SELECT COUNT(*) FROM " + tableName + " WHERE category_id=?";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, categoryId);
            
            ResultSet rs = ps.executeQuery();
            if (rs.next()) result = rs.getInt(1);
            rs.close();
            
            ps.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Stays 0 when no row matches or the query fails.
        return result;
    }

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

    /**
     * Parses each comma-separated part as an int and joins them again, so " 3, 07" becomes "3,7";
     * an empty or non-numeric part throws NumberFormatException, so only digits ever reach an IN
     * list.
     */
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

    protected void loadStandartResourceFromRs(ResultSet rs, Resource res) throws SQLException
    {
        res.setId(rs.getInt("id"));
        res.setDateFrom(rs.getDate("date1"));
        res.setDateTo(rs.getDate("date2"));
        res.setCategoryId(rs.getInt("category_id"));
    }
    public abstract void updateResource(T resource) throws BGException;

    protected abstract T getResourceFromRs(ResultSet rs) throws SQLException;
    protected abstract String getTableName();

    public static ResourceManager<?> newResourceManager(String module, Connection con, int mid) throws BGException
    {
        try
        {
            Class<?> klass = null;
            if ("ipn".equals(module))
            {
                klass = Class.forName("seltevo.billing.server.ipn.bean.IPNResourceManager");
            }
            else if ("dialup".equals(module))
            {
                klass = Class.forName("seltevo.billing.server.dialup.bean.DialupIPResourceManager");
            }
            else if ("phone".equals(module))
            {
                klass = Class.forName("seltevo.billing.server.admin.resource.bean.NumberResourceManager");
            }

            // An unknown module leaves klass null, so this line throws and the failure comes back
            // as BGException; a subclass without a public (Connection, int) constructor ends the
            // same way.
            return klass.asSubclass(ResourceManager.class).getConstructor(Connection.class, int.class).newInstance(con, mid);
        }
        catch (Exception ex)
        {
            throw new BGException(ex);
        }
    }

    public void syncResourceUse() throws BGException
    {
    }
}
