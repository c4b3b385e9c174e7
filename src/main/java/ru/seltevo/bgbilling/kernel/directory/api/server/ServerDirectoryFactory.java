/*
 * Static entry points that build server directories for an item class. Both factories resolve the
 * class's ServerDirectoryInfo, create its DAO over the given connection and module, and then wrap
 * the DAO in a view. Any failure, reflection errors included, reaches the caller as BGException.
 * getVersion reads the per-module counter kept by the same ServerDirectoryInfo.
 */
package ru.seltevo.bgbilling.kernel.directory.api.server;

import java.sql.Connection;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.model.Id;

public class ServerDirectoryFactory
{
    public static <K extends Id> Directory<K> newUnmodifiableDirectory( Class<K> clazz, final Connection con, final int moduleId, final boolean cached )
        throws BGException
    {
        try
        {
            ServerDirectoryInfo<K> info = ServerDirectoryInfo.getInstance( clazz );
            Directory<K> dao = info.newDao( con, moduleId );
            return new UnmodifiableServerDirectoryView<K>( info, moduleId, dao, cached );
        }
        catch( Exception e )
        {
            throw new BGException( e );
        }
    }

    public static <K extends Id> Directory<K> newDirectory( final ServerContext context, Class<K> clazz, final Connection con, final int moduleId, final boolean cached )
        throws BGException
    {
        try
        {
            ServerDirectoryInfo<K> info = ServerDirectoryInfo.getInstance( clazz );
            Directory<K> dao = info.newDao( con, moduleId );

            if( cached )
            {
                // In this branch cached is always true, so the view takes the shared per-module
                // cache rather than a private one.
                return new CachedServerDirectoryView<K>( context, info, moduleId, dao, cached );
            }
            else
            {
                // Without caching, the plain server view is used and no CachedDirectory is
                // created.
                return new ServerDirectoryView<K>( context, info, moduleId, dao );
            }
        }
        catch( Exception e )
        {
            throw new BGException( e );
        }
    }

    public static long getVersion( Class<? extends Id> directoryItemClass, int moduleId )
        throws BGException
    {
        // getInstance creates and registers the info on first use, and getCacheVersion creates the
        // module entry if it is missing. Asking for a version can therefore start a counter, which
        // begins at a random value below 100000.
        return ServerDirectoryInfo.getInstance( directoryItemClass ).getCacheVersion( moduleId );
    }

}
