/*
 * Abstract base for a module's resource-use table, where each row ties a resource to a contract
 * (cid) for a date1..date2 period. getResourceUse joins the contract table and lets the subclass
 * map each row, usually through loadStandartResourceUseFromRs. updateResourceUse replaces all rows
 * of a resource and leaves the inserts to the subclass. freeResources and closeResourceUse act on
 * all rows of one contract. The table name is built in the constructor from getTableName(), which
 * must not depend on subclass state.
 */
package seltevo.billing.server.admin.resource.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.common.TimeUtils;

public abstract class ResourceUseManager<T extends ResourceUse>
{
    protected Connection con;
    protected String tableName;
    protected int mid;
 
    public ResourceUseManager(Connection con, int mid)
    {
        this.con = con;
        this.mid = mid;
        this.tableName = getTableName() + "_" + mid;
    }
    
    public List<T> getResourceUse(int resourceId)
    {
        List<T> result = new ArrayList<T>();
        try
        {
            // The LEFT JOIN keeps use rows whose contract is gone; their contract columns come
            // back null, which getInt reads as 0. Rows are ordered by start date.
            String query = "SELECT ruse.*, contract.id, contract.title, contract.comment FROM " + tableName + " AS ruse LEFT JOIN contract ON ruse.cid=contract.id WHERE resource_id=? ORDER BY date1";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, resourceId);
            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                T res = getResourceUseFromRs(rs);
                result.add(res);
            }
            rs.close();
            ps.close();
        }
        catch (Exception ex)
        {
            // On error, the rows mapped so far are still returned.
            ex.printStackTrace();
        }
        return result;
    }
    
    public void updateResourceUse(int resourceId, List<T> useList)
    {
        try
        {
            // Every existing row of the resource is removed first, so useList must hold the full
            // set and not just the changes; an empty list leaves the resource with no use rows.
            String query = "DELETE FROM " + tableName + " WHERE resource_id=?";
            PreparedStatement psDel = con.prepareStatement(query);
            psDel.setInt(1, resourceId);
            psDel.executeUpdate();
            psDel.close();
            
            insertResourceUseList(resourceId, useList);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Unlike the other methods here, a failure is rethrown as RuntimeException.
            throw new RuntimeException(ex);
        }
    }
    
    protected abstract void insertResourceUseList(int resourceId, List<T> useList) throws Exception;
    
    /**Если ресурс использовался (есть записи в таблице использования), то возвращается true. Иначе false*/
    public boolean wasResourceUsed(String resourceId)
    {
        boolean result = false;
        try
        {
            String query = "SELECT COUNT(*) FROM " + tableName + " WHERE resource_id IN (" + toIdList(resourceId) +" )"; 
            PreparedStatement ps = con.prepareStatement(query);
            ResultSet rs = ps.executeQuery();
            // A bad id string makes toIdList throw before the query runs; the exception is caught
            // and the result is false.
            result = rs.next() && rs.getInt(1) > 0;
            rs.close();
            ps.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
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

    protected void loadStandartResourceUseFromRs(ResourceUse ruse, ResultSet rs) throws Exception
    {
        // The labels carry the ruse and contract prefixes, so this only fits a result set from
        // getResourceUse's query.
        ruse.setResourceId(rs.getInt("ruse.resource_id"));
        ruse.setDateFrom(rs.getDate("ruse.date1"));
        ruse.setDateTo(rs.getDate("ruse.date2"));
        
        ruse.setContractId(rs.getInt("contract.id"));
        ruse.setContractTitle(rs.getString("contract.title"));
        ruse.setContractComment(rs.getString("contract.comment"));
    }
    protected abstract T getResourceUseFromRs(ResultSet rs);
    protected abstract String getTableName();
    
    public void freeResources(int cid)
    {
        try
        {
            PreparedStatement ps = con.prepareStatement("DELETE FROM " + tableName + " WHERE cid=?");
            ps.setInt(1, cid);
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    public void closeResourceUse(int cid, Date date)
    {
        try
        {
            // Sets the end date on every row of the contract, including rows that are already
            // closed.
            PreparedStatement ps = con.prepareStatement("UPDATE " + tableName + " SET date2=? WHERE cid=?");
            
            ps.setDate(1, TimeUtils.convertDateToSqlDate(date));
            ps.setInt(2, cid);
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
}
