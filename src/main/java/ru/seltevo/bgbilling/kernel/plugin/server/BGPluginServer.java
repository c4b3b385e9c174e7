/*
 * Server-side plugin record that the manager fills from the installed_modules row: installed id,
 * server pack path and parsed config.
 */
package ru.seltevo.bgbilling.kernel.plugin.server;

import ru.seltevo.bgbilling.kernel.plugin.common.BGPluginBase;
import ru.seltevo.common.Preferences;

public class BGPluginServer
    extends BGPluginBase
{
    /**
     * Stays empty when the plugin has no config row.
     */
    protected Preferences setup = new Preferences();

    /**
     * Путь к серверной части плагина
     */
    private String packServer = null;

    /**
     * Идентификатор данного экзепляра плагина
     */
    private int pluginUID = 0;

    @Override
    protected String getEventClassName()
    {
        // For id a.b this yields a.b.server.PluginServerListener.
        return id + ".server.PluginServerListener";
    }

    public String getPackServer()
    {
        return packServer;
    }

    public void setPackServer(String packServer)
    {
        this.packServer = packServer;
    }

    public Preferences getSetup()
    {
        return setup;
    }

    public void setSetup(Preferences setup)
    {
        this.setup = setup;
    }

    public int getPluginUID()
    {
        return pluginUID;
    }

    public void setPluginUID(int pluginUID)
    {
        this.pluginUID = pluginUID;
    }
}
