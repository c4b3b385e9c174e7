/*
 * Keeps a local queue of dynamic IP addresses reserved in advance from a set of resource
 * categories, so that reserve() can usually hand one out without waiting. A batch refill runs on
 * the shared scheduler, normally 9 minutes after the previous batch. It also runs early when the
 * queue drops below needFetchSize, and synchronously when a caller finds the queue empty. Each
 * batch recycles handed-out and expired addresses, prunes the static reserved map, asks the
 * runtime manager for new addresses and, in modes other than 0, mirrors them in a per-module
 * database table. The instance lock guards rescheduling and synchronous refills, while the static
 * MAIN_LOCK runs batches from all instances one at a time.
 */
package ru.seltevo.oss.systems.inventory.resource.server.ip.dynamic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.errorlog.server.AlarmSender;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.inet.IpAddress;
import ru.seltevo.common.jmx.AnnotatedMBean;
import ru.seltevo.common.jmx.MBeanAttribute;
import ru.seltevo.common.worker.WorkerThreadFactory;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResourceReserve;

public class IpResourceReserveManager implements Runnable
{
	private final static Logger logger = LogManager.getLogger();

	/**
	 * Supplies pooled database connections for the modes that keep reservations in a table.
	 */
	private DefaultServerSetup setup;

	/**
	 * Holder for settings applied by setConfig through the setters, so negative alarm values in it
	 * are ignored.
	 */
	public static final class IpResourceReserveManagerConfig {
		public double alarmFreePercent = 10;
		public int alarmFreeCount = 300;
		public boolean categoryRoundRobin = false;
		public boolean categoryRoundRobinLeastConn = false;
	}

	/**
	 * Guards replacement of task and the synchronous refill in reserveImpl; run() and the
	 * rescheduling step also take it.
	 */
	private ReentrantLock lock = new ReentrantLock();

	/**
	 * Names shown in the fullness alarm message and the MBean; a concurrent set because it is
	 * public and can be changed while batches read it.
	 */
	public Set<String> names = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	/**
	 * minFetchSize..maxFetchSize bound fetchSize, which grows on forced batches and shrinks slowly
	 * on scheduled ones.
	 */
	private volatile int minFetchSize;
	private volatile int maxFetchSize;
	private volatile int fetchSize; // Размер текущей выборки
	/**
	 * Refill threshold, kept at fetchSize / 5, e.g. 10 for the initial fetchSize of 50.
	 */
	private volatile int needFetchSize;
	/**
	 * Converted to 600000 ms and passed to manager.reserve as the lifetime of each new
	 * reservation.
	 */
	private final int timeout = 10; // Минут.

	/**
	 * Iteration order decides the category order in round-robin reservation and in merge.
	 */
	private final LinkedHashSet<Integer> ipResourceCategoryIds;

	private final IpResourceRuntimeManager manager;

	/**
	 * One table per module, e.g. module 3 uses inv_ip_resource_dyn_reserve_3.
	 */
	private final String tableName;

	/**
	 * The pending run of this manager on the shared scheduler; null after pauseBatchReserve.
	 */
	private volatile ScheduledFuture<?> task = null;

	// общий пул для всех ip-manager
	private static final ScheduledThreadPoolExecutor scheduler
		= new ScheduledThreadPoolExecutor(8, new WorkerThreadFactory("ip-dyn-reserve", null, null));

	/**
	 * Addresses ready to hand out, in reservation order; capacity is fixed at maxFetchSize * 10,
	 * e.g. 1800 for the default 180.
	 */
	private final ArrayBlockingQueue<IpResourceReserve> reserved;

	/**
	 * Addresses handed out or expired, waiting for the next batch to shorten or drop their
	 * reservation.
	 */
	private final ConcurrentLinkedQueue<IpResourceReserve> free = new ConcurrentLinkedQueue<IpResourceReserve>();

	/**
	 * Overwritten in the constructor; 0 keeps reservations only in memory, 2 mirrors them in the
	 * table inside an explicit transaction, any other value mirrors them without changing
	 * auto-commit.
	 */
	private int mode = 2; // 1 - обычный  0 - standalone 2 - optimized

	/**
	 * An alarm needs both thresholds to be crossed: occupied percent above 100 - alarmFreePercent
	 * and free count below alarmFreeCount.
	 */
	private volatile double alarmFreePercent = 10;
	private volatile int alarmFreeCount = 300;

	private boolean categoryRoundRobin = false;

	private boolean categoryRoundRobinLeastConn = false;

	/**
	 * Set by the init thread when the pool has at most 40 addresses; it stays false until that
	 * thread finishes and then silences skip logging and reload for non-forced batches.
	 */
	private boolean microPool = false;
	/**
	 * Latches to true once staticReserved holds more than 100 resources and is never reset, so
	 * pruning then covers only this manager's categories.
	 */
	private volatile boolean manyIpResources = false;

	/**
	 * Fetch bounds come from the global setup, falling back to the module setup and then to
	 * 20/180; when there is no module setup, the defaults are used directly.
	 */
	IpResourceReserveManager(Setup setup, int moduleId, LinkedHashSet<Integer> ipResourceCategories, IpResourceRuntimeManager manager)
	{
		this.setup = setup;
		this.tableName = "inv_ip_resource_dyn_reserve_" + moduleId;
		this.ipResourceCategoryIds = ipResourceCategories;
		this.manager = manager;

		ParameterMap moduleSetup = setup.getModuleSetup(moduleId);
		if (moduleSetup == null) {
			this.minFetchSize = 20;
			this.maxFetchSize = 180;
		}
		else {
			this.minFetchSize = setup.getInt("ipResource.reserve.minFetchSize", moduleSetup.getInt("ipResource.reserve.minFetchSize", 20));
			this.maxFetchSize = setup.getInt("ipResource.reserve.maxFetchSize", moduleSetup.getInt("ipResource.reserve.maxFetchSize", 180));
		}
		// The mode key is looked up the same way, global setup first, then module setup, then 1.
		this.mode = setup.getInt("ipResource.reserve.mode", moduleSetup != null ? moduleSetup.getInt("ipResource.reserve.mode", 1) : 1);
		logger.info("minFetchSize: {}; maxFetchSize: {}; mode: {}", minFetchSize, maxFetchSize, mode);
		this.fetchSize = 50;
		this.needFetchSize = fetchSize / 5;
		this.reserved = new ArrayBlockingQueue<IpResourceReserve>(maxFetchSize * 10);

		// The pool size is queried on a separate thread so the constructor does not wait on the
		// manager; a BGException there leaves microPool false.
		new Thread(()->{
			try {
				microPool = this.manager.getSize(ipResourceCategoryIds) <= 40;
			}
			catch (BGException e) {
				logger.error(e.getMessage(), e);
			}
		}, "ip-resource-reserve-manager-init" ).start();

		// The MBean is named by the category ids joined with "-", e.g. categories 1 and 2 give
		// "1-2".
		AnnotatedMBean.register(this, Utils.toString(ipResourceCategories, "-"));
	}

	/**
	 * Зарезервировать адрес и вернуть его. Если зарезервировать нельзя - вернет null.
	 * Вызов блокируемый.
	 */
	public IpResourceReserve reserve()
	{
		// Adding the returned address to free with its hand-out time makes the next batch shorten
		// its reservation to that time, so it is dropped from the table or static map about one
		// minute later.
		IpResourceReserve result = reserveImpl();

		if( result != null ) {
			result.setReserveTime(System.currentTimeMillis());
			free.add(result);
		}

		return result;
	}

	private IpResourceReserve reserveImpl()
	{
		// Captured once so every expiry check in this call compares against the moment the call
		// started.
		final long millis = System.currentTimeMillis();

		IpResourceReserve reserve = reserveImpl0(millis);
		if (reserve != null)
			return reserve;

		try {
			// Waits at most 9 seconds for a running refill, then gives up with null.
			if(! lock.tryLock(9, TimeUnit.SECONDS)) {
				logger.error("Timeout waiting ipResourceReserveManager lock!");
				return null;
			}

			try {
				// Retried under the lock because another thread may have refilled the queue while
				// this one waited.
				reserve = reserveImpl0(millis);
				if (reserve != null)
					return reserve;

				// force = true makes fetchSize grow and bypasses the microPool silencing.
				reserveBatch(true);

				reserve = reserved.poll();
				// Expired entries polled here are skipped until a live one or the end of the queue
				// is reached.
				while( reserve != null && reserve.getTimeout() < millis ) {
					reserve = reserved.poll();
				}
				if( reserve != null ) {
					return reserve;
				}
			} catch (BGException e) {
				logger.error(e.getMessage(), e);
			} finally {
				lock.unlock();
			}
		} catch (InterruptedException ex) {
			logger.error(ex.getMessage(), ex);
			return null;
		}

		// Reached after a BGException in the batch; takes anything another thread may have added
		// meanwhile.
		reserve = reserved.poll();
		while( reserve != null && reserve.getTimeout() < millis) {
			reserve = reserved.poll();
		}
		if( reserve != null ) {
			return reserve;
		}

		return null;
	}

	/**
	 * Polls past expired entries, moving them to free, and on success may trigger an early
	 * background refill; it never blocks longer than one second.
	 */
	private IpResourceReserve reserveImpl0(final long millis)
	{
		IpResourceReserve reserve = reserved.poll();
		while( reserve != null && reserve.getTimeout() < millis ) {
			free.add(reserve);
			reserve = reserved.poll();
		}
		if( reserve == null ) {
			return null;
		}

		// E.g. with fetchSize 50, needFetchSize is 10, so taking an address that leaves 9 queued
		// schedules a refill.
		if( reserved.size() < needFetchSize ) {
			try {
				// If the lock is busy, the refill is skipped and the address is still returned.
				if (lock.tryLock(1, TimeUnit.SECONDS)) {
					logger.debug("Force reserveBatch.");
					try {
						final ScheduledFuture<?> task = this.task;
						if (task != null && !task.isDone()) {
							// A pending run more than 60 ms away is cancelled and replaced by an
							// immediate one; a run due sooner, or already running (negative
							// delay), is left alone.
							if (task.getDelay(TimeUnit.MILLISECONDS) > 60) {
								task.cancel(false);
								this.task = scheduler.schedule(this, 0, TimeUnit.MILLISECONDS);
							}
						} else {
							this.task = scheduler.schedule(this, 0, TimeUnit.MILLISECONDS);
						}
					} finally {
						lock.unlock();
					}
				} else {
					logger.debug("Timeout wait lock for force reserveBatch.");
				}
			} catch (InterruptedException ex) {
				logger.error(ex.getMessage(), ex);
			}
		}

		return reserve;
	}

	/**
	 * Scheduler entry point; unlike reserveImpl it waits for the lock without a time limit and
	 * runs a non-forced batch.
	 */
	@Override
	public void run()
	{
		lock.lock();
		try {
			reserveBatch(false);
		} catch (BGException e) {
			logger.error(e.getMessage(), e);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * общая блокировка, распределяющая получение зарезервированных адресов из разных пулов между pool/modules.
	 */
	private static final ReentrantLock MAIN_LOCK = new ReentrantLock();

	/**
	 * Time of the last failed batch, 0 after a successful one; any batch within 8 seconds of it is
	 * skipped.
	 */
	private volatile long reserveErrorLastTime = 0;
	/**
	 * Consecutive failed batches; more than 2 allows a reload of the categories.
	 */
	private volatile long reserveErrorCount = 0;

	/**
	 * Limits reloads to one every 3 hours.
	 */
	private volatile long reloadLastTime = 0;

	/**
	 * Memory-only batch: frees expired queue heads, records every freed address in
	 * IpResourceRuntime.staticReserved with timeout "now", prunes entries older than a minute and
	 * reserves new addresses into the queue.
	 */
	private boolean reserveBatchStandalone(int max, boolean force) throws BGException, SQLException
	{
		final long now = System.currentTimeMillis();
		final long lastMinute = now - 60000;

		int result = 0;
		long millis = System.currentTimeMillis();
		IpResourceReserve reserve = reserved.peek();
		// Only the head is inspected, so the loop stops at the first unexpired entry even if later
		// ones have expired.
		while( reserve != null && reserve.getTimeout() < millis ) {
			reserve = reserved.poll();
			reserve.setReserveTime(millis);
			free.add(reserve);
			reserve = reserved.peek();
		}

		reserve = free.poll();
		while( reserve != null ) {
			// Resetting the timeout to now keeps the address marked as reserved for about one more
			// minute before freeByTimeout removes it.
			reserve.setTimeout(millis);
			ConcurrentMap<IpAddress, Long> resource = IpResourceRuntime.staticReserved.get(reserve.getIpResourceId());
			if( resource != null ) {
				resource.put(new IpAddress(reserve.getAddress()), reserve.getTimeout());
			}

			reserve = free.poll();
		}

		freeByTimeout(lastMinute);

		// зарезервировать новые
		List<IpResourceReserve> list = new ArrayList<IpResourceReserve>(max > 10 ? max : 10);
		// Round-robin may lower max to a multiple of the category count, and the success check
		// below uses that lowered value.
		if (categoryRoundRobin) {
			max = categoryRoundRobinReserve(max, now, list);
		} else {
			manager.reserve(list, ipResourceCategoryIds, now, TimeUnit.MILLISECONDS.convert(timeout, TimeUnit.MINUTES), max);
		}

		result += list.size();
		for( IpResourceReserve res : list ) {
			reserved.add(res);
		}

		// Success means the full request or at least 20 addresses, e.g. 25 of 180 succeeds while
		// 12 of 50 counts as a failed batch.
		return result >= max || result >= 20;
	}

	/**
	 * Removes static reservations whose timeout is more than a minute old.
	 */
	private void freeByTimeout(final long lastMinute) {
		if (! manyIpResources && IpResourceRuntime.staticReserved.size() > 100)
			manyIpResources = true;

		if (manyIpResources) {
			// кандидатов на освобождение будем брать только тех, которых мы достаем
			for (Integer categoryId : ipResourceCategoryIds) {
				// Categories not loaded in the manager are skipped.
				IpCategoryRuntime categoryRuntime = (IpCategoryRuntime) manager.getLoadedCategoryMap().get(categoryId);
				if (categoryRuntime == null)
					continue;
				IpResourceRuntime[] resources = categoryRuntime.getIpResources();
				for (int i = 0; i < resources.length; i++) {
					IpResourceRuntime resource = resources[i];
					ConcurrentMap<IpAddress, Long> map = IpResourceRuntime.staticReserved.get(resource.id);
					if (map != null) {
						Iterator<Long> iter = map.values().iterator();
						Long time;
						while (iter.hasNext()) {
							time = iter.next();
							if (time < lastMinute) {
								iter.remove();
							}
						}
					}
				}
			}
		} else {
			for (ConcurrentMap<IpAddress, Long> resource : IpResourceRuntime.staticReserved.values()) {
				Iterator<Long> iter = resource.values().iterator();
				Long time;
				while (iter.hasNext()) {
					time = iter.next();
					if (time < lastMinute) {
						iter.remove();
					}
				}
			}
		}
	}

	/**
	 * Database batch under a table write lock, so other sessions using the table wait until UNLOCK
	 * TABLES in the finally block. Its steps are: purge rows older than a minute, shorten or
	 * delete rows for freed addresses, copy all rows into staticReserved, prune, then reserve and
	 * insert new addresses.
	 */
	private boolean reserveBatch(final Connection con, int max) throws BGException, SQLException
	{
		final Statement stmt = con.createStatement();

		stmt.executeUpdate("LOCK TABLES " + tableName + " WRITE");
		int result = 0;
		try
		{
			// Очистка локальной таблицы от устаревших записей
			final long now = System.currentTimeMillis();
			final long lastMinute = now - 60 * 1000;
			PreparedStatement ps = con.prepareStatement("DELETE FROM " + tableName + " WHERE timeout<?");
			ps.setLong(1, lastMinute);
			int deleteCount = ps.executeUpdate();
			logger.debug("Deleted " + deleteCount + " old IPs");
			ps.close();

			long millis = System.currentTimeMillis();
			IpResourceReserve reserve = reserved.peek();
			while( reserve != null && reserve.getTimeout() < millis ) {
				reserve = reserved.poll();
				reserve.setReserveTime(millis);
				free.add(reserve);
				reserve = reserved.peek();
			}

			// обновить таймаут занятых адресов и удалить устаревшие записи в БД
			PreparedStatement updatePS = con.prepareStatement("UPDATE " + tableName + " SET timeout=? WHERE timeout=? AND ipResourceId=? AND address=?");
			PreparedStatement deletePS = con.prepareStatement("DELETE FROM " + tableName + " WHERE timeout=? AND ipResourceId=? AND address=?");

			reserve = free.poll();
			while( reserve != null ) {
				long reserveTimeout = reserve.getTimeout();
				long reserveTime = reserve.getReserveTime();
				// адрес больше не резервированный, можно удалить запись
				if( reserveTimeout < lastMinute || (reserveTime > 0 && reserveTime < lastMinute)) {
					deletePS.setLong(1, reserveTimeout);
					deletePS.setInt(2, reserve.getIpResourceId());
					deletePS.setBytes(3, reserve.getAddress());
					deletePS.executeUpdate();
				} else {
					// обновить таймаут занятого/возвращаемого адреса
					if( (now < reserveTimeout && reserveTime == 0) || reserveTime < reserveTimeout ) {
						if( reserveTime > 0 ) {
							updatePS.setLong(1, reserveTime);
						} else {
							updatePS.setLong(1, now);
						}
						updatePS.setLong(2, reserveTimeout);
						updatePS.setInt(3, reserve.getIpResourceId());
						updatePS.setBytes(4, reserve.getAddress());
						updatePS.executeUpdate();
					}
				}

				reserve = free.poll();
			}
			updatePS.close();
			deletePS.close();

			// обновить локальный кеш зарезервированных адресов
			int currentIpResourceId = -1;
			ConcurrentMap<IpAddress, Long> currentResource = null;
			// Sorted by resource id so staticReserved is looked up once per run of equal ids; rows
			// for resources without a map are ignored.
			ResultSet rs = stmt.executeQuery("SELECT ipResourceId, address, timeout FROM " + tableName + " ORDER BY ipResourceId");
			while (rs.next()) {
				int ipResourceId = rs.getInt(1);
				byte[] address = rs.getBytes(2);
				long timeout = rs.getLong(3);
				if( currentIpResourceId != ipResourceId ) {
					currentResource = IpResourceRuntime.staticReserved.get(ipResourceId);
					currentIpResourceId = ipResourceId;
				}
				if( currentResource != null ) {
					currentResource.put(new IpAddress(address), timeout);
				}
			}

			// Here all resources are pruned, whatever manyIpResources says.
			for (ConcurrentMap<IpAddress, Long> resource : IpResourceRuntime.staticReserved.values()) {
				Iterator<Long> iter = resource.values().iterator();
				Long time;
				while (iter.hasNext()) {
					time = iter.next();
					if (time < lastMinute) {
						iter.remove();
					}
				}
			}

			// зарезервировать новые
			List<IpResourceReserve> list = new ArrayList<IpResourceReserve>(max);
			if (categoryRoundRobin) {
				max = categoryRoundRobinReserve(max, now, list);
			} else {
				manager.reserve(list, ipResourceCategoryIds, now, TimeUnit.MILLISECONDS.convert(timeout, TimeUnit.MINUTES), max);
			}

			// сохранить зарезервированные адреса
			PreparedStatement ps1 = con.prepareStatement("INSERT INTO " + tableName + " (ipResourceId, address, timeout) VALUES (?,?,?)");
			for( IpResourceReserve res : list ) {
				result++;
				ps1.setInt(1, res.getIpResourceId());
				ps1.setBytes(2, res.getAddress());
				ps1.setLong(3, res.getTimeout());
				ps1.executeUpdate();
				// Each address is inserted into the table before it becomes visible in the queue.
				reserved.add(res);
			}
			ps1.close();
		} finally {
			stmt.executeUpdate("UNLOCK TABLES");
		}
		stmt.close();
		// Same success rule as the standalone batch, using max as possibly lowered by round-robin.
		return result >= max || result >= 20;
	}

	/**
	 * Splits max evenly, e.g. max 50 over 3 categories gives 16 each and max 48. Each category is
	 * reserved separately, and the lists are interleaved by merge. If more than 13 addresses are
	 * still missing, e.g. 30 of 48, the remaining 18 are taken from all categories, except in
	 * least-connections mode.
	 */
	private int categoryRoundRobinReserve(int max, final long now, final List<IpResourceReserve> result) throws BGException {
		final int cmax0 = max / ipResourceCategoryIds.size();
		max = cmax0 * ipResourceCategoryIds.size();
		int count = 0;
		int cmax = cmax0;
		List<List<IpResourceReserve>> clistList = new ArrayList<>();
		for (Integer c : ipResourceCategoryIds) {
			if (categoryRoundRobinLeastConn)
				cmax = getCmaxLeastConn(max, c);
			List<IpResourceReserve> clist = new ArrayList<>(cmax);
			manager.reserve(clist, Collections.singleton(c), now, TimeUnit.MILLISECONDS.convert(timeout, TimeUnit.MINUTES), cmax);
			count += clist.size();
			clistList.add(clist);
		}
		merge(clistList, result);
		// заберем остальное из всех
		if (max > count + 13 && ! categoryRoundRobinLeastConn)
			manager.reserve(result, ipResourceCategoryIds, now, TimeUnit.MILLISECONDS.convert(timeout, TimeUnit.MINUTES), max - count);
		return max;
	}

	/**
	 * Interleaves the lists by position, e.g. [a1,a2,a3] and [b1] give a1, b1, a2, a3; the result
	 * list is also returned.
	 */
	private static <T> List<T> merge(final List<List<T>> lists, final List<T> result) {
		int max = 0;
		int lsize = lists.size();
		List<T> l;
		int size;
		for (int i = 0; i < lsize; i++) {
			l = lists.get(i);
			size = l.size();
			if (size > max)
				max = size;
		}
		for (int c = 0; c < max; c++) {
			lsize = lists.size();
			for (int i = 0; i < lsize; i++) {
				l = lists.get(i);
				if (l.size() > c)
					result.add(l.get(c));
			}
		}
		return result;
	}

	/**
	 * Doubles the category's share when another category has more occupied addresses by more than
	 * one share. E.g. with a share of 16, 100 occupied here and 130 elsewhere gives 32. Occupied
	 * counts of all categories are queried on each call.
	 */
	private int getCmaxLeastConn(int max, int categoryId) throws BGException {
		int cmax = max / ipResourceCategoryIds.size();
		long occupiedCount = manager.getOccupiedCount(Collections.singleton(categoryId));
		long maxOccupiedCount = occupiedCount;

		for (Integer c : ipResourceCategoryIds) {
			if (c != categoryId) {
				maxOccupiedCount = Math.max(manager.getOccupiedCount(Collections.singleton(c)), maxOccupiedCount);
			}
		}
		if (maxOccupiedCount > occupiedCount && maxOccupiedCount - occupiedCount > cmax) {
			cmax = 2 * cmax;
		}
		return cmax;
	}

	/**
	 * Refills only while the queue holds fewer than 2 * fetchSize entries, e.g. under 100 for
	 * fetchSize 50.
	 */
	private void reserveBatch(boolean force) throws BGException
	{
		MAIN_LOCK.lock();
		try {
			if (reserved.size() < fetchSize * 2) {
				long millis = System.currentTimeMillis();

				// Within 8 seconds of a failed batch nothing is reserved, and the early return
				// also skips the alarm check and the rescheduling.
				if (reserveErrorLastTime > 0 && !(millis - 8000 >= reserveErrorLastTime)) {
					if (! microPool || force) {
						logger.error("Skip batch reserve for IP-addresses due to almost empty pull.");
						if (reserveErrorCount > 2) {
							if (millis > reloadLastTime + TimeUnit.HOURS.toMillis(3)) {
								reloadLastTime = millis;
								logger.error("Another error when batch reserve. Try reload IP-resources from DB");
								manager.reload(ipResourceCategoryIds);
							}
						}
					}
					return;
				}

				int max;
				// Forced batches grow fetchSize by 20 from 50 upward and by 10 below 50, capped at
				// maxFetchSize, e.g. 40 to 50 and then 50 to 70.
				if (force) {
					if (fetchSize < maxFetchSize) {
						if (fetchSize >= 50)
							fetchSize = Math.min(fetchSize + 20, maxFetchSize);
						else
							fetchSize = Math.min(fetchSize + 10, maxFetchSize);
						needFetchSize = fetchSize / 5;
					}
					max = fetchSize;
				} else {
					// Scheduled batches shrink fetchSize by 1, with a 50% chance, while the queue
					// holds more than 1.5 * needFetchSize.
					if (fetchSize > minFetchSize && reserved.size() > needFetchSize * 1.5 && ThreadLocalRandom.current().nextBoolean()) {
						fetchSize = Math.max(fetchSize - 1, minFetchSize);
						needFetchSize = fetchSize / 5;
					}
					// Requests enough to reach 2 * fetchSize but never less than fetchSize, e.g.
					// fetchSize 50 with 30 queued requests 70.
					max = Math.max(fetchSize * 2 - reserved.size(), fetchSize);
				}

				switch (mode) {
					case 0:
						boolean result;
						try
						{
							result = reserveBatchStandalone(max, force);
							if (result) {
								reserveErrorLastTime = 0;
								reserveErrorCount = 0;
							} else {
								reserveErrorLastTime = System.currentTimeMillis();
								reserveErrorCount++;
							}
						} catch (SQLException e) {
							throw new BGException(e);
						}
						break;
					case 2:
						// Mode 2 commits after the batch; any SQLException becomes a BGException,
						// and the connection is closed in every case.
						Connection con = setup.getDBConnectionFromPool();
						try {
							con.setAutoCommit(false);
							boolean result1 = reserveBatch(con, max);
							if (result1) {
								reserveErrorLastTime = 0;
								reserveErrorCount = 0;
							} else {
								reserveErrorLastTime = System.currentTimeMillis();
								reserveErrorCount++;
							}
							con.commit();
						} catch (SQLException e) {
							throw new BGException(e);
						} finally {
							ServerUtils.closeConnection(con);
						}
						break;
					default:
						con = setup.getDBConnectionFromPool();
						try {
							boolean result0;
							result0 = reserveBatch(con, max);
							if (result0) {
								reserveErrorLastTime = 0;
								reserveErrorCount = 0;
							} else {
								reserveErrorLastTime = System.currentTimeMillis();
								reserveErrorCount++;
							}
						} catch (SQLException e) {
							throw new BGException(e);
						} finally {
							ServerUtils.closeConnection(con);
						}
				}
			}
		} finally {
			MAIN_LOCK.unlock();
		}

		// проверка заполненности пула
		try
		{
			// E.g. size 1000 with 950 occupied is 95% above 90% and leaves 50 free below 300, so
			// an alarm reports "more than 94" percent.
			long size = manager.getSize(ipResourceCategoryIds);
			long occupiedCount = manager.getOccupiedCount(ipResourceCategoryIds);
			double percent = ((double) occupiedCount) * 100 / ((double) size);
			if (percent > 100 - alarmFreePercent && size - occupiedCount < alarmFreeCount) {
				String key = "inet.ipResource.fullness.alarm";
				String message = "В пуле IP-адресов " + Utils.toString(ipResourceCategoryIds) + ", использующемся в " + names + " занято " + occupiedCount + " из " + size + " адресов.";
				AlarmSender.sendAlarm(key, 180000, "Пул IP-адресов исчерпан более чем на " + ((int) percent - 1) + " процентов", message);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}

		// перепланировать следующую пакетную резервацию
		lock.lock();
		try {
			final ScheduledFuture<?> task = this.task;
			if (task != null && !task.isDone())
				task.cancel(false);

			this.task = scheduler.schedule(this, 9, TimeUnit.MINUTES);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns the live set used for all reservations.
	 */
	public LinkedHashSet<Integer> getIpResourceCategoryIds() throws BGException {
		return ipResourceCategoryIds;
	}

	@MBeanAttribute
	public long getSize() throws BGException {
		return this.manager.getSize(ipResourceCategoryIds);
	}

	@MBeanAttribute
	public long getOccupiedCount() throws BGException {
		return this.manager.getOccupiedCount(ipResourceCategoryIds);
	}

	/**
	 * Counts only this manager's local queue, unlike getReservedCount, which asks the runtime
	 * manager.
	 */
	@MBeanAttribute
	public long getLocalReservedCount() throws BGException {
		return this.reserved.size();
	}


	@MBeanAttribute
	public long getReservedCount() throws BGException {
		return this.manager.getReservedCount(ipResourceCategoryIds);
	}

	@MBeanAttribute
	public Set<String> getNames() {
		return names;
	}

	@MBeanAttribute
	public int getFetchSize() {
		return fetchSize;
	}

	/**
	 * needFetchSize keeps its old value until fetchSize is next adjusted by a batch.
	 */
	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	@MBeanAttribute
	public double getAlarmFreePercent() {
		return alarmFreePercent;
	}

	public void setAlarmFreePercent(double alarmFreePercent) {
		if (alarmFreePercent < 0)
			return;
		this.alarmFreePercent = alarmFreePercent;
	}

	@MBeanAttribute
	public int getAlarmFreeCount() {
		return alarmFreeCount;
	}

	public void setAlarmFreeCount(int alarmFreeCount) {
		if (alarmFreeCount < 0)
			return;
		this.alarmFreeCount = alarmFreeCount;
	}

	@MBeanAttribute
	public boolean isCategoryRoundRobin() {
		return categoryRoundRobin;
	}

	public void setCategoryRoundRobin(boolean roundRobin) {
		this.categoryRoundRobin = roundRobin;
	}

	@MBeanAttribute
	public int getMinFetchSize() {
		return minFetchSize;
	}

	public void setMinFetchSize(int minFetchSize) {
		this.minFetchSize = minFetchSize;
	}

	@MBeanAttribute
	public int getMaxFetchSize() {
		return maxFetchSize;
	}

	/**
	 * The queue capacity was fixed in the constructor, so raising this value does not enlarge it.
	 */
	public void setMaxFetchSize(int maxFetchSize) {
		this.maxFetchSize = maxFetchSize;
	}

	/**
	 * Cancels the pending run and clears task; a later early refill from reserveImpl0 or a
	 * synchronous batch schedules runs again.
	 */
	public void pauseBatchReserve()
	{
		lock.lock();

		try {
			final ScheduledFuture<?> task = this.task;
			if (task != null && !task.isDone())
				task.cancel(false);

			this.task = null;
		} finally {
			lock.unlock();
		}
	}

	@MBeanAttribute
	public boolean isCategoryRoundRobinLeastConn() {
		return categoryRoundRobinLeastConn;
	}

	public void setCategoryRoundRobinLeastConn(boolean categoryRoundRobinLeastConn) {
		this.categoryRoundRobinLeastConn = categoryRoundRobinLeastConn;
	}

	/**
	 * Applies only the alarm and round-robin settings; fetch sizes and mode are left unchanged.
	 */
	public void setConfig(IpResourceReserveManagerConfig config) {
		this.setAlarmFreePercent(config.alarmFreePercent);
		this.setAlarmFreeCount(config.alarmFreeCount);
		this.setCategoryRoundRobin(config.categoryRoundRobin);
		this.setCategoryRoundRobinLeastConn(config.categoryRoundRobinLeastConn);
	}
}
