/*
 * Carries a move from one contract to another, with close and open dates, and collects id mappings
 * as listeners work. addToEntityMap records which old entity id became which new one per module
 * id, and getNewEntityId reads those mappings back. relinkEntry rewrites rows of a given table on
 * the target contract from an old entity id to a new one.
 */
package ru.seltevo.bgbilling.kernel.event.events.system;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.common.TimeUtils;

public class ContractWrapEvent
    extends LocalEvent
{
    private int toContractId;

    private Date dateClose;

    private Date dateOpen;

    private boolean check;

    private String error;

    /**
     * Created empty and handed out by getObjectMap for callers to fill; nothing in this class
     * writes to it.
     */
    private Map<Integer, Integer> objectMap = new HashMap<Integer, Integer>();

    /**
     * Keyed by module id, then by old entity id to new entity id.
     */
    private Map<Integer, Map<Integer, Integer>> moduleEntityMap = new HashMap<Integer, Map<Integer, Integer>>();

    public ContractWrapEvent(int uid, int cid, int cidTo, Date dateClose, Date dateOpen, boolean check)
    {
        super(0, cid, uid);
        
        this.toContractId = cidTo;
        this.dateClose = dateClose;
        this.dateOpen = dateOpen;
        this.check = check;
    }

    @Override
    public String getError()
    {
        return error;
    }

    @Override
    public void setError(String error)
    {
        this.error = error;
    }

    public Date getDateOpen()
    {
        return dateOpen;
    }

    public boolean isCheck()
    {
        return check;
    }

    public Date getDateClose()
    {
        return dateClose;
    }

    public void setDateClose(Date dateClose)
    {
        this.dateClose = dateClose;
    }

    public int getToContractId()
    {
        return toContractId;
    }

    public Map<Integer, Integer> getObjectMap()
    {
        return objectMap;
    }

    /**
     * The inner map is created on first use for a module; adding the same old id again replaces
     * its earlier new id.
     */
    public void addToEntityMap(int mid, int oldEntityId, int newEntityId)
    {
        Map<Integer, Integer> moduleMap = moduleEntityMap.get(mid);
        if(moduleMap == null)
        {
            moduleMap = new HashMap<Integer, Integer>();
            moduleEntityMap.put(mid, moduleMap);
        }
        moduleMap.put(oldEntityId, newEntityId);
    }

    public int getNewEntityId(int mid, int oldEntityId)
    {
        Integer result = null;

        Map<Integer, Integer> moduleMap = moduleEntityMap.get(mid);
        if(moduleMap != null)
        {
            result = moduleMap.get(oldEntityId);
        }

        // Returns 0 both for an unknown module and for an unknown old id; for example,
        // getNewEntityId(5, 10) with nothing added for module 5 gives 0.
        return result == null ? 0 : result;
    }

    public boolean checkNeedWrap(Date date)
    {
        // A null date always means the wrap is needed; otherwise the answer is whatever
        // TimeUtils.dateBefore(dateClose, date) returns.
        return date == null || TimeUtils.dateBefore(dateClose, date);
    }

    public void relinkEntry(Connection con, String tableName, int mid, int oldEid, int newEid)
        throws SQLException
    {
        // Only the table name is joined into the SQL text, and the ids are bound as parameters;
        // the table needs cid, emid and eid columns, and only rows of toContractId are touched.
        final String query = "UPDATE "+tableName+" SET eid=? WHERE cid=? AND emid=? AND eid=?";
        try( PreparedStatement psUpdate = con.prepareStatement(query) )
        {
            psUpdate.setInt(1, newEid);
            psUpdate.setInt(2, toContractId);
            psUpdate.setInt(3, mid);
            psUpdate.setInt(4, oldEid);
            // The updated row count is ignored and nothing is committed here; try-with-resources
            // closes the statement.
            psUpdate.executeUpdate();
        }
    }

    public Map<Integer, Map<Integer, Integer>> getModuleEntityMap() {
        return moduleEntityMap;
    }
}
