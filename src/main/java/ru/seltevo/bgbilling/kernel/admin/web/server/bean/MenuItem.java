/*
 * A mutable holder with no logic for one declared menu entry. Every field is stored and returned
 * as given, with no checks and no defaults beyond Java's zero and null.
 */
package ru.seltevo.bgbilling.kernel.admin.web.server.bean;

/**
 * An item of the web cabinet menu as a module or plugin declares it (its WebMenu extension).
 */
public class MenuItem
{
    /**
     * The entry's own id, separate from moduleId.
     */
    private int id;
    private String title;
    /**
     * The module is held twice, by name here and by number in moduleId. The two are set separately
     * and are not checked against each other.
     */
    private String module;
    private int moduleId;
    private String action;
    private String icon;
    private String cssClass;
    private String description;
    /**
     * Held as a string rather than a flag; what it means is left to the code that reads it.
     */
    private String defaultMenu;

    public int getId()
    {
        return id;
    }

    public void setId( int id )
    {
        this.id = id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public String getModule()
    {
        return module;
    }

    public void setModule( String module )
    {
        this.module = module;
    }

    public int getModuleId()
    {
        return moduleId;
    }

    public void setModuleId( int moduleId )
    {
        this.moduleId = moduleId;
    }

    public String getAction()
    {
        return action;
    }

    public void setAction( String action )
    {
        this.action = action;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon( String icon )
    {
        this.icon = icon;
    }

    public String getCssClass()
    {
        return cssClass;
    }

    public void setCssClass( String cssClass )
    {
        this.cssClass = cssClass;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    public String getDefaultMenu()
    {
        return defaultMenu;
    }

    public void setDefaultMenu( String defaultMenu )
    {
        this.defaultMenu = defaultMenu;
    }
}
