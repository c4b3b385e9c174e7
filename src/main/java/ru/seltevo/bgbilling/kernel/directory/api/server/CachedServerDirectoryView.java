/*
 * Server-side directory that sends every read and write through a CachedDirectory placed in front
 * of the DAO passed as service. After each write it asks ServerDirectoryInfo for a modification
 * event and hands it to the context for publishing after commit. With cached true, the cache is
 * the per-module one shared through ServerDirectoryInfo. Otherwise each view gets a private cache
 * whose counter starts at 0.
 */
package ru.seltevo.bgbilling.kernel.directory.api.server;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.directory.api.common.CachedDirectory;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.model.Id;

class CachedServerDirectoryView<K extends Id>
    implements Directory<K>
{
    private final ServerDirectoryInfo<K> info;
    private final int moduleId;
    private final ServerContext context;

    private final Directory<K> service;
    private final CachedDirectory<K> cache;

    public CachedServerDirectoryView( final ServerContext context, final ServerDirectoryInfo<K> info, int moduleId, final Directory<K> service, final boolean cached )
        throws BGException
    {
        this.info = info;
        this.moduleId = moduleId;
        this.context = context;
        this.service = service;

        if( cached )
        {
            // The shared cache is bound to the module's version counter, so clearCache on the info
            // affects this view too.
            cache = info.getCache( moduleId );
        }
        else
        {
            cache = new CachedDirectory<K>( new AtomicLong() );
        }
    }

    @Override
    public K get( int id )
        throws BGException
    {
        return cache.get( service, id );
    }

    @Override
    public K get( String title )
        throws BGException
    {
        return cache.get( service, title );
    }

    @Override
    public List<K> list()
        throws BGException
    {
        return cache.list( service );
    }

    @Override
    public void update( K k )
        throws BGException
    {
        // The old value is read through the cache before the write so that the event can carry
        // both the previous and the new item.
        K oldValue = cache.get( service, k.getId() );
        cache.update( service, k );
        fireModified( oldValue, k );
    }

    @Override
    public int delete( int id )
        throws BGException
    {
        K oldValue = cache.get( service, id );
        int result = cache.delete( service, id );
        // A delete yields an event whose new item is null, which sets it apart from an update.
        fireModified( oldValue, null );
        return result;
    }

    /**
     * The user id comes from the current context, so the event records who made the change. Only a
     * non-null event is passed on.
     */
    private void fireModified( final K oldValue, final K newValue )
        throws BGException
    {
        DirectoryItemModifiedEvent<?> modifiedEvent = info.newModifiedEvent( moduleId, context.getUserId(), oldValue, newValue );
        if( modifiedEvent != null )
        {
            context.publishAfterCommit( modifiedEvent );
        }
    }
}
