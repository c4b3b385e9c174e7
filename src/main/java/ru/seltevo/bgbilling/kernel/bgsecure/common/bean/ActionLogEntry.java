/*
 * Carries one action currently running on the server: the action, its query, the user and module
 * ids, the module title and a date-time, with the id taken from Id. Only plain getters and setters
 * are present, with no checks on the values.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import java.util.Date;

import ru.seltevo.common.model.Id;

/**
 * An XML action running now (table server_current_actions).
 */
public class ActionLogEntry
    extends Id
{
    private String action;
    private String query;
    private int userId;
    private int moduleId;
    private String moduleTitle;
    /**
     * setDatetime keeps the given Date object itself, so later changes to that object show through
     * getDatetime.
     */
    private Date datetime;

    public String getAction()
    {
        return action;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public String getQuery()
    {
        return query;
    }

    public void setQuery(String query)
    {
        this.query = query;
    }

    public int getUserId()
    {
        return userId;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public int getModuleId()
    {
        return moduleId;
    }

    public void setModuleId(int moduleId)
    {
        this.moduleId = moduleId;
    }

    public String getModuleTitle()
    {
        return moduleTitle;
    }

    public void setModuleTitle(String moduleTitle)
    {
        this.moduleTitle = moduleTitle;
    }

    public Date getDatetime()
    {
        return datetime;
    }

    public void setDatetime(Date datetime)
    {
        this.datetime = datetime;
    }
}
