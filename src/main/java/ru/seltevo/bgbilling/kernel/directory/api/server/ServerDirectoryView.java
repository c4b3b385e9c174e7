/*
 * Wraps another Directory so that reads pass straight through while each update or delete also
 * bumps a per-module version counter and publishes a change event. Both write methods fetch the
 * item's current value first, call the wrapped service, then call fireModified with the old and
 * new values. The counter is the AtomicLong that info returns for this module, so every holder of
 * that same object sees each bump.
 */
package ru.seltevo.bgbilling.kernel.directory.api.server;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.model.Id;

/**
 * Обёртка над сервисом справочника, оповещающая об изменениях.
 *
 * @param <K> - тип элементов в справочнике
 */
class ServerDirectoryView<K extends Id> implements Directory<K> {

    private final ServerDirectoryInfo<K> info;
    private final int moduleId;
    private final ServerContext context;
    private final Directory<K> service;
    private final AtomicLong version;

    public ServerDirectoryView(ServerContext context, ServerDirectoryInfo<K> info, int moduleId, Directory<K> service) throws BGException {
        this.info = info;
        this.moduleId = moduleId;
        this.context = context;
        this.service = service;
        // Fetched once at construction, so later increments go to this same counter object held by
        // info.
        this.version = this.info.getVersion(this.moduleId);
    }

    @Override
    public K get(int id) throws BGException {
        return service.get(id);
    }

    @Override
    public K get(String title) throws BGException {
        return service.get(title);
    }

    @Override
    public List<K> list() throws BGException {
        return service.list();
    }

    @Override
    public void update(K directoryItem) throws BGException {
        // The old value is read before the write, because afterwards the service would only return
        // the new state and the event could not carry the prior one.
        K oldValue = service.get(directoryItem.getId());
        service.update(directoryItem);
        fireModified(oldValue, directoryItem);
    }

    @Override
    public int delete(int id) throws BGException {
        K oldValue = service.get(id);
        int result = service.delete(id);
        // A null new value marks the event as a deletion.
        fireModified(oldValue, null);
        return result;
    }

    private void fireModified(K oldValue, K newValue) throws BGException {
        // The version is bumped on every write, even when newModifiedEvent yields null and nothing
        // is published.
        version.incrementAndGet();
        DirectoryItemModifiedEvent<?> modifiedEvent = info.newModifiedEvent(moduleId, context.getUserId(), oldValue, newValue);
        // newModifiedEvent may return null, in which case no event is published.
        if (modifiedEvent != null) {
            context.publishAfterCommit(modifiedEvent);
        }
    }
}
