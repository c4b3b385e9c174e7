/*
 * Client-side plugin manager. init() loads each plugin.xml returned by getPlugins into a static
 * map of all known plugins, and setPluginsOnServer picks the subset that the server reports as
 * enabled. Plugin lookups and extension queries read the enabled map; OnInitClient and
 * OnDestroyClient points reach every loaded plugin. init must run before setPluginsOnServer,
 * enablePlugin or getPluginsForInvokeablePoints, because allPluginsMap is null until then. The
 * manager is a lazily created singleton held in the base-class field.
 */
package ru.seltevo.bgbilling.kernel.plugin.client;

import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.InputSource;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.plugin.client.inpoint.OnDestroyClient;
import ru.seltevo.bgbilling.kernel.plugin.client.inpoint.OnInitClient;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPluginManagerBase;
import ru.seltevo.common.XMLUtils;

public class BGPluginManagerClient
    extends BGPluginManagerBase
{
    private static Logger log = LogManager.getLogger();

    /**
     * Static and filled once by init; null before init runs.
     */
    private static Map<String, BGPluginClient> allPluginsMap;
    /**
     * LinkedHashMap keeps the order the server sent, so extension and invokeable lists follow that
     * order.
     */
    private Map<String, BGPluginClient> enabledPluginsMap = new LinkedHashMap<String, BGPluginClient>( );

    public void setPluginsOnServer( Iterable<String> pluginsOnServer )
    {
        // Synchronizes on the enabled map so that two concurrent calls do not interleave clearing
        // and refilling it.
        synchronized( enabledPluginsMap )
        {
            enabledPluginsMap.clear();
            // Both caches are cleared because their lists were built from the previous enabled
            // set.
            cacheInvokeablePoints.clear();
            cacheExtensionPoints.clear();

            for( String id : pluginsOnServer )
            {
                if( allPluginsMap.containsKey(id) )
                {
                    enablePlugin(id);
                }
                else
                {
                    // An id that the server enables but the client has no descriptor for is
                    // reported on stdout and in a modal dialog. It is then skipped, and the loop
                    // goes on.
                    System.out.println("WARNING: Внимание! Плагин "+id+" включен в сервере, но его jar отсутствует в клиенте!");
                    JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), "WARNING: Внимание! Плагин "+id+" включен в сервере, но его jar отсутствует в клиенте!");
                }
            }
        }
    }

    public void enablePlugin( String id )
    {
        // setPluginsOnServer calls this only for ids already present in allPluginsMap.
        enabledPluginsMap.put( id, allPluginsMap.get(id) );
    }

    public void disablePlugin( String id )
    {
        enabledPluginsMap.remove( id );

        // Only the invokeable-point cache is reset here; cacheExtensionPoints keeps its lists
        // until setPluginsOnServer clears it.
        cacheInvokeablePoints.clear();
    }

    public final static BGPluginManagerClient getManager()
    {
        // Lazy creation without locking. The instance goes into the base-class ourInstance, so
        // BGPluginManagerBase.getManager returns the same object afterwards.
        if( ourInstance == null )
            ourInstance = new BGPluginManagerClient();

        return (BGPluginManagerClient)ourInstance;
    }

    public static void init( )
        throws BGException
    {
        // Loading runs once; later calls do nothing while the map is non-null.
        if( allPluginsMap == null )
        {
            allPluginsMap = new HashMap<String, BGPluginClient>();

            BGPluginClient plugin;

            for( URL url : getPlugins( ) )
            {
                if( log.isDebugEnabled() )
                {
                    log.debug( "plugin: " + url );
                }

                try
                {
                    plugin = new BGPluginClient();

                    InputStream in = url.openStream();
                    if( in != null )
                    {
                        plugin.setDocument( XMLUtils.parseDocument( new InputSource(in) ) );
                    }

                    // Loads the messages bundle "<id>.plugin", for example "crm.plugin" for id
                    // crm. A missing bundle throws MissingResourceException, which aborts the
                    // whole init.
                    ResourceBundle bundle = ResourceBundle.getBundle(plugin.getId()+".plugin");
                    plugin.setResourceBundle( bundle );

                    allPluginsMap.put( plugin.getId(), plugin );

                    if( log.isDebugEnabled() )
                    {
                        log.debug( "plugin " + plugin.getId() + " load" );
                    }
                }
                catch( Exception ex )
                {
                    // Any failure stops init and leaves allPluginsMap non-null but only partly
                    // filled, so a later init call does not retry.
                    throw new BGException( "error plugin "+url.toString()+" load", ex );
                }
            }
        }
    }

    @Override
    public <T> Collection<BGPluginClient> getPluginsForInvokeablePoints( Class<T> cls )
    {
        // Init and destroy points go to every loaded plugin, whether or not the server enabled it.
        if( cls == OnInitClient.class || cls == OnDestroyClient.class )
        {
            return allPluginsMap.values();
        }
        return enabledPluginsMap.values();
    }

    @Override
    public BGPluginClient getPlugin( String id )
    {
        // Returns null for a plugin that is loaded but not enabled.
        return enabledPluginsMap.get( id );
    }

    @Override
    public Map<String, BGPluginClient> getPluginsMap()
    {
        return enabledPluginsMap;
    }

}
