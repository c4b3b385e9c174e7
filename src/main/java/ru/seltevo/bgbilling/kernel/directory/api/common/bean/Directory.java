/*
 * A generic contract for directory items keyed by an integer id, with lookup by title as well as
 * by id, listing, update and delete; opt is the only method with a body and is built on get.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.bean;

import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.Id;

public interface Directory<K extends Id>
{
    K get( int id ) throws BGException;

    default Optional<K> opt( int id )
    {
        try
        {
            return Optional.ofNullable( get( id ) );
        }
        catch( final Exception ex )
        {
            // Any exception from get, including BGException, is logged and turned into an empty
            // result, so a caller of opt cannot tell a failure from a missing item.
            LogManager.getLogger().error( ex );
            return Optional.empty();
        }
    }

    K get( String title ) throws BGException;

    List<K> list() throws BGException;

    void update( K k ) throws BGException;

    int delete( int id ) throws BGException;
}
