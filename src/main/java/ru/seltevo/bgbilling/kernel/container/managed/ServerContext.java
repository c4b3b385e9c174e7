/*
 * Provides the server-side context that code runs in, adding lazily created services, directories,
 * a resource manager and deferred work on top of ContainerContext. A child context made from a
 * parent shares the parent's connection set, event queue, commitable list, service factory and
 * service cache, creating them on the parent first if needed, so work done in any child is
 * committed or recycled together with the parent. commit pushes the connection set, the resource
 * manager and the registered commitables in that order and only then publishes queued events;
 * recycle and destroy release resources and drop pending work.
 */
package ru.seltevo.bgbilling.kernel.container.managed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.resource.ResourceManager;
import ru.seltevo.bgbilling.kernel.container.service.server.ServiceFactory;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.directory.api.server.ServerDirectoryFactory;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.worker.Commitable;
import ru.seltevo.common.worker.CommitableHandler;
import ru.seltevo.common.worker.Recyclable;

public class ServerContext
	extends ContainerContext
	implements Recyclable, Commitable, CommitableHandler
{
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Cache key for services: two keys are equal when both the class and the module id match, and
	 * hashCode combines the same two fields.
	 */
	static final class Key {
		final Class<?> clazz;
		final int moduleId;
		public Key( final Class<?> clazz, final int moduleId ) {
			this.clazz = clazz;
			this.moduleId = moduleId;
		}
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + clazz.hashCode();
			result = prime * result + moduleId;
			return result;
		}
		@Override
		public boolean equals( final Object obj )
		{
			if( this == obj )
				return true;
			if( obj == null )
				return false;
			final Key other = ( Key ) obj;
			if( !clazz.equals( other.clazz ) )
				return false;
			if( moduleId != other.moduleId )
				return false;
			return true;
		}
	}

	private List<Event> publishAfterCommitEventList = null;
	private List<Commitable> commitableList = null;

	    private static final Context ENVIRONMENT;
	    
		static {
			// When the global environment cannot be obtained, the error is logged and ENVIRONMENT
			// stays null, which every context then receives as its environment.
			Context env = null;
			try {
				env = DefaultServerSetup.getEnvironment();
			} catch( NamingException e ) {
				logger.error( e.getMessage(), e );
			}
			ENVIRONMENT = env;
		}
        
	    private Map<Key, Object> serviceMap = null;
	    private Map<Key, Object> directoryMap = null;

	protected ServerContext( ServerContext parent ) {
	    // A copy for the same module that reuses the parent's already resolved module setup.
	    this( parent, parent.getModuleId(), parent.getModuleSetup() );
	}

	protected ServerContext( ServerContext parent, int moduleId ) {
	    // A null module setup makes getModuleSetup load the setup of the new module on first use.
	    this( parent, moduleId, null );
	}

	private ServerContext( ServerContext parent, int moduleId, ModuleSetup moduleSetup ) {

		// The parent's naming context is passed as is, so once the parent has resolved one, the
		// child keeps it instead of looking up its own module id.
		super(
				ENVIRONMENT,
				parent.getNamingContext(),
				parent.getSetup(),
				moduleSetup,
				parent.getConnectionSet(),
				moduleId,
				parent.getUserId(),
				parent.getResourceManager() );

		if( parent.publishAfterCommitEventList != null ) {
			publishAfterCommitEventList = parent.publishAfterCommitEventList;
		} else {
			// The list is created on the parent and assigned to both, so events queued in any
			// child are published by whichever of them commits.
			publishAfterCommitEventList = parent.publishAfterCommitEventList = new ArrayList<Event>( 4 );
		}

		if( parent.commitableList != null ) {
			commitableList = parent.commitableList;
		} else {
			commitableList = parent.commitableList = new ArrayList<Commitable>( 4 );
		}

		if( parent.serviceFactory != null ) {
			serviceFactory = parent.serviceFactory;
		} else {
			// Makes the parent create its factory, so parent and child use the same one.
			serviceFactory = parent.getServiceFactory();
		}

		if( parent.serviceMap != null ) {
		    serviceMap = parent.serviceMap;
	    } else {
	        // Because the map is shared, a service created through a child is also returned to the
	        // parent and to sibling contexts.
	        serviceMap = parent.serviceMap = new HashMap<>( 8 );
	    }

        if( parent.directoryMap != null ) {
	        directoryMap = parent.directoryMap;
        } else {
            directoryMap = parent.directoryMap = new HashMap<>( 8 );
        }
	}

	private ServerContext(
			Context context,
			Setup setup,
			ModuleSetup moduleSetup,
			ConnectionSet connectionSet,
			int moduleId,
			int userId,
			ResourceManager resourceManager )
	{
		super( ENVIRONMENT, context, setup, moduleSetup, connectionSet, moduleId, userId, resourceManager );
	}

	/**
	 * Создаёт контекст на переданном наборе соединений.
	 */
	public ServerContext( Setup setup, ConnectionSet connectionSet, int moduleId, int userId )
	{
		// The naming context and the resource manager start as null and are filled in on first
		// use.
		this( null, setup, null, connectionSet, moduleId, userId, null );
	}

	/**
	 * Создаёт контекст с собственным новым набором соединений.
	 */
	public ServerContext( Setup setup, int moduleId, int userId )
	{
		// The connection set built here is closed by this context's recycle.
		this( null, setup, null, ConnectionSet.newInstance( setup, false ), moduleId, userId, null );
	}

	public ResourceManager getResourceManager()
	{
		// Created on first use; commit, recycle and destroy skip it while it is still null.
		if( resourceManager == null ) {
			resourceManager = new ResourceManager();
		}
		return resourceManager;
	}

	private ServiceFactory serviceFactory;

	private ServiceFactory getServiceFactory()
	{
		if( serviceFactory == null ) {
			serviceFactory = new ServiceFactory();
		}

		return serviceFactory;
	}

	@SuppressWarnings( "unchecked" )
    public <T> T getService( final Class<T> clazz, final int moduleId )
		throws BGException
    {

		if( serviceMap == null ) {
			serviceMap =  new HashMap<>();
		}

        final Key key = new ServerContext.Key( clazz, moduleId );

        T result = (T) serviceMap.get( key );
        if( result == null ) {
             // On a cache miss the factory is asked to create the service for this module.
             result = getServiceFactory().create( this, clazz, moduleId );
        }

        if( result == null ) {
            // A null from the factory is reported as an error instead of being cached.
            throw new BGException( "Unable to create web-service " + clazz.getCanonicalName() + ". See log files" );
        }

        serviceMap.put( key, result );

        return result;
    }

	public <T> T newService( Class<T> clazz, int moduleId )
		throws BGException
	{
	    // Always builds a new service and leaves the cache untouched.
	    return getServiceFactory().create( this, clazz, moduleId );
	}

    public <K extends Id> Directory<K> getDirectory( Class<K> clazz, int typeOrMid )
    	throws BGException
    {
		// Both directory methods use the connection of this context's connection set.
		return ServerDirectoryFactory.newDirectory( this, clazz, connectionSet.getConnection(), typeOrMid, true );
    }

    public <K extends Id> Directory<K> newDirectory( Class<K> clazz, int typeOrMid )
    	throws BGException
    {
    	return ServerDirectoryFactory.newDirectory( this, clazz, connectionSet.getConnection(), typeOrMid, false );
    }

    public void publishAfterCommit( Event e )
    {
        if( publishAfterCommitEventList == null ) {
        	publishAfterCommitEventList = new ArrayList<Event>( 4 );
        }
        // The event is held until commit succeeds; recycle discards it without publishing.
        publishAfterCommitEventList.add( e );
    }

    @Override
    public void addCommitable( Commitable commitable )
    {
    	if( commitableList == null ) {
    		commitableList = new ArrayList<Commitable>( 4 );
    	}
    	commitableList.add( commitable );
    }

    @Override
    public void commit()
    	throws BGException
    {
		// The database is committed first, so resources, commitables and events are handled only
		// after the connection commit succeeds.
		connectionSet.commit();

		if( resourceManager != null ) {
			resourceManager.commit();
		}

		if( commitableList != null && commitableList.size() > 0 ) {
			for( Commitable commitable : commitableList ) {
				try {
					// The first failure stops the loop: later commitables are not run, the list is
					// not cleared and no queued event is published.
					commitable.commit();
				} catch( BGException e ) {
					throw e;
				} catch( Exception e ) {
					throw new BGException( e );
				}
			}
			commitableList.clear();
		}

		// Events go out only after every commit step has succeeded, and the queue is then cleared
		// so a later commit does not send them again.
		if( Utils.notEmptyCollection( publishAfterCommitEventList ) ) {
			final EventProcessor ep = EventProcessor.getInstance();
			for( Event e : publishAfterCommitEventList ) {
				ep.publish( e );
			}
			publishAfterCommitEventList.clear();
		}
    }

    @Override
    public void recycle()
    {
		if( resourceManager != null ) {
			resourceManager.close();
		}

        if( publishAfterCommitEventList != null )
            publishAfterCommitEventList.clear();

        if(commitableList != null)
            commitableList.clear();

        if( serviceFactory != null ) {
    		serviceFactory.recycle();
        }

    	if( serviceMap != null ) {
    	    serviceMap.clear();
		}

    	if( directoryMap != null ) {
    		directoryMap.clear();
    	}

        // The connection set is closed last, after resources, pending work, services and caches
        // have been released.
        connectionSet.close();
    }

    @Override
    public void init()
    {
        super.init();
    }

    @Override
    public void destroy()
    {
		// Unlike recycle, destroy leaves the connection set, service factory and caches alone
		// before handing over to the parent's destroy.
		if( resourceManager != null ) {
			resourceManager.close();
		}

        if(publishAfterCommitEventList != null)
            publishAfterCommitEventList.clear();

        if(commitableList != null)
            commitableList.clear();

        super.destroy();
    }
}
