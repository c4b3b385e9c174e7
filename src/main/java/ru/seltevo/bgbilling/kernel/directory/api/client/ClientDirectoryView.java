/*
 * Routes each Directory operation through a CachedDirectory, passing it the underlying service to
 * call. When cached is true, the CachedDirectory comes from ClientDirectoryInfo.getCache, so views
 * of the same bean class and module share it, and it is replaced when the server version changes.
 * Otherwise the view gets its own new cache.
 */
package ru.seltevo.bgbilling.kernel.directory.api.client;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.ws.common.WSLinkedClient;
import ru.seltevo.bgbilling.kernel.directory.api.common.CachedDirectory;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.model.Id;

/**
 *
 * Описание используемого пользователем в модуле представления справочника.
 * 
 *
 * @param <K> - класс данных справочника
 */

class ClientDirectoryView<K extends Id>
    implements Directory<K>
{
    private final Directory<K> service;
    private final CachedDirectory<K> cache;

    public ClientDirectoryView( WSLinkedClient context, ClientDirectoryInfo<K> info, int moduleId, Directory<K> service, boolean cached)
            throws BGException
    {
        this.service = service;

        if( cached )
        {
            cache = info.getCache( context, moduleId );
        }
        else
        {
            // An uncached view still goes through a CachedDirectory, but one private to this view
            // whose version starts at 0, so nothing is shared with other views or checked against
            // the server.
            cache = new CachedDirectory<K>( new AtomicLong());
        }
    }

    @Override
    public K get( int id )
            throws BGException
    {
        // The id is boxed explicitly before being passed to the cache together with the service.
        return cache.get( service, Integer.valueOf( id ) );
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
        cache.update( service, k );
    }

    @Override
    public int delete( int id )
            throws BGException
    {
        return cache.delete( service, id );
    }
}
