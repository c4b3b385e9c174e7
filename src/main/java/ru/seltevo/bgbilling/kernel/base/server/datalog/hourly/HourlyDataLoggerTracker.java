/*
 * Closes hourly log entries in the background on the shared executor. A checker scheduled at
 * construction runs every datalog.check.interval seconds (480 by default). It drops from the
 * shared map each entry whose file has not changed since the previous check and closes it 15
 * seconds later. It also forgets slices that are empty and older than three hours. scheduleClose
 * serves the logger's flush methods and completes its future with TRUE.
 */
package ru.seltevo.bgbilling.kernel.base.server.datalog.hourly;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.ParameterMap;

public class HourlyDataLoggerTracker<E extends HourlyDataLogEntry<?>> {
	private static final Logger logger = LogManager.getLogger();

	private final ScheduledExecutorService executor;
	private final ConcurrentHashMap<Long, ConcurrentHashMap<Integer, E>> hourlyMap;
	private final long checkInterval;
	/**
	 * Delay in ms before an idle entry is closed; scheduleClose waits a sixth of it, 2500 ms.
	 */
	private final long closeDelay = 15000L;

	public HourlyDataLoggerTracker(final ParameterMap setup, final ConcurrentHashMap<Long, ConcurrentHashMap<Integer, E>> hourlyMap, final ScheduledExecutorService executor) {
		this.executor = executor;
		this.hourlyMap = hourlyMap;
		this.checkInterval = setup.getLong("datalog.check.interval", 480L);
		// With a fixed delay, a slow run pushes the next one back instead of overlapping it.
		executor.scheduleWithFixedDelay(createDataLogChecker(), checkInterval, checkInterval, TimeUnit.SECONDS);
	}

	private Runnable createDataLogChecker() {
		return new Runnable() {
			public void run() {
				try {
					logger.info("Checking data log files to close [hours=" + hourlyMap.size() + "]...");

					final List<Long> hoursToClear = new ArrayList<Long>();

					for(Iterator<Map.Entry<Long, ConcurrentHashMap<Integer, E>>> i = hourlyMap.entrySet().iterator(); i.hasNext();) {
						Map.Entry<Long, ConcurrentHashMap<Integer, E>> entryMap = i.next();
						ConcurrentHashMap<Integer, E> value = entryMap.getValue();

						// The key is a slice start in epoch ms, so "older than three hours" means
						// more than 10,800,000 ms before now.
						if (value.size() == 0 && (System.currentTimeMillis() - entryMap.getKey()) > TimeUnit.HOURS.toMillis(3)) {
							hoursToClear.add(entryMap.getKey());
						}

						for(Iterator<E> j = value.values().iterator(); j.hasNext(); ) {
							HourlyDataLogEntry<?> e = j.next();
							// The first check after an entry is created never removes it, because
							// lastModified starts at -1. The entry leaves the map at once, so new
							// writes create a fresh entry, and its close runs closeDelay later.
							if (!e.wasModified()) {
								j.remove();
								logger.info("Remove dataLog file from writers map [" + e.log.getFile().getAbsolutePath() + "]");
								executor.schedule(createDataLogCloser(e), closeDelay, TimeUnit.MILLISECONDS);
							}
						}
					}
					final ConcurrentMap<Long, ConcurrentHashMap<Integer, E>> emptyMap = new ConcurrentHashMap();
					for (final Long hour : hoursToClear) {
						// remove(key, value) compares with equals, and an empty ConcurrentHashMap
						// equals any empty map, so a slice is dropped only if it is still empty
						// now.
						hourlyMap.remove(hour, emptyMap);
					}
				} catch (Throwable t) {
					logger.error(t.getMessage(), t);
				}
			}
		};
	}

	/**
	 * Планирует закрытие переданных dataLog
	 * @param list - файлы к закрытию
	 */
	ScheduledFuture<Boolean> scheduleClose(final List<? extends HourlyDataLogEntry<?>> list) {
		return executor.schedule(createDataLogCloser(list), closeDelay / 6, TimeUnit.MILLISECONDS);
	}

	private Callable<Boolean> createDataLogCloser(final List<? extends HourlyDataLogEntry<?>> list) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// An IOException from one entry is logged and the remaining entries are still
				// closed.
				for(int i = 0, size=list.size(); i < size; i++) {
					try {
						HourlyDataLogEntry<?> e = list.get(i);
						logger.info("Close dataLog file [" + e.log.getFile().getAbsolutePath() + "]");
						e.close();
					}
					catch (IOException ex) {
						logger.error(ex.getMessage(), ex);
					}
				}
				return Boolean.TRUE;
			}
		};
	}

	/**
	 * Single-entry variant used by the checker; it catches every Exception, not only IOException.
	 */
	private Callable<Boolean> createDataLogCloser(final HourlyDataLogEntry<?> e) {
		return new Callable<Boolean>() {
			public Boolean call() {
				try {
					logger.info("Close dataLog file [" + e.log.getFile().getAbsolutePath() + "]");
					e.close();
				} catch (final Exception ex) {
					logger.error(ex.getMessage(), ex);
				}
				return Boolean.TRUE;
			}
		};
	}
}
