/*
 * A mutable holder with no logic. Id, name, title, the enabled flag and the config text are stored
 * and returned as set, and nothing checks or links them.
 */
package ru.seltevo.bgbilling.kernel.admin.plugincfg.common;

/**
 * An installed plugin (a row of installed_modules of type plugin) with its text config from plugin_config.
 */
public class PluginItem
{
    private int id;
    private String title;
    private String name;
    private boolean enabled;
    /**
     * The whole config as one unparsed text.
     */
    private String config;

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

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

    public String getConfig()
    {
        return config;
    }

    public void setConfig( String config )
    {
        this.config = config;
    }
}
