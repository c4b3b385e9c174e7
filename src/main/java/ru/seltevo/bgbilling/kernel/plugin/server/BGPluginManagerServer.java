/*
 * Loads and holds the server-side plugin set. Init reads enabled plugin rows from
 * installed_modules, parses each descriptor URL from getPlugins, and keeps those whose id matches
 * a row, indexing them by id and by installed id. The static listener reruns init on the singleton
 * whenever a PluginConfigModifiedEvent arrives. Each init calls OnDestroyServer on the old set,
 * rebuilds the maps and inherited caches, applies plugins.order, then calls OnInitServer on the
 * new set.
 */
package ru.seltevo.bgbilling.kernel.plugin.server;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.InputSource;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPluginManagerBase;
import ru.seltevo.bgbilling.kernel.plugin.server.event.PluginConfigModifiedEvent;
import ru.seltevo.bgbilling.kernel.plugin.server.inpoint.OnDestroyServer;
import ru.seltevo.bgbilling.kernel.plugin.server.inpoint.OnInitServer;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Хрнанилище плагинов для сервера
 */
public class BGPluginManagerServer
    extends BGPluginManagerBase
{
    private static Logger log = LogManager.getLogger();

    /**
     * Plugins keyed by descriptor id; its insertion order is the order callers of
     * getPluginsForInvokeablePoints see.
     */
    private Map<String, BGPluginServer> pluginsMap = new LinkedHashMap<>();
    /**
     * Same plugins keyed by installed_modules.id; unordered.
     */
    private Map<Integer, BGPluginServer> pluginsUIDMap = new HashMap<>();

    /**
     * Runs once at class load; if registration fails it is only logged, and config changes then
     * trigger no reload.
     */
    static
    {
        try
        {
            EventProcessor.getInstance().addListener(
                new EventListener<PluginConfigModifiedEvent>()
                {
                    @Override
                    public void notify(PluginConfigModifiedEvent e, EventListenerContext ctx) throws BGException
                    {
                        getManager().init(ctx.getConnection(), ctx.getApplicationName());
                    }
                }
                                                    , PluginConfigModifiedEvent.class);
        }
        catch (BGException e)
        {
            log.error("error add PluginConfigModifiedEvent listener", e);
        }
    }

    /**
     * Rebuilds the whole plugin set; con must be open. A descriptor that fails to parse, has no
     * resource bundle or has a non-numeric installed id aborts the call with BGException after the
     * maps were cleared.
     */
    public void init(Connection con, String applicationName)
        throws BGException
    {
        log.info("Plugins init...");
        // вызов события onDestroy
        for (OnDestroyServer p : getManager().getInvokeables(OnDestroyServer.class, false))
            p.onDestroyServer(applicationName);

        // Must follow the OnDestroyServer loop, which still needs the old plugins, so that
        // disabled plugins do not survive a reload.
        pluginsMap.clear();
        pluginsUIDMap.clear();
        cacheInvokeablePoints.clear();
        cacheExtensionPoints.clear();

        // Installed name to {installed id, server pack path, config text}; the LEFT JOIN leaves
        // config null without a plugin_config row, and a repeated name keeps the last row.
        Map<String, String[]> pluginsDataMap = new HashMap<>();

        String query = "SELECT name, id, pack_server, plugin_config.config "
                       + "FROM installed_modules LEFT JOIN plugin_config ON plugin_config.pid=installed_modules.id "
                       + "WHERE type='plugin' AND enabled=1";

        try (PreparedStatement ps = con.prepareStatement(query);)
        {
            try (ResultSet rs = ps.executeQuery();)
            {
                while (rs.next())
                {
                    String[] data = new String[3];
                    data[0] = rs.getString(2); //id инсталированного плагина
                    data[1] = rs.getString(3); //путь к серверной части плагина
                    data[2] = rs.getString(4); //настройки плагина

                    pluginsDataMap.put(rs.getString(1), data);
                }
            }
        }
        catch (Exception e)
        {
            throw new BGException("error plugin load", e);
        }

        Map<String, BGPluginServer> pluginsMapTemp = new HashMap<>();
        // Every descriptor is parsed, but one whose id matches no enabled installed name is
        // silently dropped.
        for (URL pluginUrl : getPlugins())
        {
            try
            {
                if (log.isDebugEnabled())
                {
                    log.debug("pluginUrl = " + pluginUrl);
                }
                BGPluginServer plugin = new BGPluginServer();

                InputStream inputStream = pluginUrl.openStream();
                if (inputStream != null)
                {
                    plugin.setDocument(XMLUtils.parseDocument(new InputSource(inputStream)));
                    if (log.isDebugEnabled())
                    {
                        log.debug("plugin.getId() = " + plugin.getId());
                    }
                }
                // The bundle base name is the id plus ".plugin", so id a.b needs bundle
                // a.b.plugin; if it is missing, init aborts.
                plugin.setResourceBundle(ResourceBundle.getBundle(plugin.getId() + ".plugin"));
                if (pluginsDataMap.containsKey(plugin.getId()))
                {
                    String[] data = pluginsDataMap.get(plugin.getId());
                    if (log.isDebugEnabled())
                    {
                        log.debug("data = " + data);
                    }
                    plugin.setPluginUID(Integer.parseInt(data[0]));
                    plugin.setPackServer(data[1]);
                    // Without config the plugin keeps its empty default Preferences.
                    if (data[2] != null)
                        plugin.setSetup(new Preferences(data[2], "\r\n"));

                    pluginsMapTemp.put(plugin.getId(), plugin);

                    pluginsUIDMap.put(plugin.getPluginUID(), plugin);

                    if (log.isDebugEnabled())
                    {
                        log.debug("plugin " + plugin.getId() + " load");
                    }
                }
            }
            catch (Exception ex)
            {
                throw new BGException("error plugin " + pluginUrl.toString() + " load", ex);
            }
        }

        // переносим плагины в нужной порядке
        try
        {
            // Comma-separated short names, e.g. "a, b" moves "ru.seltevo.bgbilling.plugins.a" then
            // "...b" to the front; unknown or disabled names are ignored.
            String pluginsOrderConf = Setup.getSetup().get("plugins.order");
            if (Utils.notBlankString(pluginsOrderConf))
            {
                // плагины которые перемещаем в начало
                String[] plugins = pluginsOrderConf.split(",");
                // With loaded ...a, ...b, ...c and setting "c, a", c then a go into pluginsMap and
                // putAll appends b. A name listed twice is moved only once, because it was
                // removed.
                for (String plugin : plugins)
                {
                    String pluginId = "ru.seltevo.bgbilling.plugins." + plugin.trim();
                    BGPluginServer pluginServer = pluginsMapTemp.get(pluginId);
                    if (pluginServer != null)
                    {
                        pluginsMapTemp.remove(pluginId);
                        pluginsMap.put(pluginId, pluginServer);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Errors here are only printed; the putAll below still adds every plugin not yet
            // moved.
            e.printStackTrace();
        }
        // добавляем оставшиеся плагины
        pluginsMap.putAll(pluginsMapTemp);
        pluginsMapTemp.clear();

        // Runs only after pluginsMap is complete, so init hooks see the full ordered set.
        for (OnInitServer p : getManager().getInvokeables(OnInitServer.class, false))
            p.onInitServer(applicationName);
    }

    /**
     * Creates the instance in the inherited ourInstance field on first call and returns that
     * object afterwards.
     */
    public static final BGPluginManagerServer getManager()
    {
        if (ourInstance == null)
            ourInstance = new BGPluginManagerServer();

        return (BGPluginManagerServer) ourInstance;
    }

    @Override
    public BGPluginServer getPlugin(String id)
    {
        return pluginsMap.get(id);
    }

    /**
     * Returns null for an unknown installed id; optPluginByUID wraps the same lookup in an
     * Optional.
     */
    public BGPluginServer getPluginByUID(int uid)
    {
        return pluginsUIDMap.get(uid);
    }

    public Optional<BGPluginServer> optPluginByUID(int uid)
    {
        return Optional.ofNullable(pluginsUIDMap.get(uid));
    }

    @Override
    public Map<String, BGPluginServer> getPluginsMap()
    {
        // Returns the internal map itself, so the next init clears and refills what callers hold.
        return pluginsMap;
    }

    @Override
    public <T> Collection<BGPluginServer> getPluginsForInvokeablePoints(Class<T> point)
    {
        // The point type is ignored: every loaded plugin is offered, in pluginsMap order.
        return pluginsMap.values();
    }
}
