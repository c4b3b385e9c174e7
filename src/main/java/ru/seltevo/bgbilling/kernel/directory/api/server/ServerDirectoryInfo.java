/*
 * Keeps one record per directory item class, each holding a reflective factory for the class's
 * modification events, a reflective factory for its DAO, and per-module version counters with
 * softly referenced caches. getInstance creates the record once per class and registers it, on a
 * background thread, as a listener for the class's event type. When such an event arrives, notify
 * bumps that module's version and drops its cache. Views take caches through getCache, and
 * ServerDirectoryFactory reads versions through getCacheVersion.
 */
package ru.seltevo.bgbilling.kernel.directory.api.server;

import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.CachedDirectory;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.SystemEventListener;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.model.Id;

final class ServerDirectoryInfo<K extends Id>
    implements SystemEventListener<Event>
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Holds one record per item class; entries are never removed.
     */
    private static final ConcurrentMap<Class<?>, ServerDirectoryInfo<?>> DIRECTORY_INFO_MAP = new ConcurrentHashMap<Class<?>, ServerDirectoryInfo<?>>();

    /**
     * Supplies the random start value for each new module version counter.
     */
    private static final Random RANDOM = new Random();

    final Class<K> clazz;

    /**
     * Read from the DirectoryItem annotation on clazz; it is also the event type this record
     * listens for.
     */
    final Class<? extends DirectoryItemModifiedEvent<?>> eventClass;
    private final EventFactory eventFactory;

    private final DaoFactory daoFactory;

    public static <K extends Id> ServerDirectoryInfo<K> getInstance( Class<K> clazz )
        throws BGException
    {
        @SuppressWarnings("unchecked")
        ServerDirectoryInfo<K> result = (ServerDirectoryInfo<K>)DIRECTORY_INFO_MAP.get( clazz );
        // Two threads may both build a record; putIfAbsent keeps the first stored one, and only
        // the thread whose record was stored starts listener registration, so each class is
        // registered once. A constructor exception escapes before anything is stored.
        if( result == null )
        {
            ServerDirectoryInfo<K> newResult = new ServerDirectoryInfo<K>( clazz );
            @SuppressWarnings("unchecked")
            ServerDirectoryInfo<K> putResult = (ServerDirectoryInfo<K>)DIRECTORY_INFO_MAP.putIfAbsent( clazz, newResult );
            result = putResult;
            if( result == null )
            {
                result = newResult;

                final ServerDirectoryInfo<K> resultCopie = result;
                // Registration runs on a separate thread, so getInstance returns before the
                // listener is attached; events in that window reach no record, and a registration
                // failure is only logged.
                new Thread( "ServerDirectoryInfo-init" )
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            EventProcessor.getInstance().addListener( resultCopie, resultCopie.eventClass );
                        }
                        catch( BGException e )
                        {
                            logger.error( e.getMessage(), e );
                        }
                    }
                }.start();
            }
        }
        return result;
    }

    /**
     * Adapts the two supported event constructor shapes to one call taking module id, user id and
     * both items.
     */
    abstract class EventFactory
    {
        protected final Constructor<? extends DirectoryItemModifiedEvent<?>> constructor;

        public EventFactory( Constructor<? extends DirectoryItemModifiedEvent<?>> constructor )
        {
            this.constructor = constructor;
        }

        public abstract DirectoryItemModifiedEvent<?> newInstance( final int moduleId, final int userId, final K oldItem, final K newItem )
            throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException;
    }

    /**
     * Adapts the two supported DAO constructor shapes to one call taking a connection and a module
     * id.
     */
    abstract class DaoFactory
    {
        protected final Constructor<? extends Directory<K>> constructor;

        public DaoFactory( Constructor<? extends Directory<K>> constructor )
        {
            this.constructor = constructor;
        }

        public abstract Directory<K> newInstance( Connection con, final int moduleId )
            throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException;
    }

    @SuppressWarnings("unchecked")
    private ServerDirectoryInfo( Class<K> clazz )
        throws BGException
    {
        this.clazz = clazz;

        DirectoryItem directoryItem = clazz.getAnnotation( DirectoryItem.class );
        // A missing annotation throws the unchecked IllegalArgumentException, which leaves
        // getInstance as is rather than as BGException.
        if( directoryItem == null )
        {
            throw new IllegalArgumentException( "Annotation DirectoryItem not found in " + clazz + "!" );
        }

        this.eventClass = (Class<? extends DirectoryItemModifiedEvent<?>>)directoryItem.eventClass();
        // For NO_EVENT classes neither factory is built, so the DAO lookup below is skipped as
        // well.
        if( eventClass == DirectoryItem.NO_EVENT.class )
        {
            this.eventFactory = null;
            this.daoFactory = null;
        }
        else
        {
            EventFactory eventFactory = null;
            try
            {
                // The first choice is a constructor taking module id, user id, old item and new
                // item. getConstructor matches parameter types exactly, so the item parameters
                // must be declared as clazz itself.
                final Constructor<? extends DirectoryItemModifiedEvent<?>> eventConstructor = eventClass.getConstructor( int.class, int.class, clazz, clazz );
                eventFactory = new EventFactory( eventConstructor )
                {
                    @Override
                    public DirectoryItemModifiedEvent<?> newInstance( final int moduleId, final int userId, final K oldItem, final K newItem )
                        throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException
                    {
                        return constructor.newInstance( new Object[] {moduleId, userId, oldItem, newItem} );
                    }
                };
            }
            catch( Exception ex )
            {
                try
                {
                    // The fallback is a constructor taking user id, old item and new item, and the
                    // module id is dropped.
                    final Constructor<? extends DirectoryItemModifiedEvent<?>> eventConstructor = eventClass.getConstructor( int.class, clazz, clazz );
                    eventFactory = new ServerDirectoryInfo<K>.EventFactory( eventConstructor )
                    {
                        @Override
                        public DirectoryItemModifiedEvent<?> newInstance( final int moduleId, final int userId, final K oldItem, final K newItem )
                            throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException
                        {
                            // With assertions enabled, this shape used with a nonzero moduleId
                            // throws AssertionError, an Error that newModifiedEvent does not
                            // catch.
                            assert moduleId == 0;
                            return constructor.newInstance( new Object[] {userId, oldItem, newItem} );
                        }
                    };
                }
                catch( Exception ex2 )
                {
                    // The cause attached is the exception from the first lookup, not the
                    // fallback's.
                    throw new BGException( "Event constructor not found!", ex );
                }
            }
            this.eventFactory = eventFactory;

            try
            {
                String name = clazz.getName();
                int index = name.lastIndexOf( ".common." );
                // The DAO class name comes from the item class name by replacing its last
                // ".common." (8 characters, hence index + 8) with ".server.". For
                // a.b.common.x.Item this gives a.b.server.x.Item. A name without ".common." gives
                // index -1, so substring throws and the exception is wrapped in BGException below.
                name = name.substring( 0, index ) + ".server." + name.substring( index + 8 );

                Class<? extends Directory<K>> managerClass;

                try
                {
                    // A class named with the Manager suffix is preferred, and the Dao suffix is
                    // tried only when it is not found. asSubclass throws ClassCastException if the
                    // found class does not implement Directory.
                    managerClass = Class.forName( name + "Manager" ).asSubclass( Directory.class );
                }
                catch( ClassNotFoundException e )
                {
                    managerClass = Class.forName( name + "Dao" ).asSubclass( Directory.class );
                }

                DaoFactory daoFactory = null;
                try
                {
                    // A constructor taking a connection and an int is preferred. Otherwise a
                    // connection-only constructor is used and moduleId is ignored.
                    final Constructor<? extends Directory<K>> daoConstructor = managerClass.getConstructor( Connection.class, int.class );
                    daoFactory = new DaoFactory( daoConstructor )
                    {
                        @Override
                        public Directory<K> newInstance( Connection con, final int moduleId )
                            throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException
                        {
                            return constructor.newInstance( new Object[] {con, moduleId} );
                        }
                    };
                }
                catch( NoSuchMethodException e )
                {
                    final Constructor<? extends Directory<K>> daoConstructor = managerClass.getConstructor( Connection.class );
                    daoFactory = new DaoFactory( daoConstructor )
                    {
                        @Override
                        public Directory<K> newInstance( Connection con, final int moduleId )
                            throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException
                        {
                            return constructor.newInstance( new Object[] {con} );
                        }
                    };
                }

                this.daoFactory = daoFactory;
            }
            catch( Exception e )
            {
                throw new BGException( e );
            }
        }
    }

    public DirectoryItemModifiedEvent<?> newModifiedEvent( final int moduleId, final int userId, final K oldItem, final K newItem )
        throws BGException
    {
        try
        {
            // Reflection failures, including an exception thrown inside the event constructor, are
            // wrapped in BGException.
            return eventFactory.newInstance( moduleId, userId, oldItem, newItem );
        }
        catch( Exception e )
        {
            throw new BGException( e );
        }
    }

    public Directory<K> newDao( Connection con, final int moduleId )
        throws BGException
    {
        try
        {
            // Reflection failures, including one thrown by the DAO constructor, are wrapped in
            // BGException.
            return daoFactory.newInstance( con, moduleId );
        }
        catch( Exception e )
        {
            throw new BGException( e );
        }
    }

    @Override
    public void notify( Event e, EventListenerContext ctx )
        throws BGException
    {
        // Called for events of eventClass; the event's module id selects whose cache is dropped.
        clearCache( e.getModuleId() );
    }

    /**
     * Per-module state: a version counter starting at a random value from 0 to 99999 and a cache
     * slot.
     */
    class ModuleInfo
    {
        final AtomicLong version = new AtomicLong( RANDOM.nextInt( 100000 ) );

        /**
         * volatile makes a cache set or cleared by one thread visible to the others. The soft
         * reference lets the garbage collector drop the cache under memory pressure, after which
         * getCache builds a new one.
         */
        volatile SoftReference<? extends CachedDirectory<K>> cache;
    }

    private final ConcurrentMap<Integer, ModuleInfo> moduleMap = new ConcurrentHashMap<Integer, ServerDirectoryInfo<K>.ModuleInfo>();

    /**
     * Same putIfAbsent pattern as getInstance: concurrent first calls for a module end up sharing
     * the one stored ModuleInfo.
     */
    private ModuleInfo getModuleInfo( Integer moduleId )
    {
        ModuleInfo result = moduleMap.get( moduleId );
        if( result == null )
        {
            ModuleInfo newResult = new ModuleInfo();
            result = moduleMap.putIfAbsent( moduleId, newResult );
            if( result == null )
            {
                result = newResult;
            }
        }
        return result;
    }

    public void clearCache( int moduleId )
    {
        // Uses get rather than getModuleInfo, so clearing a module that was never used creates no
        // entry and changes no version.
        ModuleInfo result = moduleMap.get( moduleId );
        if( result != null )
        {
            logger.info( "Clearing directory cache for " + clazz + ", moduleId: " + moduleId );

            // The same AtomicLong instance is kept, so every CachedDirectory built with it sees
            // the new value.
            result.version.incrementAndGet();
            result.cache = null;
        }
    }

    public CachedDirectory<K> getCache( Integer moduleId )
    {
        ModuleInfo moduleInfo = getModuleInfo( moduleId );
        // A cache that was never built, was cleared or was collected is replaced by an empty one
        // bound to the module's counter. The local variable holds a strong reference, so the
        // returned cache cannot be collected before the caller has it.
        CachedDirectory<K> cache = moduleInfo.cache != null ? moduleInfo.cache.get() : null;
        if( cache == null )
        {
            moduleInfo.cache = new SoftReference<CachedDirectory<K>>( cache = new CachedDirectory<K>( moduleInfo.version ) );
        }
        return cache;
    }

    /**
     * Returns the live counter object, unlike getCacheVersion, which returns its current value;
     * both create the module entry if it is missing.
     */
    AtomicLong getVersion( Integer moduleId )
    {
        ModuleInfo moduleInfo = getModuleInfo( moduleId );
        return moduleInfo.version;
    }

    public long getCacheVersion( int moduleId )
    {
        ModuleInfo moduleInfo = getModuleInfo( moduleId );
        return moduleInfo.version.get();
    }
}
