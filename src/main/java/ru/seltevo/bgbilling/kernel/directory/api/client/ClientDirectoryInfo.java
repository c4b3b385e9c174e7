/*
 * Keeps, for each directory bean class, the reflective handles to the server service methods named
 * after the bean, plus a cached copy of the directory for each module. getInstance keeps one
 * instance per class in a concurrent map. The constructor derives a bean prefix from the class's
 * simple name and looks up the Get, Get-by-title, List, Update and Delete methods on the service
 * class named in the DirectoryItem annotation, leaving any that are missing as null. newService
 * hands those methods to a ClientDirectoryService bound to a port, and getCache returns the
 * module's CachedDirectory, replacing it when the server version differs or its soft reference has
 * been cleared.
 */
package ru.seltevo.bgbilling.kernel.directory.api.client;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.ws.common.WSLinkedClient;
import ru.seltevo.bgbilling.kernel.directory.api.common.CachedDirectory;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.directory.api.common.service.DirectoryService;
import ru.seltevo.common.model.Id;

/**
 *
 * Информация по классу справочника.
 *
 */

class ClientDirectoryInfo<K extends Id>
{
    final Class<K> clazz;
    /**
     * This is the service interface named by the annotation; newService requests ports for it.
     */
    final Class<?> serviceClass;

    /**
     * Holds one info object per bean class, shared by all callers; the shown code only adds
     * entries and never removes them.
     */
    private static final ConcurrentMap<Class<?>, ClientDirectoryInfo<?>> DIRECTORY_INFO_MAP =
            new ConcurrentHashMap<Class<?>, ClientDirectoryInfo<?>>();

    @SuppressWarnings("unchecked")
    public static <K extends Id> ClientDirectoryInfo<K> getInstance( Class<K> clazz ) throws BGException
    {
        // Two threads may both build an instance, but putIfAbsent keeps the first one stored and
        // returns it to the other thread, so every caller ends up with the same object. If
        // construction throws, nothing is stored.
        ClientDirectoryInfo<K> result = (ClientDirectoryInfo<K>)DIRECTORY_INFO_MAP.get( clazz );
        if( result == null )
        {
            ClientDirectoryInfo<K> newResult = new ClientDirectoryInfo<K>( clazz );
            result = (ClientDirectoryInfo<K>)DIRECTORY_INFO_MAP.putIfAbsent( clazz, newResult );
            if( result == null )
            {
                result = newResult;
            }
        }
        return result;
    }

    private final Method methodGet;
    private final Method methodGetByTitle;
    private final Method methodList;
    private final Object[] methodListArgs;
    private final Method methodUpdate;
    private final Method methodDelete;

    /**
     * A shared empty argument array used when the list method takes no parameters.
     */
    private static final Object[] nilArgs = new Object[0];

    private ClientDirectoryInfo( Class<K> clazz ) throws BGException
    {
        this.clazz = clazz;

        DirectoryItem directoryItem = clazz.getAnnotation( DirectoryItem.class);
        if( directoryItem == null )
        {
            // A bean class without DirectoryItem is rejected; the factory rewraps this as
            // BGException.
            throw new IllegalArgumentException( "Annotation DirectoryItem not found in bean!" );
        }

        this.serviceClass = directoryItem.serviceClass();
        // Object.class is treated as "no service class set" and rejected.
        if( serviceClass == Object.class )
        {
            throw new IllegalArgumentException( "Service class is undefined!" );
        }

        // The prefix length is cut from the front of the simple name and the first letter is
        // lowercased. With prefix "X", the class "XTariff" gives "tariff", so the methods searched
        // for are tariffGet, tariffList, tariffUpdate and tariffDelete.
        String deletePrefix = directoryItem.deletePrefix();
        String bean = clazz.getSimpleName();
        bean = bean.substring( deletePrefix.length() );
        bean = bean.substring( 0, 1).toLowerCase() + bean.substring( 1 );

        Method methodGet = null;

        Method methodGetByTitle = null;
        Method methodList = null;
        Object[] methodListArgs = nilArgs;
        Method methodUpdate = null;
        Method methodDelete = null;

        try
        {
            // A missing method just leaves methodGet null, so get(int) later throws
            // UnsupportedOperationException; any other reflection error is printed and also leaves
            // it null.
            methodGet = serviceClass.getMethod( bean+"Get", int.class);
        }
        catch( NoSuchMethodException e )
        {
            // empty
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        try
        {
            // The same Get name overloaded with a String parameter serves lookup by title.
            methodGetByTitle = serviceClass.getMethod( bean+"Get", String.class);
        }
        catch( NoSuchMethodException e )
        {
            // empty
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        try
        {
            String methodName = bean+"List";

            try
            {
                // A no-argument List method is tried first. If there is none, the last public
                // method with that name wins, and then the superclass's public methods are
                // searched.
                methodList = serviceClass.getMethod( methodName);
            }
            catch( NoSuchMethodException e )
            {
                // ищем метод с параметрами по имени

                for( Method m : serviceClass.getMethods() )
                {
                    if( methodName.equals( m.getName()) )
                    {
                        methodList = m;
                    }
                }

                if( methodList == null )
                {
                    for( Method m : serviceClass.getSuperclass().getMethods() )
                    {
                        if( methodName.equals( m.getName()) )
                        {
                            methodList = m;
                        }
                    }
                }

                if( methodList == null )
                {
                    // Rethrowing the original NoSuchMethodException reaches the outer catch, which
                    // leaves methodList null and the arguments empty.
                    throw e;
                }
            }

            Class<?>[] parameterTypes = methodList.getParameterTypes();
            // Default arguments are built once: zero for int, long, float and double, false for
            // boolean, and null for every other type. For example, tariffList(int, String) will
            // always be called with (0, null).
            if( parameterTypes.length > 0 )
            {
                methodListArgs = new Object[parameterTypes.length];

                for( int i = 0; i < parameterTypes.length; i++ )
                {
                    Class<?> parameterType = parameterTypes[i];

                    if( int.class.equals( parameterType ) )
                    {
                        methodListArgs[i] = Integer.valueOf( 0);
                    }
                    else if( long.class.equals( parameterType ) )
                    {
                        methodListArgs[i] = Long.valueOf( 0l);
                    }
                    else if( float.class.equals( parameterType ) )
                    {
                        methodListArgs[i] = Float.valueOf( 0);
                    }
                    else if( double.class.equals( parameterType ) )
                    {
                        methodListArgs[i] = Double.valueOf( 0);
                    }
                    else if( boolean.class.equals( parameterType ) )
                    {
                        methodListArgs[i] = Boolean.FALSE;
                    }
                    else
                    {
                        methodListArgs[i] = null;
                    }
                }
            }
        }
        catch( NoSuchMethodException e )
        {
            // empty
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        try
        {
            methodUpdate = serviceClass.getMethod( bean+"Update", clazz);
        }
        catch( NoSuchMethodException e )
        {
            // empty
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        try
        {
            methodDelete = serviceClass.getMethod( bean+"Delete", int.class);
        }
        catch( NoSuchMethodException e )
        {
            // empty
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        // The lookups are collected in locals and assigned here, because final fields must be set
        // exactly once whether or not each lookup succeeded.
        this.methodGet = methodGet;

        this.methodGetByTitle = methodGetByTitle;
        this.methodList = methodList;
        this.methodListArgs = methodListArgs;
        this.methodUpdate = methodUpdate;
        this.methodDelete = methodDelete;
    }

    /**
     * Карта используемых представлений справочника. Каждый справочник можно использовать в рамках какого-либо модуля,
     * поэтому имеет смысл держать отдельную копию справочника для каждого используемого модуля.
     */
    private final ConcurrentMap<Integer, SoftReference<? extends CachedDirectory<?>>> cache =
            new ConcurrentHashMap<Integer, SoftReference<? extends CachedDirectory<?>>>();

    /**
     * Removes the module's entry so the next getCache builds a fresh, empty cache; views that
     * already hold the old CachedDirectory keep using it.
     */
    public void clearCache( int moduleId )
    {
        cache.remove( moduleId );
    }

    @SuppressWarnings("unchecked")
    public CachedDirectory<K> getCache( final WSLinkedClient context, final Integer moduleId )
            throws BGException
    {
        // получим с сервера текущую версию справочника
        long version = context.getPort( DirectoryService.class, 0).getVersion( clazz, moduleId );
        // Locking this instance makes the read-and-replace of one module's entry atomic for this
        // bean class; other bean classes use their own locks.
        synchronized( this )
        {
            SoftReference<? extends CachedDirectory<K>> cacheRef = (SoftReference<? extends CachedDirectory<K>>)(SoftReference<?>)this.cache.get( moduleId );
            CachedDirectory<K> cache = cacheRef != null ? cacheRef.get() : null;
            // A new empty cache replaces the entry when there is none, when the soft reference has
            // been cleared, or when the versions differ; a stored version of 4 against a server
            // version of 5 causes a replacement.
            if( cache == null || cache.getVersion() != version )
            {
                // A SoftReference lets the JVM reclaim a cached directory under memory pressure,
                // which the null check above then handles.
                this.cache.put( moduleId, new SoftReference( cache = new CachedDirectory<>( new AtomicLong( version )) ));
            }
            return cache;
        }
    }

    @SuppressWarnings("unchecked")
    public long getCacheVersion( int moduleId )
    {
        // This read takes no lock and reports 0 when there is no cache or it has been reclaimed.
        SoftReference<? extends CachedDirectory<K>> cacheRef = (SoftReference<? extends CachedDirectory<K>>)(SoftReference<?>)cache.get( moduleId );
        CachedDirectory<K> cache = cacheRef != null ? cacheRef.get() : null;
        return cache == null ? 0 : cache.getVersion();
    }

    /**
     * Each call requests a port for the module and pairs it with the resolved methods; any method
     * left null makes that operation throw UnsupportedOperationException.
     */
    public Directory<K> newService( WSLinkedClient context, int moduleId )
    {
        Object port = context.getPort( serviceClass, moduleId );
        return new ClientDirectoryService<K>( port, methodGet, methodGetByTitle, methodList, methodListArgs, methodUpdate, methodDelete );
    }
}
