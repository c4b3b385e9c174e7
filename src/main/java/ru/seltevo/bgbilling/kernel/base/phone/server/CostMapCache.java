/*
 * Keeps, per module, every cost map tree and the geographic code tree in memory, and rebuilds them
 * when the database modification time of the module's zone map table changes. The first
 * getInstance call for a module, or one made after the soft reference was cleared, builds the data
 * synchronously on the caller's connection. Later calls that see a changed time keep returning the
 * old copy while a single background thread builds a new one. A following call swaps that copy in
 * once its future is done. getInstance is synchronized, so the futures map is only touched under
 * the class lock.
 */
package ru.seltevo.bgbilling.kernel.base.phone.server;

import java.lang.ref.SoftReference;
import java.sql.Connection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.CostMap;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.CostMapItem;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.GeographicCode;
import ru.seltevo.bgbilling.kernel.base.phone.server.bean.CostMapManager;
import ru.seltevo.bgbilling.kernel.base.phone.server.bean.GeographicCodeManager;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Кэш дерева стоимостных блоков и географических кодов по модулям.
 */
public class CostMapCache {
    private static Logger logger = LogManager.getLogger();

    /**
     * Holds one pending reload per module id; an absent or null entry means no reload is running,
     * and consumed futures are reset to null rather than removed.
     */
    private static Map<Integer, Future<CostMapCacheItem>> futures = new HashMap<>();

    /**
     * A single thread, so reloads for all modules run one after another.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Класс хранения элементов дерева с информацией о дате последней модификации в БД
     */
    private static class CostMapCacheItem {
        final CostMapCache cache;
        /**
         * Modification time in millis seen when the data was scheduled or loaded, or 0 if the
         * database reported none.
         */
        final long lastModified;

        public CostMapCacheItem(CostMapCache cache, long lastModified) {
            this.cache = cache;
            this.lastModified = lastModified;
        }
    }

    /**
     * Кэш стоимостных блоков по идентификатору модуля
     */
    private static final ConcurrentHashMap<Integer, SoftReference<CostMapCacheItem>> cache = new ConcurrentHashMap<>();

    /**
     * Возвращает загруженный кэш стоимостных блоков для указанного идентификатора модуля
     */
    public static synchronized CostMapCache getInstance(Connection con, int mid) throws BGException {
        Future<CostMapCacheItem> future = futures.get(mid);

        // если в фоне есть загруженный кэш, то подменяем его в основном хранилище
        if (future != null && future.isDone()) {
            try {
                logger.debug("Reloading costMap is done..");

                // Does not block, because isDone was checked above.
                CostMapCacheItem newItem = future.get();
                cache.remove(mid);
                cache.put(mid, new SoftReference<>(newItem));
                // Clearing the entry lets a later stale call schedule another reload.
                futures.put(mid, null);

                logger.info("Finish Reloading costMap cache and geo codes for mid " + mid);
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                // After a failed load the entry is cleared too, so the next call with a changed
                // time submits a new reload.
                futures.put(mid, null);
            }
        }

        SoftReference<CostMapCacheItem> ref = cache.get(mid);
        CostMapCacheItem item = ref != null ? ref.get() : null;

        // For mid 3 this asks about the table "zone_map_3".
        Calendar dbModTime = ServerUtils.getLastModificationTime(con, "zone_map_" + mid);

        // если в кэше есть итем и даты модификации совпадают, возвращаем сохраненные даннные
        if (item != null && (dbModTime == null || dbModTime.getTimeInMillis() == item.lastModified)) {
            return item.cache;
        }

        // если не загружены еще, то делаем сразу
        if (item == null) {
            logger.info("First loading costMap cache and geo codes for mid " + mid);
            // This also runs when the soft reference was cleared under memory pressure, and then
            // the caller waits for a full load.
            item = new CostMapCacheItem(new CostMapCache(con, mid), dbModTime != null ? dbModTime.getTimeInMillis() : 0);
            cache.put(mid, new SoftReference<>(item));
            return item.cache;
        }
        // если же в фоне не запущено - то запускаем обновление в фоне
        else if (futures.get(mid) == null) {

            logger.info("Start Reloading costMap cache and geo codes for mid " + mid);

            // The task records the dbModTime captured now. If the table changes again during the
            // load, the next call sees a mismatch and schedules yet another reload.
            futures.put(mid, executor.submit(() -> {
                // The task works on its own connection from the pool, released in finally, and
                // does not use the caller's con.
                Connection conSync = Setup.getSetup().getDBConnectionFromPool();
                CostMapCacheItem result;
                try {
                    result = new CostMapCacheItem(new CostMapCache(conSync, mid), dbModTime != null ? dbModTime.getTimeInMillis() : 0);
                } finally {
                    ServerUtils.closeConnection(conSync);
                }
                return result;
            }));

            logger.debug("Start Reloading costMap cache and geo codes for mid " + mid + "..Ok");
        }

        // Stale data is returned while the background reload is still running.
        return item.cache;
    }

    /**
     * Cost map id to root tree item, filled once by the constructor from every map the manager
     * lists.
     */
    private final Map<Integer, CostMapItem> costMaps = new HashMap<>();

    private final GeographicCode geographicCode;

    private CostMapCache(Connection con, int mid) throws BGException {
        try (CostMapManager cmm = new CostMapManager(con, mid)) {
            for (CostMap map : cmm.list()) {
                costMaps.put(map.getId(), cmm.getTree(map.getId(), false));
            }
        }

        GeographicCodeManager gcm = new GeographicCodeManager(con, mid);
        this.geographicCode = gcm.getTree(false);
    }

    /**
     * Возвращает дерево стоимостных блоков
     */
    public CostMapItem getTree(int costMapId) throws BGException {
        // Returns null for an id that was never loaded or was deleted; CostMapTariffTreeNode
        // reports that as an error.
        return costMaps.get(costMapId);
    }

    /**
     * Удаление кэша дерева стоимостных блоков
     */
    public void deleteTreeFromCache(int costMapId) {
        // Removes the tree from the shared instance, so every caller gets null for this id until a
        // newly loaded instance is swapped in.
        costMaps.remove(costMapId);
    }

    /**
     * Дерево географических кодов
     */
    public GeographicCode getGeographicCode() {
        return geographicCode;
    }
}
