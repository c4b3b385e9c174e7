/*
 * Shared plugin-manager logic. getPlugins finds plugin.xml resources on the classpath for a fixed
 * list of plugin names. Subclasses load those resources and decide which plugins count through
 * getPluginsMap and getPluginsForInvokeablePoints. getExtensions and getInvokeables walk those
 * plugins and can keep each result per key in two protected caches, which subclasses clear when
 * the enabled set changes. ourInstance holds the singleton that subclasses assign; getManager here
 * returns null until one does.
 */
package ru.seltevo.bgbilling.kernel.plugin.common;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Менеджер плагов
 */
public abstract class BGPluginManagerBase 
{
    private static Logger log = LogManager.getLogger();
    
    /**
     * A single field shared by all subclasses; each subclass's own getManager assigns it.
     */
    protected static BGPluginManagerBase ourInstance = null;

    /**
     * Maps an interface to the listener objects that implement it; only getInvokeables with
     * cacheable true fills it.
     */
    protected Map<Class<?>, Collection<?>> cacheInvokeablePoints = new HashMap<Class<?>, Collection<?>>();
    /**
     * Maps an extension point id to the elements gathered from plugins; only cacheable
     * getExtensions calls fill it.
     */
    protected Map<String, List<BGPlugInElement>> cacheExtensionPoints = new HashMap<String, List<BGPlugInElement>>();
	
	public static BGPluginManagerBase getManager()
    {
        return ourInstance;
    }

    protected final static List<URL> getPlugins( )
            throws BGException
    {
        LinkedList<URL> result = new LinkedList<URL>( );
        URL url;

        try
        {
            // список имен плагинов
            String packagePrefix = "/ru/seltevo/bgbilling/plugins/";
            String[] pluginNames = {
                    "assistant",
                    "bonus",
                    "botmanager",
                    "cashcheck",
                    "cladr",
                    "crm",
                    "dispatch",
                    "documents",
                    "edo",
                    "fias",
                    "fio",
                    "helpdesk",
                    "im",
                    "message4user",
                    "monitoring",
                    "news",
                    "organizer",
                    "packer",
                    "notification",
                    "sbpilot",
                    "shop",
                    "sqleditor",
                    "gar" };

            for (String pluginName : pluginNames) {
                log.info("Check plugin: " + pluginName);
                // The leading slash resolves from the classpath root, for example
                // "/ru/seltevo/bgbilling/plugins/crm/plugin.xml". A null result means the resource
                // is absent, and that name is skipped.
                url = BGPluginManagerBase.class.getResource(packagePrefix + pluginName + "/plugin.xml");

                if (url != null) {
                    log.info("Plugin url: " + url);
                    result.add(url);

                    if (log.isDebugEnabled()) {
                        log.debug("found plugin xml: " + url);
                    }
                }
            }
        }
        catch( Exception ex )
        {
            throw new BGException( "error find and load plugins", ex );
        }
        
        return result;
    }

    /**
     * Возвращает список элементов расширений
     * @param point id точки расширения
     * @param cacheable флаг "кешировать"
     * @return список элементов расширений
     */
    public List<BGPlugInElement> getExtensions( String point, boolean cacheable )
    {
        List<BGPlugInElement> list = null;

        if( cacheable )
        {
            // The cached list is returned as the same mutable object, so a caller that changes it
            // also changes later cached results.
            list = cacheExtensionPoints.get( point );
        }

        // A cached empty list is non-null, so points with no extensions are also answered from the
        // cache.
        if( list == null )
        {
            list = new ArrayList<BGPlugInElement>();

            BGPlugInElement extension;
            // At most one element per plugin, because each plugin keys its extensions by point;
            // order follows the subclass map.
            for( BGPluginBase plugin : getPluginsMap().values( ) )
            {
                extension = plugin.getExtensionMap( ).get( point );
                if( null != extension )
                {
                    list.add( extension );
                }
            }

            if( cacheable )
            {
                cacheExtensionPoints.put( point, list );
            }
        }

        return list;
    }

    public BGPlugInElement getExtension( String id, String point )
    {
        BGPlugInElement bgPlugInElement = null;

        // Returns null when id is not in getPluginsMap or that plugin has no extension for point.
        BGPluginBase plugin = this.getPluginsMap( ).get( id );
        if( plugin != null )
        {
            bgPlugInElement = plugin.getExtensionMap().get(point);
        }

        return bgPlugInElement;
    }

    abstract public Map<String, ? extends BGPluginBase> getPluginsMap( );

    abstract public BGPluginBase getPlugin( String id );

    abstract public <T> Collection<? extends BGPluginBase> getPluginsForInvokeablePoints( Class<T> cls );

    /**
     * Возвращает список объектов, реализующих интерфейс <code>c</code>,
     * из установленных плагинов.
     * @param c интерфейс
     * @param cacheable вернуть кешируемый список
     * @return список объектов, реализующих интерфейс <code>c</code>
     */
    @SuppressWarnings( "unchecked" )
    public <T> Collection<T> getInvokeables( Class<T> c, boolean cacheable )
    {
        Collection<T> ip = null;

        if( cacheable )
        {
            ip = (Collection<T>)cacheInvokeablePoints.get( c );
        }

        if( ip == null )
        {
            ip = new ArrayList<T>();

            // The subclass picks the plugin set for each interface; for example, the client
            // manager includes disabled plugins for its init and destroy points.
            for( BGPluginBase plugin : getPluginsForInvokeablePoints( c ) )
            {
                // Only plugins whose listener declares c directly contribute; a plugin without a
                // listener has an empty set and is skipped.
                if( plugin.getEventPointSet().contains( c ) )
                {
                    try
                    {
                        // The same listener object appears in the list of every interface it
                        // implements.
                        ip.add( c.cast( plugin.getEventObject( ) ) );
                    }
                    catch( Exception e )
                    {
                        throw new RuntimeException( e );
                    }
                }
            }

            if( cacheable )
            {
                // Stays cached until a subclass clears cacheInvokeablePoints, as the client
                // manager does in setPluginsOnServer and disablePlugin.
                cacheInvokeablePoints.put( c, ip );
            }
        }

        return ip;
    }
}
