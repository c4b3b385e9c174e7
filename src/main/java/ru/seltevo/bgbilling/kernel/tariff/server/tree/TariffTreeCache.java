/*
 * Keeps one built tree per tree id and module and swaps in a rebuilt tree when a tree-modified
 * event arrives. Callers receive the cached AtomicReference itself, so a reload through set() is
 * seen by every TariffModuleTreeSet.Entry holding it without rebuilding those sets. References are
 * held softly, so the collector may drop an unused tree under memory pressure and the next request
 * loads it again.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import java.lang.ref.SoftReference;
import java.sql.Connection;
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
import ru.seltevo.bgbilling.kernel.tariff.server.event.TariffTreeModifiedEvent;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Кэш построенных деревьев тарифных планов, подписчик на событие изменения дерева.
 */
public class TariffTreeCache
	extends AbstractTariffTreeBuilder
{
	private static final Logger logger = LogManager.getLogger();

	private static final TariffTreeCache instance = new TariffTreeCache();

	public static TariffTreeCache getInstance()
	{
		return instance;
	}

	/**
	 * module is kept so a reload can rebuild the tree for the same module name.
	 */
	final class TariffModuleTreeRef
		extends AtomicReference<TariffModuleTree>
	{
		final String module;

		public TariffModuleTreeRef( String module, TariffModuleTree initialValue )
		{
			super( initialValue );

			this.module = module.intern();
		}
	}

	/**
	 * Tree id to module id to a softly held reference; getModuleTree locks on the inner map, so
	 * loads for one tree id run one at a time.
	 */
	private final ConcurrentMap<Integer, ConcurrentMap<Integer, SoftReference<TariffModuleTreeRef>>> treeModuleMap =
		new ConcurrentHashMap<>();

	private TariffTreeCache()
	{
		// Listener registration runs on its own thread, and each event is handled on a new thread
		// that pushes a ServerContext from the event's setup before reloading and pops it
		// afterwards.
		new Thread( "tree-cache-reload" )
		{
			@Override
			public void run()
			{
				try
				{
					EventProcessor.getInstance().addListener( new EventListener<TariffTreeModifiedEvent>()
					{
						@Override
						public void notify( final TariffTreeModifiedEvent e, final EventListenerContext ctx )
							throws BGException
						{
							new Thread( "tree-cache-reload" )
							{
								@Override
								public void run()
								{
									final ServerContext context = new ServerContext( ctx.getSetup(), 0, 0 );
									ServerContext.push( context );
									try
									{
										reloadTree( e.getModuleId(), e.getTreeId() );
									}
									finally
									{
										ServerContext.pop( context, null );
									}
								}
							}.start();
						}
					}, TariffTreeModifiedEvent.class );
				}
				catch( BGException e )
				{
					logger.error( e.getMessage(), e );
				}
			}
		}.start();
	}

	private void reloadTree( int moduleId, int treeId )
	{
		final Connection con = Setup.getSetup().getDBConnectionFromPool();
		try
		{
			if( logger.isDebugEnabled() )
			{
				logger.debug( "Reload tree in cache, moduleId: " + moduleId + "; treeId: " + treeId );
			}
			// Only trees already cached and not yet cleared are reloaded; others are loaded fresh
			// on their next request.
			final ConcurrentMap<Integer, SoftReference<TariffModuleTreeRef>> moduleMap = treeModuleMap.get( treeId );
			if( moduleMap != null )
			{
				SoftReference<TariffModuleTreeRef> treeRefRef = moduleMap.get( moduleId );
				TariffModuleTreeRef treeRef = null;
				if( treeRefRef != null && (treeRef = treeRefRef.get()) != null )
				{
					final TariffModuleTree tree = loadTariffModuleTree( con, treeId, moduleId, treeRef.module );
					// Replacing the value inside the existing reference, rather than the map
					// entry, is what lets current holders see the new tree.
					treeRef.set( tree );
				}
			}
		}
		catch( BGException e )
		{
			logger.error( e.getMessage(), e );
		}
		finally
		{
			ServerUtils.closeConnection( con );
		}
	}

	public AtomicReference<TariffModuleTree> getModuleTree( final Connection con, int treeId, int moduleId, final String module )
	{
		final ConcurrentMap<Integer, SoftReference<TariffModuleTreeRef>> moduleMap =
			treeModuleMap.computeIfAbsent( treeId, key -> {
				return new ConcurrentHashMap<>();
			} );

		// Fast path without locking; the check is repeated under the lock so two callers do not
		// both load the same tree.
		SoftReference<TariffModuleTreeRef> treeRefRef = moduleMap.get( moduleId );
		if( treeRefRef != null )
		{
			AtomicReference<TariffModuleTree> treeRef = treeRefRef.get();
			if( treeRef != null )
			{
				return treeRef;
			}
		}
		synchronized( moduleMap )
		{
			treeRefRef = moduleMap.get( moduleId );
			if( treeRefRef != null )
			{
				AtomicReference<TariffModuleTree> treeRef = treeRefRef.get();
				if( treeRef != null )
				{
					return treeRef;
				}
			}

			TariffModuleTreeRef treeRef = null;
			try
			{
				final TariffModuleTree tree = loadTariffModuleTree( con, treeId, moduleId, module );
				// A missing tree is still cached as a reference holding null, which lookups in
				// TariffModuleTreeSet skip.
				if( tree == null )
				{
					logger.debug( "Node not found: " + treeId + "; moduleId: " + moduleId );
				}
				treeRef = new TariffModuleTreeRef( module, tree );
				moduleMap.put( moduleId, new SoftReference<>( treeRef ) );
			}
			catch( BGException e )
			{
				// On a load error nothing is cached and null is returned, so the next call tries
				// again.
				logger.error( e.getMessage(), e );
			}
			return treeRef;
		}
	}
}
