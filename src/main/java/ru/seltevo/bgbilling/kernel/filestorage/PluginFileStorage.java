/*
 * Base for file storages tied to a server plugin, adding a lazily cached lookup of that plugin
 * from the plugin manager to the FileStorage behaviour.
 */
package ru.seltevo.bgbilling.kernel.filestorage;

import java.sql.Connection;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.filestorage.server.FileStorage;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;

public abstract class PluginFileStorage extends FileStorage {

    private BGPluginServer plugin;

    public PluginFileStorage(Connection con) throws BGException
    {
        super(con);
    }

    /**
     * Looks the plugin up on the first call and keeps it; later calls return the cached plugin
     * without using their pluginId argument.
     */
    protected BGPluginServer getPlugin(String pluginId) {
        if (plugin == null)
            plugin = BGPluginManagerServer.getManager().getPlugin(pluginId);
        return plugin;
    }
}
