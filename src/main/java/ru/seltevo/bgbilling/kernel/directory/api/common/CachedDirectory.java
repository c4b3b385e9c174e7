/*
 * Caches the records of one directory in front of a Directory service. Lookups by id are first
 * answered one at a time through service.get and kept in preloadIdMap. After ten such remote
 * fetches, or once the full list is requested, the whole list is loaded into cache and an id index
 * is built from it. A title index is built lazily from the same list. Updates and deletes go to
 * the service first, then patch the list and whichever indexes exist, and bump the shared version
 * counter.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common;

import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;

/**
 * Кэширование записей справочника записей после первого обращения или запроса списка записей
 */
public class CachedDirectory<K extends Id> {
    /**
     * Budget of single-record fetches. decrementAndGet yields 9 down to 0 for the first ten
     * misses, which still call service.get. The eleventh yields -1 and forces a full load.
     */
    private final AtomicInteger loaded = new AtomicInteger(10);
    /**
     * Shared with the caller and incremented after every update or delete, so holders can compare
     * getVersion values to notice a change.
     */
    private final AtomicLong version;

    /**
     * Кэш заполняется либо при первом запросе списка записей, либо после исчерпания первых 10 запросов
     * отдельных записей по ID
     */
    protected volatile CopyOnWriteArrayList<K> cache;

    /**
     * Records fetched one by one before the full index exists. get ignores it once idMap is set.
     */
    protected final ConcurrentMap<Integer, K> preloadIdMap = new ConcurrentHashMap<>();
    /**
     * Поиск записи по ID
     */
    protected volatile ConcurrentMap<Integer, K> idMap;
    /**
     * Поиск по заголовку
     */
    protected volatile ConcurrentMap<String, K> titleMap;

    public CachedDirectory(AtomicLong version) {
        this.version = version;
    }

    public long getVersion() {
        return version.get();
    }

    /**
     * Запрашивает запись справочника по ключу
     * 
     * @param service
     * @param id
     * @return null, если запись не существует
     * @throws BGException
     */
    public K get(Directory<K> service, Integer id) throws BGException {
        {
            ConcurrentMap<Integer, K> idMap = this.idMap;
            if (idMap != null) {
                // Once the index exists, a miss returns null without asking the service.
                return idMap.get(id);
            }
        }

        {
            K result = preloadIdMap.get(id);
            if (result != null) {
                return result;
            }
        }
        List<K> list = cache;
        if (list == null) {
            if (loaded.decrementAndGet() >= 0) {
                try {
                    K result = service.get(id);
                    // Null results are not stored, so asking again for a missing id calls the
                    // service again and spends another unit of the budget.
                    if (result != null) {
                        preloadIdMap.put(id, result);
                    }
                    return result;
                } catch (UnsupportedOperationException ex) {
                    return loadAndGet(service, list, id);
                }
            }
        }
        // Reached when the budget is spent or when list() already filled cache. In the latter case
        // the existing list is indexed without reloading it.
        return loadAndGet(service, list, id);
    }

    /**
     * Synchronized so index building does not interleave with update or delete. The list is read
     * from the service only when the caller found cache empty.
     */
    private synchronized K loadAndGet(Directory<K> service, List<K> list, final int id) throws BGException {
        if (list == null) {
            list = cache = new CopyOnWriteArrayList<>(service.list());
        }

        // Filled completely in a local map and published with one volatile write, so readers never
        // see a half-built index. For duplicate ids the later list item wins.
        final ConcurrentMap<Integer, K> idMap = new ConcurrentHashMap<>(list.size() + 10);
        if (list instanceof RandomAccess) {
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                K k = list.get(i);
                idMap.put(k.getId(), k);
            }
        } else {
            for (K k : list) {
                idMap.put(k.getId(), k);
            }
        }
        this.idMap = idMap;
        return idMap.get(id);
    }

    /**
     * Requires cache to be filled already, by list() or by a full load from get by id; otherwise
     * cache.size() throws NullPointerException. Every item must implement IdTitle, and for equal
     * titles the later list item wins.
     */
    public K get(Directory<K> service, String title) {
        ConcurrentMap<String, K> titleMap = this.titleMap;
        if (titleMap == null) {
            titleMap = new ConcurrentHashMap<>(cache.size() + 10);
            List<K> list = cache;
            if (list instanceof RandomAccess) {
                final int size = list.size();
                for (int i = 0; i < size; i++) {
                    K k = list.get(i);
                    titleMap.put(((IdTitle) k).getTitle(), k);
                }
            } else {
                for (K k : list) {
                    titleMap.put(((IdTitle) k).getTitle(), k);
                }
            }
            this.titleMap = titleMap;
        }
        return titleMap.get(title);
    }

    /**
     * Запрашивает список всех записей данного справочника
     * 
     * @param service
     * @return
     * @throws BGException
     */
    public List<K> list(Directory<K> service) throws BGException {
        // Loads the full list once and reuses it afterwards. A copy is returned, so callers cannot
        // change the cached list.
        List<K> list = cache;
        if (list == null) {
            list = cache = new CopyOnWriteArrayList<>(service.list());
        }

        return new ArrayList<>(list);
    }

    /**
     * Удаляет запись из справочника. Фактический доступ к сервису не обеспечивается текущим классом!
     * 
     * @param service
     * @param id
     * @return
     * @throws BGException
     */
    public synchronized int delete(Directory<K> service, int id) throws BGException {
        // The service call comes first, so if it throws, the caches stay untouched.
        int result = service.delete(id);
        {
            List<K> list = cache;
            if (list != null) {
                final int size = list.size();
                for (int i = 0; i < size; i++) {
                    K k = list.get(i);
                    if (k.getId() == id) {
                        list.remove(i);
                        ConcurrentMap<String, K> titleMap = this.titleMap;
                        // Removal by title and value fails when that title now maps to a different
                        // item. The value scan then drops any entry still holding k.
                        if (titleMap != null && !titleMap.remove(((IdTitle) k).getTitle(), k)) {
                            titleMap.values().remove(k);
                        }
                        break;
                    }
                }
            }
        }
        // Only one id map is active: idMap after a full load, preloadIdMap before it.
        ConcurrentMap<Integer, K> idMap = this.idMap;
        if (idMap != null) {
            idMap.remove(id);
        } else {
            preloadIdMap.remove(id);
        }
        // Incremented even when the id was not cached, because the service data changed.
        version.incrementAndGet();
        return result;
    }

    /**
     * Отправляет и кэширует обновлённую запись в справочнике. Фактическое взаимодействие с сервисом не обеспечивается
     * текущим классом!
     * 
     * @param service
     * @param u
     * @throws BGException
     */
    public synchronized void update(Directory<K> service, K u) throws BGException {
        // If the service throws, nothing below runs and the caches keep the old record.
        service.update(u);

        {
            List<K> list = cache;
            if (list != null) {
                // An id not found in the list is appended, so a new record shows up in list() and
                // in title lookups.
                boolean add = true;
                final int id = u.getId();
                for (int i = 0, size = list.size(); i < size; i++) {
                    K k = list.get(i);
                    if (k.getId() == id) {
                        list.set(i, u);
                        ConcurrentMap<String, K> titleMap = this.titleMap;
                        if (titleMap != null) {
                            // The old title is removed before the new one is put, otherwise a
                            // renamed record would stay reachable under its old title.
                            if (!titleMap.remove(((IdTitle) k).getTitle(), k)) {
                                titleMap.values().remove(k);
                            }
                            titleMap.put(((IdTitle) u).getTitle(), u);
                        }
                        add = false;
                        break;
                    }
                }
                if (add) {
                    list.add(u);
                    ConcurrentMap<String, K> titleMap = this.titleMap;
                    if (titleMap != null) {
                        titleMap.put(((IdTitle) u).getTitle(), u);
                    }
                }
            }
        }

        // With cache still empty, only the id maps are patched.
        ConcurrentMap<Integer, K> idMap = this.idMap;
        if (idMap != null) {
            idMap.put(u.getId(), u);
        } else {
            preloadIdMap.put(u.getId(), u);
        }

        version.incrementAndGet();
    }
}
