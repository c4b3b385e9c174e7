/*
 * Keeps one shared in-memory snapshot of the domain tree and rebuilds it whenever a
 * DomainModifiedEvent arrives. The first getInstance call creates the instance, registers it as a
 * listener on a separate thread, loads the tree, and publishes it under key 0. Each load builds a
 * fresh id map and swaps it in through a volatile field. referenceMap keeps one AtomicReference
 * per id and updates it in place, so a caller holding a reference sees later reloads.
 * getAllDescendantDomainIds widens a set of ids to include their descendants, with 0 meaning every
 * domain.
 */
package ru.seltevo.oss.kernel.directories.domain.server;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.worker.ThreadContext;
import ru.seltevo.oss.kernel.directories.domain.common.bean.Domain;
import ru.seltevo.oss.kernel.directories.domain.common.event.DomainModifiedEvent;
import ru.seltevo.oss.kernel.directories.domain.server.bean.DomainDao;

public class DomainRuntimeMap
	implements EventListener<DomainModifiedEvent>
{
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Only key 0 is ever used, so this holds at most one instance.
	 */
	private static final ConcurrentMap<Integer, DomainRuntimeMap> moduleMap = new ConcurrentHashMap<>();

	private static DomainRuntimeMap getInstance0( Object con )
		throws BGException
	{
		// Two threads may both find no instance and each build one; putIfAbsent below keeps the
		// first published, and the other thread returns that one.
		DomainRuntimeMap result = moduleMap.get( 0 );
		if( result == null )
		{
			EventProcessor ep = EventProcessor.getInstance();
			final DomainRuntimeMap newResult = new DomainRuntimeMap();
			// Registration runs on its own thread, so the load below does not wait for it.
			new Thread( "domainRuntimeMap-load" )
			{
				@Override
				public void run()
				{
					try
					{
						ep.addListener( newResult, DomainModifiedEvent.class, 0, null );
					}
					catch( BGException e )
					{
						logger.error( e.getMessage(), e );
					}
				}
			}.start();

			// Accepts a ConnectionSet or a Connection; any other type fails the cast with
			// ClassCastException.
			if( con instanceof ConnectionSet )
			{
				newResult.load( ( (ConnectionSet)con ).getConnection() );
			}
			else
			{
				newResult.load( (Connection)con );
			}

			result = moduleMap.putIfAbsent( 0, newResult );
			if( result == null )
			{
				result = newResult;
			}
		}

		return result;
	}

	public static DomainRuntimeMap getInstance( ConnectionSet connectionSet )
		throws BGException
	{
		return getInstance0( connectionSet );
	}

	public static DomainRuntimeMap getInstance( Connection con )
		throws BGException
	{
		return getInstance0( con );
	}

	/**
	 * Needs a ServerContext bound to the current thread and uses its connection set.
	 */
	public static DomainRuntimeMap getInstance()
		throws BGException
	{
		ServerContext context = ThreadContext.get( ServerContext.class );
		return getInstance( context.getConnectionSet() );
	}

	private final ConcurrentMap<Integer, AtomicReference<DomainRuntime>> referenceMap;

	/**
	 * Replaced as a whole on each load and never changed after that, so readers see either the old
	 * or the new complete map.
	 */
	private volatile Map<Integer, DomainRuntime> idMap;

	private DomainRuntimeMap()
	{
		referenceMap = new ConcurrentHashMap<>();
	}

	@Override
	public void notify( DomainModifiedEvent event, EventListenerContext ctx )
		throws BGException
	{
		load( ctx.getConnection() );
	}

	/**
	 * Returns null for an id that is not in the loaded tree.
	 */
	public DomainRuntime get( int id )
	{
		return idMap.get( id );
	}

	/**
	 * The same reference object survives reloads while its id exists; once a reload drops the id,
	 * this returns null.
	 */
	public AtomicReference<DomainRuntime> getRef( int id )
	{
		return referenceMap.get( id );
	}

	public Map<Integer, DomainRuntime> getMap()
	{
		return idMap;
	}

	/**
	 * Synchronized so a reload triggered by an event and the first load do not interleave their
	 * referenceMap updates.
	 */
	private synchronized void load( Connection con )
		throws BGException
	{
		final Map<Integer, DomainRuntime> idMap = new HashMap<>();

		logger.info( "Loading domainRuntimeMap" );

		try(DomainDao domainDao = new DomainDao( con ))
		{
			final Domain root = domainDao.tree();
			// Only the root's children and their subtrees go into the map; the root node itself
			// gets no entry.
			load( idMap, root, null );
		}

		this.idMap = idMap;

		for( Map.Entry<Integer, DomainRuntime> e : idMap.entrySet() )
		{
			// Updates an existing reference in place so holders see the new node, or creates one
			// for a new id.
			referenceMap.compute( e.getKey(), ( k, v ) -> {
				if( v == null )
				{
					return new AtomicReference<>( e.getValue() );
				}
				else
				{
					v.set( e.getValue() );
					return v;
				}
			} );
		}

		// Removes references for ids that are no longer in the tree.
		referenceMap.keySet().retainAll( idMap.keySet() );
	}

	/**
	 * Builds nodes depth first and fills each node's descendants after its children return; for
	 * example, A with child B and grandchild C gives C an empty set, B {C} and A {B, C}.
	 */
	private List<DomainRuntime> load( Map<Integer, DomainRuntime> map, Domain parent, final DomainRuntime parentRuntime )
		throws BGException
	{
		List<DomainRuntime> result = new ArrayList<>();
		if( parent.getChildren() != null )
		{
			// Built once per parent and shared by all of its children.
			Set<Integer> siblingIds = Id.newIdSet( parent.getChildren() );
			for( Domain domain : parent.getChildren() )
			{
				DomainRuntime domainRuntime = new DomainRuntime( domain, parentRuntime, siblingIds );

				List<DomainRuntime> childrenOptionRuntime = load( map, domain, domainRuntime );
				for( DomainRuntime childDomainRuntime : childrenOptionRuntime )
				{
					domainRuntime.descendantIds0.add( childDomainRuntime.domain.getId() );
					domainRuntime.descendantIds0.addAll( childDomainRuntime.descendantIds0 );
				}

				map.put( domain.getId(), domainRuntime );
				result.add( domainRuntime );
			}
		}
		return result;
	}

	public Set<Integer> getAllDescendantDomainIds( Set<Integer> domainIds )
	{
		// A null or empty input gives an immutable empty set.
		if( domainIds == null || domainIds.size() == 0 )
		{
			return Collections.emptySet();
		}

		Set<Integer> result = new HashSet<>();

		// When 0 is present, every loaded domain with its descendants is returned and the other
		// input ids are ignored.
		if( domainIds.contains( 0 ) )
		{
			for( DomainRuntime domainRuntime : getMap().values() )
			{
				if( domainRuntime != null )
				{
					result.add( domainRuntime.getDomain().getId() );
					result.addAll( domainRuntime.getDescendantIds() );
				}
			}
		}
		else
		{
			for( Integer domain : domainIds )
			{
				if( domain == 0 )
				{
					continue;
				}
				// Input ids are kept even when the map has no node for them.
				result.add( domain );
				DomainRuntime domainRuntime = get( domain );
				if( domainRuntime != null )
				{
					result.addAll( domainRuntime.getDescendantIds() );
				}
			}
		}

		return result;
	}
}
