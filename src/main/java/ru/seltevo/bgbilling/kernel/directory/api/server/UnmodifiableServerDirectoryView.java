/*
 * Gives a read-only directory view whose update and delete always throw
 * UnsupportedOperationException, while reads and caching come from CachedServerDirectoryView.
 */
package ru.seltevo.bgbilling.kernel.directory.api.server;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.model.Id;

/**
 * Представление справочника без возможности его редактирования.
 */
public class UnmodifiableServerDirectoryView<K extends Id> extends CachedServerDirectoryView<K> {

    public UnmodifiableServerDirectoryView(ServerDirectoryInfo<K> info, int moduleId, Directory<K> service, boolean cached) throws BGException {
        // Passes null as the context, since this view never publishes change events.
        super(null, info, moduleId, service, cached);
    }

    @Override
    public void update(K value) throws BGException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(int id) throws BGException {
        throw new UnsupportedOperationException();
    }

}
