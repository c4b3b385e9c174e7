/*
 * Keeps an in-memory map from record id to a derived value for one directory class in one module.
 * init reads all records through a directory from ServerDirectoryFactory, lets subclasses react in
 * onUpdate, and turns each record into a value with newValue, stored in an AtomicReference per id.
 * In realtime mode a listener for the class's DirectoryItem event reruns init when that module's
 * records change. References survive reloads, so callers holding getRef see later values.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.directory.api.server.ServerDirectoryFactory;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.common.model.IdTitle;

public abstract class ReferenceValueDirectory<K extends IdTitle, V> {
    private static final Logger log = LogManager.getLogger();
    
    /**
     * Entries are only added or overwritten, never removed, so a record dropped from the directory
     * keeps its last value.
     */
    private final ConcurrentMap<Integer, AtomicReference<V>> map = new ConcurrentHashMap<>();

    final class ModifiedListener implements EventListener<DirectoryItemModifiedEvent<?>> {
        final Class<K> clazz;
        final int moduleId;

        public ModifiedListener(Class<K> clazz, int moduleId) {
            this.clazz = clazz;
            this.moduleId = moduleId;
        }

        @Override
        public void notify(DirectoryItemModifiedEvent<?> e, EventListenerContext ctx) throws BGException {
            // Events from other modules are ignored. A matching event reloads the whole directory,
            // not just the changed item.
            if (moduleId == e.getModuleId()) {
                log.info("Reinit directory moduleId:" + moduleId + "; class: " + clazz.getName());

                // Uses the connection from the event context, not the one given to the
                // constructor.
                init(ctx.getConnection(), moduleId, clazz);
            }
        }

        @Override
        public String toString() {
            return "Directory" + clazz.getSimpleName() + "ModifiedListener@" + System.identityHashCode(this);
        }
    }

    public ReferenceValueDirectory(boolean realtime, final Connection con, final int moduleId, final Class<K> clazz) throws BGException {
        // Checked even when realtime is false; the annotation's eventClass decides which events
        // trigger a reload.
        DirectoryItem directoryItem = clazz.getAnnotation(DirectoryItem.class);
        if (directoryItem == null) {
            throw new IllegalArgumentException("Annotation DirectoryItem not found!");
        }
        if (realtime) {
            // Registration runs on its own thread, so the constructor does not wait for it. A
            // failure is only logged, and the directory then never reloads.
            new Thread("ReferenceValueDirectory-init") {
                @Override
                public void run() {
                    try {
                        EventProcessor.getInstance().addListener(new ModifiedListener(clazz, moduleId), directoryItem.eventClass(), moduleId, null);
                    } catch (BGException e) {
                        log.error(e.getMessage(), e);
                    }
                }
            }.start();
        }
    }

    /**
     * Вызывается до формирования нового словаря
     * 
     * @param con
     * @param moduleId
     * @param list
     * @throws BGException
     */
    protected void onUpdate(final Connection con, final int moduleId, List<K> list) throws BGException {
        // Default bridge to the simpler overload, so a subclass may override whichever one it
        // needs.
        onUpdate(list);
    }

    /**
     * Вызывается до формирования нового словаря
     * 
     * @param list
     * @throws BGException
     */
    protected void onUpdate(List<K> list) throws BGException {}

    /**
     * Инициализация записей справочника
     * 
     * @param con
     * @param moduleId
     * @param clazz
     * @throws BGException
     */
    protected void init(Connection con, final int moduleId, final Class<K> clazz) throws BGException {
        // A new directory object is made on every init; its list supplies the full set of records.
        Directory<K> directory = ServerDirectoryFactory.newDirectory(null, clazz, con, moduleId, false);

        List<K> list = directory.list();
        // The hook runs before any value is replaced, so get still returns the previous values
        // while it runs.
        onUpdate(con, moduleId, list);
        directoryUpdate(con, moduleId, map, list);
    }

    protected V newValue(final Connection con, final int moduleId, K value) {
        return newValue(value);
    }

    protected abstract V newValue(K value);

    private void directoryUpdate(final Connection con, final int moduleId, ConcurrentMap<Integer, AtomicReference<V>> map, List<K> list) throws BGException {
        // Each value is computed first, and an existing reference is reused and set. Example: ids
        // 1 and 2 are loaded, then a reload returns only 2. The reference for id 2 gets the new
        // value, and id 1 keeps its old one.
        for (K k : list) {
            final V newValue = newValue(con, moduleId, k);
            AtomicReference<V> ref = map.get(k.getId());
            if (ref == null) {
                AtomicReference<V> newRef = new AtomicReference<V>(newValue);
                // putIfAbsent settles a race with a concurrent init. If another thread inserted a
                // reference meanwhile, that reference is updated instead of replaced.
                ref = map.putIfAbsent(k.getId(), newRef);
                if (ref == null) {
                    ref = newRef;
                } else {
                    ref.set(newValue);
                }
            } else {
                ref.set(newValue);
            }
        }
    }

    public V get(int id) throws BGException {
        AtomicReference<V> ref = map.get(id);
        // Returns null both for an unknown id and for a reference holding null.
        return ref != null ? ref.get() : null;
    }

    /**
     * @param id
     * @return null, если запрошенная запись не существует
     */
    public AtomicReference<V> getRef(int id) {
        // The returned reference stays the same across reloads, so it can be kept and read later
        // for the current value.
        return map.get(id);
    }

    public List<V> list() {
        List<V> result = new ArrayList<>();
        // Null values are skipped. The order follows the hash map, not the directory.
        for (AtomicReference<V> ref : map.values()) {
            V v = ref.get();
            if (v != null) {
                result.add(v);
            }
        }
        return result;
    }
}
