/*
 * Caches IP resource data for one module and answers allocation queries from it: address
 * containment, reserving free addresses, and size, occupied and reserved counts per set of
 * categories. Category runtimes are built recursively from a category tree and hold the resource
 * runtimes of their category. Resource runtimes are loaded once per id through a map of futures,
 * so concurrent callers share a single database load. A read-write lock separates these loads and
 * subscription updates (read side) from cache resets (write side). Events keep the cache current:
 * subscribe and unsubscribe events write database rows and republish as subscription events, which
 * then occupy or free addresses in loaded runtimes, and modification events drop cached entries.
 */
package ru.seltevo.oss.systems.inventory.resource.server.ip.dynamic;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.PoolEventPublisher;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.bgbilling.modules.inet.server.InetUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.TreeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.concurrent.FutureResult;
import ru.seltevo.common.inet.IpAddress;
import ru.seltevo.common.inet.IpAddressRangeSet2;
import ru.seltevo.common.inet.IpRange;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.Node;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.util.Matcher;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpCategory;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResource;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResourceReserve;
import ru.seltevo.oss.systems.inventory.resource.common.event.IpResourceModifiedEvent;
import ru.seltevo.oss.systems.inventory.resource.common.event.IpResourceSubscribeEvent;
import ru.seltevo.oss.systems.inventory.resource.common.event.IpResourceSubscriptionEvent;
import ru.seltevo.oss.systems.inventory.resource.common.event.IpResourceUnsubscribeEvent;
import ru.seltevo.oss.systems.inventory.resource.server.bean.IpCategoryDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.IpResourceDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.IpResourceDynSubscriptionDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.IpResourceSubscriptionDao;

/**
 * Менеджер IP ресурсов. Кеширует данные об ip ресурсах и их категориях.
 */
public class IpResourceRuntimeManager
    implements EventListener<Event>
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Запись в таблице ip ресурсов.
     */
    public static final class IpResourceRange
        extends IpRange
    {
        /**
         * Записи действует с
         */
        public final long dateFrom;
        /**
         * Записи действует до
         */
        public final long dateTo;

        /**
         * Запись ip ресурса.
         */
        public IpResourceRange(IpResource ipResource, Calendar utilCalendar)
        {
            // The address span comes from the resource's from/to addresses. Each date is turned
            // into a long by InetUtils using the caller's calendar, so one calendar can be reused
            // while converting a whole list.
            super(ipResource.getAddressFrom(), ipResource.getAddressTo());
            dateFrom = InetUtils.dateFrom(ipResource.getDateFrom(), utilCalendar);
            dateTo = InetUtils.dateTo(ipResource.getDateTo(), utilCalendar);
        }
    }

    /**
     * Настройки БГБиллинга.
     */
    private final Setup setup;
    /**
     * Id модуля.
     */
    private final int mid;

    /**
     * Содержит все категории ip ресурсов.
     * Ключ - id категории, значение - объект категории ip ресурсов.
     */
    private final ConcurrentMap<Integer, IpCategoryRuntime> categoryMap = new ConcurrentHashMap<>();
    /**
     * Содержит все IP ресурсы.
     * Ключ - id ip ресурса, значение - объект ip ресурса.
     */
    private final ConcurrentMap<Integer, Future<IpResourceRuntime>> resourceMap = new ConcurrentHashMap<>();

    /**
     * Publisher for subscription events with type 1 (occupy) or 2 (free). It is created for every
     * instance, whether realtime or not.
     */
    private final PoolEventPublisher<IpResourceSubscriptionEvent> subscriptionEP;

    /**
     * The write lock is taken only to reset caches or to snapshot reserveManagerMap. Loads and
     * in-memory subscription updates take the read lock, so a reset waits for them and they never
     * see a half-cleared state.
     */
    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final Lock readLock = readWriteLock.readLock();
    private final Lock writeLock = readWriteLock.writeLock();

    /**
     * Все диапазоны ip-адресов
     */
    private volatile IpAddressRangeSet2<IpResourceRange> rangeSet;

    /**
     * Все категории ip ресурсов.
     */
    private volatile Map<Integer, IpCategory> ipCategoryMap;

    /**
     * Only a realtime instance registers itself for the four event classes that notify handles.
     * Without that, the caches are filled on demand but are not updated by subscription or
     * modification events.
     */
    public IpResourceRuntimeManager(boolean realtime, Setup setup, int mid)
        throws BGException
    {
        this.setup = setup;
        this.mid = mid;

        EventProcessor ep = EventProcessor.getInstance();

        // The numeric arguments are passed to the event processor unchanged.
        subscriptionEP = ep.newPoolEventPublisher(IpResourceSubscriptionEvent.class, mid, 500, 2000);

        if (realtime) {
            ep.addListener(this, IpResourceSubscriptionEvent.class, mid, null);
            ep.addListener(this, IpResourceSubscribeEvent.class, mid, null);
            ep.addListener(this, IpResourceUnsubscribeEvent.class, mid, null);
            ep.addListener(this, IpResourceModifiedEvent.class, mid, null);
        }
    }

    /**
     * Проверяет, что ip принадлежит ip ресурсу.
     *
     * @param address адрес
     * @param matcher дополнительный фильтр
     */
    public boolean contains(final byte[] address, final Matcher<IpResourceRange> matcher)
    {
        // Fast path: reads the volatile field once without locking. The local copy keeps a
        // concurrent reset to null from affecting this call.
        IpAddressRangeSet2<IpResourceRange> rangeSet = this.rangeSet;

        if (rangeSet != null) {
            return rangeSet.contains(address, matcher);
        }

        // The read lock keeps a reset, which nulls rangeSet under the write lock, from running
        // while the set is built. Readers are not exclusive, so two threads can both build it, and
        // the last assignment wins.
        readLock.lock();
        try {
            // Re-read under the lock, because another thread may have published the set between
            // the unlocked check and lock().
            rangeSet = this.rangeSet;
            if (rangeSet != null) {
                return rangeSet.contains(address, matcher);
            }

            try (ConnectionSet connectionSet = ConnectionSet.newInstance(setup, true);
                 IpResourceDao ipResourceDao = new IpResourceDao(connectionSet.getConnection(), mid)
            ) {
                final Calendar utilCalendar = new GregorianCalendar();
                rangeSet = IpAddressRangeSet2.newInstance(IpResourceRange.class, 1);
                // Every resource row is loaded, with no category filter; category and date
                // filtering happen through the matcher passed to contains.
                rangeSet.addAll(ipResourceDao.list()
                    .stream()
                    .map(a -> new IpResourceRange(a, utilCalendar))
                    .toList());

                this.rangeSet = rangeSet;

                return rangeSet.contains(address, matcher);
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
                // Any failure while loading is logged and the address is reported as contained.
                // Nothing is cached, so the next call tries the load again.
                return true;
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Получить IP ресурс из мапы. Или создает новый и кладет в мапу.
     *
     * @param id id IP ресурса
     */
    public IpResourceRuntime getResource(final Integer id)
        throws BGException
    {
        // A null connection set makes the private overload open and close its own.
        return getResource(null, id);
    }

    /**
     * Получить IP ресурс из мапы. Или создает новый и кладет в мапу.
     *
     * @param connectionSetExternal соединение с БД
     * @param id                    id IP ресурса
     */
    private IpResourceRuntime getResource(final ConnectionSet connectionSetExternal, final Integer id)
        throws BGException
    {
        // Per-id load with three phases: look up an existing future under the read lock, claim the
        // id with a new future under the write lock, then load from the database under the read
        // lock. Only the thread whose future won putIfAbsent does the load; every other thread
        // waits on that future.
        Future<IpResourceRuntime> result;

        readLock.lock();
        try {
            result = resourceMap.get(id);
        } catch (Exception ex) {
            throw new BGException(ex);
        } finally {
            readLock.unlock();
        }

        if (result != null) {
            try {
                // Waiting is capped at three minutes. A timeout, an interruption or a failed load
                // surfaces as a BGException.
                return result.get(3l, TimeUnit.MINUTES);
            } catch (Exception e) {
                throw new BGException(e);
            }
        }

        FutureResult<IpResourceRuntime> newResult = new FutureResult<>();

        writeLock.lock();
        try {
            // putIfAbsent under the write lock decides the single loader. If two threads miss at
            // once, one inserts newResult and the other gets that future back, which then differs
            // from its own.
            result = resourceMap.putIfAbsent(id, newResult);
            if (result == null) {
                result = newResult;
            }
        } catch (Exception ex) {
            throw new BGException(ex);
        } finally {
            writeLock.unlock();
        }

        // The losing thread waits on the winner's future; its own newResult is discarded and never
        // completed.
        if (result != newResult) {
            try {
                return result.get(3l, TimeUnit.MINUTES);
            } catch (Exception e) {
                throw new BGException(e);
            }
        }

        IpResourceRuntime newRuntime = null;
        boolean loaded = false;
        // The read lock is held for the whole load. A reload therefore waits until this future is
        // completed and then removes it, rather than clearing the maps while the load is still
        // running.
        readLock.lock();
        try {
            // An external connection set belongs to the caller and stays open. Only a set opened
            // here is closed in the inner finally.
            final ConnectionSet connectionSet = connectionSetExternal != null ? connectionSetExternal : ConnectionSet.newInstance(setup, true);
            try {
                final Connection con = connectionSet.getConnection();
                try (
                     IpResourceDao ipResourceDao = new IpResourceDao(con, mid);
                     IpResourceSubscriptionDao ipResourceSubscriptionDao = new IpResourceSubscriptionDao(con, mid)
                ) {
                    final IpResource resource = ipResourceDao.get(id);
                    if (resource != null) {
                        // The runtime is seeded with the resource row, its dynamic subscriptions,
                        // and its subscriptions valid at the current time.
                        newRuntime = new IpResourceRuntime(
                            resource,
                            new IpResourceDynSubscriptionDao(con, mid).listRuntime(id),
                            ipResourceSubscriptionDao.listRuntime(id, new Date(), null)
                        );
                    } else {
                        logger.error("IpResource not found with id=" + id);
                    }
                    // Set even when the row is missing, so a missing id keeps a completed future
                    // holding null. Later calls then get null without touching the database until
                    // a reload removes the entry.
                    loaded = true;
                }
            } finally {
                if (connectionSet != connectionSetExternal) {
                    connectionSet.close();
                }
            }

            // A missing resource yields null.
            return newRuntime;
        } catch (Exception ex) {
            throw new BGException(ex);
        } finally {
            // The future is completed in finally, even with null or after an exception, so
            // threads waiting on it are released instead of timing out. An entry whose load
            // failed is dropped, so the next call loads it again.
            if (!loaded) {
                resourceMap.remove(id, newResult);
            }
            newResult.set(newRuntime);
            readLock.unlock();
        }
    }

    /**
     * Получить категорию ip-ресурсов. Или создает новый и кладет в мапу.
     * <p>
     * - Если в categoryMap категория не найдена, то загружает новую и добавляет в categoryMap.
     *
     * @param id id категории
     */
    private IpCategoryRuntime getCategory(Integer id)
        throws BGException
    {
        // Looks up the cached category or builds it with loadCategory on a fresh connection set.
        // The set is closed by try-with-resources on every path.
        IpCategoryRuntime result = categoryMap.get(id);

        if (logger.isDebugEnabled()) {
            logger.debug("IpCategoryRuntime (from categoryMap): " + result + "; id => " + id);
        }

        if (result == null) {
            try (ConnectionSet connectionSet = ConnectionSet.newInstance(setup, true)) {
                IpCategoryRuntime newResult = loadCategory(connectionSet, id);

                if (logger.isDebugEnabled()) {
                    logger.debug("IpCategoryRuntime (from database): " + result + "; id => " + id);
                }

                // An id absent from the category tree is not cached, so each call for it goes back
                // to loadCategory.
                if (newResult == null) {
                    return null;
                }

                // Two threads may both build the same category. The first insert wins and the
                // later builder's runtime is dropped, so callers always share one instance per id.
                result = categoryMap.putIfAbsent(id, newResult);
                if (result == null) {
                    result = newResult;
                }

                connectionSet.commit();
            }
            return result;
        }

        return result;
    }

    /**
     * Получить категорию ip-ресурсов. Или создает новый и кладет в мапу.
     * <p>
     * - Если в categoryMap категория не найдена, то загружает новую и добавляет в categoryMap.
     *
     * @param id id категории
     */
    private IpCategoryRuntime getCategory(ConnectionSet connectionSet, Integer id)
        throws BGException
    {
        // Same as the overload above, but on the caller's connection set; loadCategory uses it for
        // child categories so a whole subtree loads on one connection.
        IpCategoryRuntime result = categoryMap.get(id);

        if (result == null) {
            IpCategoryRuntime newResult = loadCategory(connectionSet, id);

            if (newResult == null) {
                return null;
            }

            result = categoryMap.putIfAbsent(id, newResult);
            if (result == null) {
                result = newResult;
            }

            connectionSet.commit();
        }
        return result;
    }

    /**
     * Получить все категории IP-ресурсов
     */
    private Map<Integer, IpCategory> getIpCategoryRoot()
        throws BGException
    {
        // The volatile category map is built lazily and shared. Concurrent first calls may each
        // build it, and the last assignment stays. Reset to null by reload.
        Map<Integer, IpCategory> result = ipCategoryMap;

        if (result != null) {
            return result;
        }

        try (ConnectionSet connectionSet = ConnectionSet.newInstance(setup, true);
             IpCategoryDao ipCategoryDao = new IpCategoryDao(connectionSet.getConnection(), mid)
        ) {
            final List<IpCategory> ipCategoryList = ipCategoryDao.list();

            // A synthetic root with id 0 is passed to TreeUtils.tree together with the flat list.
            // The children that loadCategory walks come from that linking.
            IpCategory root = new IpCategory();
            root.setId(0);
            root.setTitle("Категории IP ресурсов");

            TreeUtils.tree(ipCategoryList, (Node) root);

            // Lookup map keyed by category id, built from the DAO's list.
            result = Id.newMap(ipCategoryList);
        }

        ipCategoryMap = result;

        return result;
    }

    /**
     * Загрузить категорию ip-ресурсов
     *
     * @param id id категории
     */
    private IpCategoryRuntime loadCategory(ConnectionSet connectionSet, int id)
        throws BGException
    {
        // Builds a category depth first: child categories first, each cached in categoryMap
        // through getCategory, then the resources listed for this category id. Children or
        // resources that resolve to null are left out of the arrays.
        IpCategory category = getIpCategoryRoot().get(id);

        if (logger.isDebugEnabled()) {
            logger.debug("loadCategory(...): category = " + category);
        }

        if (category == null) {
            return null;
        }

        final List<IpCategoryRuntime> children = new ArrayList<>();

        if (category.getChildren() != null) {
            for (final IpCategory child : category.getChildren()) {
                final IpCategoryRuntime childCategory = getCategory(connectionSet, child.getId());
                if (childCategory != null) {
                    children.add(childCategory);
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("loadCategory(...): children = " + children + "; size = " + children.size());
        }

        List<IpResource> resourceList = null;
        try (IpResourceDao ipResourceDao = new IpResourceDao(connectionSet.getConnection(), mid)) {
            resourceList = ipResourceDao.list(id);
        }

        final List<IpResourceRuntime> resources = new ArrayList<>();
        for (IpResource res : resourceList) {
            // Resources are fetched through getResource with the shared connection set, so one
            // already cached or being loaded by another thread is reused, not read again.
            final IpResourceRuntime resource = getResource(connectionSet, res.getId());
            if (resource != null) {
                resources.add(resource);
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("loadCategory(...): resources = " + resources + "; size = " + resources.size());
        }

        return new IpCategoryRuntime(
            id,
            children.toArray(new IpCategoryRuntime[children.size()]),
            resources.toArray(new IpResourceRuntime[resources.size()])
        );
    }

    /**
     * Зарезервировать список ресурсов из заданных категорий.
     *
     * @param list       контейнер для результата.
     * @param categories список категорий
     * @param millis     момент времени
     * @param timeout    таймаут занятости IP адреса
     * @param max        максимальное кол-во резервируемых адресов
     * @return результат резервирования последней обработанной категории; при значении <= 0 обход категорий прекращается.
     */
    public int reserve(final List<IpResourceReserve> list, final Set<Integer> categories, final long millis, long timeout, int max)
        throws BGException
    {
        // max is threaded through the categories in set order. Each category receives what the
        // previous one returned: for example, with max 10 and a first category returning 4, the
        // second category is called with 4. An id with no category is skipped.
        for (final Integer id : categories) {
            final IpCategoryRuntime category = getCategory(id);
            if (category == null) {
                continue;
            }

            max = category.reserve(list, millis, timeout, max);
            if (max <= 0) {
                return max;
            }
        }
        return max;
    }

    /**
     * В указанных категориях ищет свободный IP ресурс и резервирует его.
     *
     * @param categories список категорий
     * @param timeout    таймаут занятости IP адреса
     */
    public IpResourceReserve reserve(final Set<Integer> categories, long timeout)
        throws BGException
    {
        // Categories are tried in the set's iteration order, and the first non-null reservation is
        // returned. Returns null when the set is empty or no category yields a reservation.
        for (Integer id : categories) {
            IpCategoryRuntime category = getCategory(id);
            if (category == null) {
                continue;
            }

            final IpResourceReserve result = category.reserve(timeout);

            if (result != null) {
                return result;
            }
        }

        return null;
    }

    /**
     * В указанных категориях ищет id IP ресурса к которому принадлежит указанный IP адрес.
     *
     * @param categoryIds список категорий
     * @param address     IP адрес
     * @param millis      момент времени
     */
    public int getIpResourceId(final Set<Integer> categoryIds, byte[] address, long millis)
        throws BGException
    {
        // The first category that returns a positive id wins. Zero or negative results count as
        // not found, and -1 is returned when every category misses.
        for (Integer id : categoryIds) {
            final IpCategoryRuntime category = getCategory(id);
            if (category == null) {
                continue;
            }

            final int result = category.getIpResourceId(address, millis);

            if (result > 0) {
                return result;
            }
        }

        return -1;
    }

    /**
     * Подписка на указанный динамический адрес.
     * Публикует событие подписки.
     *
     * @param contractId     id договора подписчика
     * @param contractTitle  строковый идентификатор договора подписчика
     * @param ipResourceId   id IP ресурса
     * @param address        IP адрес
     * @param timeFrom       дата подключения
     * @param connectionId   id соединения
     * @throws BGException
     */
    public void subscribe(Connection con, int contractId, String contractTitle, int ipResourceId, byte[] address, Date timeFrom, long connectionId)
        throws BGException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("Subscribing " + IpAddress.toString(address) + " to contractId=" + contractId);
        }

        // Writes the occupation row on the caller's connection, with subscriber type -1. The
        // returned subscription id goes into the event.
        final long subscriptionId = new IpResourceDynSubscriptionDao(con, mid).occupie(ipResourceId, connectionId, address, timeFrom, -1, contractId, contractTitle);

        // Type 1 is the code that notify's switch handles as occupy, so a realtime instance marks
        // the address in its loaded runtime.
        subscriptionEP.publishAfterCommit(new IpResourceSubscriptionEvent((short) 1, mid, -1, contractId, contractTitle, ipResourceId, subscriptionId, address, null, timeFrom, null, true));
    }

    /**
     * Отписка от указанного динамического адреса.
     * Публикует событие отписки.
     *
     * @param contractId   id договора подписчика
     * @param ipResourceId id IP ресурса
     * @param address      IP адрес
     * @param timeTo       дата отключения
     * @param connectionId id соединения
     * @throws BGException
     */
    public void unsubscribe(Connection con, int contractId, final int ipResourceId, byte[] address, Date timeTo, long connectionId)
        throws BGException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("Unsubscribing " + IpAddress.toString(address) + " from contractId=" + contractId);
        }

        // Frees the row on the caller's connection. The id returned here identifies the
        // subscription in the type 2 event.
        long subscriptionId = new IpResourceDynSubscriptionDao(con, mid).free(ipResourceId, connectionId, address, timeTo, -1, contractId);

        subscriptionEP.publishAfterCommit(new IpResourceSubscriptionEvent((short) 2, mid, -1, contractId, null, ipResourceId, subscriptionId, address, null, null, timeTo, true));
    }

    /**
     * Dispatches on the event class. Subscribe and unsubscribe events change database rows on the
     * listener context's connection and republish as subscription events. Subscription events
     * change only the in-memory runtimes. Modification events drop cached data.
     */
    @Override
    public void notify(Event event, EventListenerContext ctx)
        throws BGException
    {
        if (event instanceof IpResourceSubscribeEvent subscribeEvent) {
            // ищем ip ресурс, которому принадлежит адрес, и создаем подписку
            byte[] address = subscribeEvent.getAddress();
            // The resource is found from the event's categories and the address, taking the
            // subscription start time as the moment. A result of -1 (no match) only logs an error
            // and writes nothing.
            int ipResourceId = getIpResourceId(subscribeEvent.getCategorieIds(), address, subscribeEvent.getTimeFrom().getTime());

            if (ipResourceId > 0) {
                long subscriptionId = new IpResourceDynSubscriptionDao(ctx.getConnection(), mid).occupie(ipResourceId,
                    subscribeEvent.getConnectionId(),
                    address,
                    subscribeEvent.getTimeFrom(),
                    subscribeEvent.getSubscriberType(),
                    subscribeEvent.getContractId(),
                    subscribeEvent.getSubscriberTitle());

                subscriptionEP.publish(new IpResourceSubscriptionEvent((short) 1, mid, subscribeEvent.getSubscriberType(), subscribeEvent.getContractId(), subscribeEvent.getSubscriberTitle(), ipResourceId, subscriptionId, address, null, subscribeEvent.getTimeFrom(), null, true));
            } else {
                logger.error("IpResource not found with categories=" + subscribeEvent.getCategorieIds() + " and ip=" + new IpAddress(address));
            }
        } else if (event instanceof IpResourceUnsubscribeEvent unsubscribeEvent) {
            // Unlike subscribe, the resource id is taken from the event directly, with no category
            // lookup.
            byte[] address = unsubscribeEvent.getAddress();

            long subscriptionId = new IpResourceDynSubscriptionDao(ctx.getConnection(), mid).free(
                unsubscribeEvent.getIpResourceId(),
                unsubscribeEvent.getConnectionId(),
                address,
                unsubscribeEvent.getTimeTo(),
                unsubscribeEvent.getSubscriberType(),
                unsubscribeEvent.getContractId()
            );

            subscriptionEP.publish(new IpResourceSubscriptionEvent((short) 2, mid, unsubscribeEvent.getSubscriberType(), unsubscribeEvent.getContractId(), null, unsubscribeEvent.getIpResourceId(), subscriptionId, address, null, null, unsubscribeEvent.getTimeTo(), true));
        } else if (event instanceof IpResourceSubscriptionEvent subscriptionEvent) {
            // Types other than 1 and 2 fall through the switch and are ignored.
            switch (subscriptionEvent.getType()) {
                case 1: {
                    readLock.lock();
                    try {
                        final Map<Integer, Future<IpResourceRuntime>> resourceMap = this.resourceMap;

                        // Only resources that already have a future are updated. One not loaded
                        // yet is skipped, because its later load reads the subscriptions from the
                        // database.
                        final Future<IpResourceRuntime> future = resourceMap.get(subscriptionEvent.getIpResourceId());
                        if (future != null) {
                            // Blocks without a timeout until an in-progress load completes. A null
                            // result, meaning a missing resource, is left alone.
                            final IpResourceRuntime resource = future.get();
                            if (resource != null) {
                                resource.occipie(subscriptionEvent.getSubscriptionId(), subscriptionEvent.getAddressFrom(), subscriptionEvent.getAddressTo(), subscriptionEvent.isDynamic());
                            }
                        }
                    } catch (Exception ex) {
                        throw new BGException(ex);
                    } finally {
                        readLock.unlock();
                    }
                    break;
                }
                case 2: {
                    readLock.lock();
                    try {
                        final Map<Integer, Future<IpResourceRuntime>> resourceMap = this.resourceMap;

                        final Future<IpResourceRuntime> future = resourceMap.get(subscriptionEvent.getIpResourceId());
                        if (future != null) {
                            final IpResourceRuntime resource = future.get();
                            if (resource != null) {
                                resource.free(subscriptionEvent.getSubscriptionId(), subscriptionEvent.getAddressFrom(), subscriptionEvent.getAddressTo(), subscriptionEvent.isDynamic());
                            }
                        }
                    } catch (Exception ex) {
                        throw new BGException(ex);
                    } finally {
                        readLock.unlock();
                    }
                    break;
                }
            }
        } else if (event instanceof IpResourceModifiedEvent) {
            // любое изменение категории или ресурса приводит к сбросу закешированных данных
            reload(((IpResourceModifiedEvent)event).getIpResourceCategoryId(), ((IpResourceModifiedEvent)event).getIpResourceId());
        }
    }

    /**
     * Сбросить закешированные данные категории и ресурса, а также все диапазоны и категории.
     */
    private void reload(final int categoryId, final int ipResourceId)
    {
        // Under the write lock, so it runs only when no load or subscription update holds the read
        // lock. Only the one category and one resource entry are removed. The range set and the
        // category tree are nulled, so the next contains or category load rebuilds them from the
        // database.
        writeLock.lock();
        try {
            categoryMap.remove(categoryId);
            resourceMap.remove(ipResourceId);
            rangeSet = null;
            ipCategoryMap = null;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Перезагрузить все настройки IP ресурса и его категории.
     */
    public void reloadResource(final int ipResourceId)
    {
        // Only a completed future is used, so the call never blocks. A resource still loading,
        // failed, or missing is left as is.
        final Future<IpResourceRuntime> future = resourceMap.get(ipResourceId);
        if (future != null && future.isDone()) {
            try {
                final IpResourceRuntime resource = future.get();
                if (resource != null) {
                    // The category id comes from the cached runtime, so the resource's category
                    // entry is dropped along with it.
                    reload(resource.categoryId, ipResourceId);
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * В отдельном потоке перезагружает все загруженные IP ресурсы указанных категорий.
     */
    public void reload(final LinkedHashSet<Integer> ipResourceCategoryIds)
    {
        // Runs asynchronously and returns at once; the caller gets no signal of completion.
        new Thread("ip-resource-reload")
        {
            @Override
            public void run()
            {
                // Collects loaded runtimes whose category is among the given ids. Futures still
                // pending are skipped, and a failed get is logged and mapped to null so it is
                // filtered out.
                final Set<IpResourceRuntime> set = IpResourceRuntimeManager.this.resourceMap.values().stream()
                    .filter(a -> a.isDone())
                    .map(a -> {
                        try {
                            return a.get();
                        } catch (InterruptedException | ExecutionException e) {
                            logger.error(e.getMessage(), e);
                        }
                        return null;
                    })
                    .filter(a -> a != null && ipResourceCategoryIds.contains(a.categoryId))
                    .collect(Collectors.toSet());

                // Holding the write lock across the loop applies all resets as one step for
                // readers. The nested reload takes the same write lock again, which the reentrant
                // lock allows.
                writeLock.lock();
                try {
                    for (final IpResourceRuntime r : set) {
                        reload(r.categoryId, r.id);
                    }
                } finally {
                    writeLock.unlock();
                }
            }
        }.start();
    }

    /**
     * Factory for reserve managers, used by getReserveManager when no manager exists yet for a
     * category list. Being protected, it can be overridden.
     */
    protected IpResourceReserveManager newReserveManager(LinkedHashSet<Integer> ipResourceCategoryIds)
    {
        return new IpResourceReserveManager(setup, mid, ipResourceCategoryIds, this);
    }

    /**
     * Plain HashMap, guarded by synchronized blocks in getReserveManager. initPools and status
     * copy it under the write lock, which excludes getReserveManager because that method holds the
     * read lock.
     */
    private final Map<List<Integer>, IpResourceReserveManager> reserveManagerMap = new HashMap<>();

    /**
     * Создать или получить пул указанных, уникальных по категориям ip ресурсов.
     */
    public IpResourceReserveManager getReserveManager(LinkedHashSet<Integer> ipResourceCategoryIds, String name)
    {
        return getReserveManager(ipResourceCategoryIds, name, new IpResourceReserveManager.IpResourceReserveManagerConfig());
    }

    /**
     * Создать или получить пул указанных, уникальных по категориям ip ресурсов.
     */
    public IpResourceReserveManager getReserveManager(LinkedHashSet<Integer> ipResourceCategoryIds, String name, IpResourceReserveManager.IpResourceReserveManagerConfig config)
    {
        readLock.lock();
        try {
            synchronized (reserveManagerMap) {
                // The key is a list in the set's insertion order, so {1, 2} and {2, 1} give two
                // separate managers. Equal ordered sets share one.
                final List<Integer> list = new ArrayList<>(ipResourceCategoryIds);
                IpResourceReserveManager result = reserveManagerMap.get(list);
                if (result == null) {
                    reserveManagerMap.put(list, result = newReserveManager(ipResourceCategoryIds));
                }
                // Every call adds its name to the shared manager and replaces its config, so the
                // most recent caller's config applies to all users of that pool.
                result.names.add(name);
                result.setConfig(config);
                return result;
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Возвращает суммарное количество всех IP адресов доступных для заданного списка категорий
     *
     * @param categories набор категорий
     */
    public long getSize(final Set<Integer> categories)
        throws BGException
    {
        long result = 0;

        if (logger.isDebugEnabled()) {
            logger.debug("getSize(...): categories => " + categories);
        }

        for (final Integer id : categories) {
            final IpCategoryRuntime category = getCategory(id);

            if (logger.isDebugEnabled()) {
                logger.debug("getSize(...): category => " + category);
            }

            if (category == null) {
                continue;
            }

            long size = category.getSize();

            if (logger.isDebugEnabled()) {
                logger.debug("getSize(...): category.getSize() => " + size);
            }

            // Long.MIN_VALUE from any category is returned as is, and the sums of earlier
            // categories are dropped. Otherwise sizes add up, with missing categories counting as
            // zero.
            if (size == Long.MIN_VALUE) {
                return Long.MIN_VALUE;
            }
            result += size;
        }
        return result;
    }

    /**
     * Возвращает количество всех занятых IP адресов для заданного списка категорий
     *
     * @param categories набор категорий
     */
    public long getOccupiedCount(final Set<Integer> categories)
        throws BGException
    {
        // Categories that cannot be loaded add nothing, so an empty or unknown set gives 0.
        long result = 0;

        for (final Integer id : categories) {
            final IpCategoryRuntime category = getCategory(id);

            if (category == null) {
                continue;
            }

            result += category.getOccupiedCount();
        }

        return result;
    }

    /**
     * Возвращает количество всех IP адресов зарезервированных в данный момент для заданного списка категорий
     *
     * @param categories набор категорий
     */
    public long getReservedCount(final Set<Integer> categories)
        throws BGException
    {
        long result = 0;

        for (final Integer id : categories) {
            final IpCategoryRuntime category = getCategory(id);
            if (category == null) {
                continue;
            }

            result += category.getReservedCount();
        }

        return result;
    }

    /**
     * Возвращает сумму количества всех занятых и зарезервированных IP адресов для заданного списка категорий
     *
     * @param categories набор категорий
     */
    public long getOccupiedAndReservedCount(final Set<Integer> categories)
        throws BGException
    {
        long result = 0;

        for (final Integer id : categories) {
            final IpCategoryRuntime category = getCategory(id);
            if (category == null) {
                continue;
            }

            // Adds both counts per category; this equals getOccupiedCount plus getReservedCount,
            // but needs only one category lookup per id.
            result += category.getOccupiedCount() + category.getReservedCount();
        }

        return result;
    }

    /**
     * Приостанавливает пакетное резервирование ip адресов во всех пулах.
     */
    public void initPools(final ParameterMap config)
    {
        // The config parameter is not read. The lock is released before the managers are paused,
        // so pauseBatchReserve runs without holding the manager's lock.
        writeLock.lock();
        final List<IpResourceReserveManager> list;
        try {
            // снимок списка менеджеров резервирования
            list = new ArrayList<>(reserveManagerMap.values());
        } finally {
            writeLock.unlock();
        }

        for (final IpResourceReserveManager reserveManager : list) {
            reserveManager.pauseBatchReserve();
        }
    }

    /**
     * Информация о статусе резервации ip адресов.
     */
    public String status()
    {
        // Builds one line per pool from a snapshot copied under the write lock, so
        // getReserveManager cannot change the map while it is copied.
        StringBuilder sb = new StringBuilder();
        writeLock.lock();
        final List<IpResourceReserveManager> list;
        try {
            // снимок списка менеджеров резервирования
            list = new ArrayList<>(reserveManagerMap.values());
        } finally {
            writeLock.unlock();
        }

        try {
            int i = 0;
            for (final IpResourceReserveManager reserveManager : list) {
                // i is checked before it is incremented, so pools at positions 0 through 50 are
                // written. The next one adds a single skip line and ends the loop.
                if (i++ > 50) {
                    sb.append("Skip next pools: " + (list.size() - 50) + "\n");
                    break;
                }
                sb.append("IP pool [" + Utils.toString(reserveManager.names) + "] ")
                    .append("ipCategoryIds: " + reserveManager.getIpResourceCategoryIds() + ", ")
                    .append("size: " + reserveManager.getSize() + ", ")
                    .append("occupied: " + reserveManager.getOccupiedCount() + ", ")
                    .append("reserved: " + reserveManager.getReservedCount() + ", ")
                    .append("localReserved: " + reserveManager.getLocalReservedCount() + ", ")
                    .append("fetchSize: " + reserveManager.getFetchSize())
                    .append('\n');
            }
            // Removes the trailing newline of the last line; with no pools the result is an empty
            // string.
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
        } catch (Exception ex) {
            // An exception from a manager's getters is logged, and the text built so far is
            // returned.
            logger.error(ex.getMessage(), ex);
        }

        return sb.toString();
    }

    /**
     * Returns the live concurrent map itself, so callers in the package see entries added or
     * dropped later.
     */
    ConcurrentMap<Integer, IpCategoryRuntime> getLoadedCategoryMap()
    {
        return categoryMap;
    }
}
