/*
 * Wraps another directory so that reads pass straight through, while each update or delete that
 * returns normally increments a version counter and then calls the listener given at construction.
 * The counters sit in a static map keyed by item class, so every view for the same class shares
 * one counter whatever its module. The module id reaches the listener only as the event's old and
 * new values.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.bean;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.IdTitle;

/**
 * Delegating directory that bumps a per-class version counter and notifies a listener after each
 * write reaches the backing directory.
 */
class DirectoryView<K extends IdTitle>
    implements Directory<K>
{
    /**
     * Counters are created lazily in modified and never removed; each starts at zero, so the first
     * write for a class yields version 1.
     */
    static final ConcurrentMap<Class<? extends IdTitle>, AtomicLong> versionMap = new ConcurrentHashMap<Class<? extends IdTitle>, AtomicLong>();

    private final Class<? extends IdTitle> clazz;
    private final int moduleId;
    private final Directory<K> support;
    private final PropertyChangeListener listener;

    public DirectoryView( Class<? extends IdTitle> clazz, int moduleId, final Directory<K> support, final PropertyChangeListener listener )
    {
        this.clazz = clazz;
        this.moduleId = moduleId;
        this.support = support;
        this.listener = listener;
    }

    /**
     * Returns the counter value after the increment; the parameter shadows the field of the same
     * name, and both callers here pass that field.
     */
    protected long modified( Class<? extends IdTitle> clazz )
    {
        AtomicLong version = versionMap.get( clazz );
        if( version == null )
        {
            AtomicLong newVersion = new AtomicLong();
            // putIfAbsent settles two threads creating a counter for the same class at once: the
            // loser's fresh counter is dropped and both increment the one that was stored.
            version = versionMap.putIfAbsent( clazz, newVersion );
            if( version == null )
            {
                version = newVersion;
            }
        }

        long result = version.incrementAndGet();
        // The listener is called directly rather than through PropertyChangeSupport, so the event
        // is delivered even though its old and new values are the same moduleId.
        listener.propertyChange( new PropertyChangeEvent( clazz, "directory", moduleId, moduleId ) );
        return result;
    }

    @Override
    public int delete( int id )
        throws BGException
    {
        // The version is bumped and the listener told after the delete runs, so they do not fire if
        // the delete throws.
        int result = support.delete( id );
        modified( clazz );
        return result;
    }

    @Override
    public void update( K k )
        throws BGException
    {
        // As in delete, the version changes and the listener runs only after the backing update
        // returns without throwing.
        support.update( k );
        modified( clazz );
    }

    @Override
    public K get( int id )
        throws BGException
    {
        return support.get( id );
    }

    @Override
    public K get( String title )
        throws BGException
    {
        return support.get( title );
    }

    @Override
    public List<K> list()
        throws BGException
    {
        return support.list();
    }
}
