package ru.seltevo.bgbilling.kernel.base.phone.server;

import java.sql.Connection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMap;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMapItem;
import ru.seltevo.bgbilling.kernel.base.phone.server.bean.RangeMapDao;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.ref.ConcurrentReferenceHashMap;

public class RangeMapCache {
    private static final Logger logger = LogManager.getLogger();

    private final Map<Integer, List<RangeMapItem>> map;

    /**
     * Pending reloads per module, keyed by month start.
     */
    private static Map<Integer, Map<Long, Future<RangeMapCacheItem>>> moduleFutures = new HashMap<>();

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public RangeMapCache(Map<Integer, List<RangeMapItem>> map) {
        this.map = map;
    }

    public List<RangeMapItem> getList(Integer rangeMapId) {
        return map.get(rangeMapId);
    }

    /**
     * Возвращает true, если номер number принадлежит диапазону rangeMapId
     */
    public boolean contains(final Integer rangeMapId, final String number) {
        List<RangeMapItem> list = map.get(rangeMapId);
        if (list == null) {
            return false;
        }
        // Indexed loop instead of an iterator; returns at the first item that matches.
        for (int i = 0, size = list.size(); i < size; i++) {
            if (list.get(i).matches(number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Класс хранения элементов кэша с информацией о дате последней модификации в БД
     */
    private static class RangeMapCacheItem {
        final RangeMapCache cache;
        final long lastModified;

        public RangeMapCacheItem(RangeMapCache cache, long lastModified) {
            this.cache = cache;
            this.lastModified = lastModified;
        }
    }

    /**
     * Кэш диапазонов номеров по модулю и месяцу
     */
    private static final ConcurrentMap<Integer, ConcurrentReferenceHashMap<Long, RangeMapCacheItem>> cache = new ConcurrentHashMap<>();

    /**
     * Возвращает загруженный кэш диапазонов номеров для указанного модуля на месяц указанной даты
     */
    public static synchronized RangeMapCache getInstance(Connection con, int moduleId, Calendar hour) throws BGException {
        ConcurrentReferenceHashMap<Long, RangeMapCacheItem> map = cache.get(moduleId);
        // если кэш отсутствует, то создаем и добавляем
        if (map == null) {
            // Values are held softly, so a month's item may disappear under memory pressure and
            // will then be loaded again synchronously.
            ConcurrentReferenceHashMap<Long, RangeMapCacheItem> newMap = new ConcurrentReferenceHashMap<>(ConcurrentReferenceHashMap.ReferenceType.STRONG,
                    ConcurrentReferenceHashMap.ReferenceType.SOFT);
            // putIfAbsent keeps one map per module even if another thread added it first.
            map = cache.putIfAbsent(moduleId, newMap);
            // если параллельно встал другой поток, то используем его версию, иначе нашу
            if (map == null) {
                map = newMap;
            }
        }

        // Cloned so the caller's calendar is not changed; e.g. 15 March 14:30 becomes 1 March
        // 00:00.
        Calendar hourIn = (Calendar) hour.clone();
        // обнуляем дату и приводим к 1 дню месяца
        TimeUtils.clear_HOUR_MIN_MIL_SEC(hourIn);
        hourIn.set(Calendar.DAY_OF_MONTH, 1);

        Long dateMillis = hourIn.getTimeInMillis();

        Map<Long, Future<RangeMapCacheItem>> futures = moduleFutures.computeIfAbsent(moduleId, k -> new HashMap<>());
        Future<RangeMapCacheItem> future = futures.get(dateMillis);

        // если в фоне есть загруженный кэш, то подменяем его в основном хранилище
        if (future != null && future.isDone()) {
            try {
                RangeMapCacheItem newItem = future.get();

                // The loaded item is put into the map of the current moduleId, which started
                // the reload.
                map.remove(dateMillis);
                map.put(dateMillis, newItem);
                futures.put(dateMillis, null);

                logger.info("Finish Reloading RangeMap cache for mid " + moduleId + " and millis=>" + dateMillis);
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                futures.put(dateMillis, null);
            }
        }

        RangeMapCacheItem item = map.get(dateMillis);

        // The same table timestamp covers all months of a module, so one change makes every cached
        // month outdated.
        Calendar dbModTime = ServerUtils.getLastModificationTime(con, "zone_map_" + moduleId);

        // если в кэше есть итем и даты модификации совпадают, возвращаем сохраненные даннные
        if (item != null && (dbModTime == null || dbModTime.getTimeInMillis() == item.lastModified)) {
            return item.cache;
        }

        if (item == null) {
            logger.info("Loading RangeMap cache for mid " + moduleId + " and millis=>" + dateMillis);
            item = load(con, moduleId, hourIn, dbModTime);
            map.put(dateMillis, item);
        // если обновление в фоне еще не запущено - запускаем его
        } else if (futures.get(dateMillis) == null) {
            logger.info("Reloading RangeMap cache for mid " + moduleId + " and millis=>" + dateMillis);
            // The background task reuses the caller's connection rather than taking its own from a
            // pool.
            futures.put(dateMillis, executor.submit(() -> load(con, moduleId, hourIn, dbModTime)));
        }

        return item.cache;
    }

    /**
     * Synchronized on the class, like getInstance, so a background load waits while getInstance
     * holds the lock.
     */
    private static synchronized RangeMapCacheItem load(Connection con, int moduleId, final Calendar hourIn, Calendar dbModTime) throws BGException {
        try (RangeMapDao rangeMapDao = new RangeMapDao(con, moduleId)) {
            Map<Integer, List<RangeMapItem>> rangeMaps = new HashMap<>();

            for (RangeMap rangeMap : rangeMapDao.list()) {
                // The items of each range map are read as of the first day of the month.
                rangeMaps.put(rangeMap.getId(), rangeMapDao.listItems(rangeMap.getId(), hourIn.getTime()));
            }

            return new RangeMapCacheItem(new RangeMapCache(rangeMaps), dbModTime != null ? dbModTime.getTimeInMillis() : 0);
        }
    }
}
