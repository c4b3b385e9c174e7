/*
 * Writes records into data log files, one open file per source in each time slice of hourPart
 * milliseconds. map groups entries by slice start and then by source id. writeRecord finds the
 * slice, and getWriter creates the entry for a new source under the lock and caches its writer.
 * The flush methods detach entries from map and hand them to the tracker to close shortly
 * afterwards. The tracker shares map and also closes entries whose files stopped changing. A
 * shutdown hook flushes every slice.
 */
package ru.seltevo.bgbilling.kernel.base.server.datalog.hourly;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLogWriter;
import ru.seltevo.bgbilling.kernel.base.server.datalog.DataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.WritableDataLog;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.bootstrap.Shutdown;
import ru.seltevo.common.concurrent.FutureResult;
import ru.seltevo.common.model.Idable;

public abstract class HourlyDataLogger<W extends BGDataLogWriter<?>, T extends DataLog<?> & WritableDataLog<W>, E extends HourlyDataLogEntry<T>> {
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Serializes entry creation in getWriter with the draining done by flushHourPart and flush.
	 */
	protected final ReentrantLock lock = new ReentrantLock();
	protected ParameterMap setup;
	/** Максимальный интервал в милисекундах записи в один файл внутри часа, по умолчанию defaultHourPart или 20 минут. */
	public final long hourPart;
	/**
	 * Slice start in epoch ms, then source id, then open entry; the tracker reads and prunes this
	 * same map.
	 */
	protected final ConcurrentHashMap<Long, ConcurrentHashMap<Integer, E>> map = new ConcurrentHashMap<Long, ConcurrentHashMap<Integer, E>>();
	private final HourlyDataLoggerTracker<E> tracker;

	public HourlyDataLogger(ParameterMap setup, ScheduledExecutorService executor, long defaultHourPart) {
		this.setup = setup;
		// datalog.hourPart is in minutes; e.g. 20 gives 1,200,000 ms, so an hour splits into
		// slices starting at :00, :20 and :40.
		hourPart = TimeUnit.MINUTES.toMillis(setup.getLong("datalog.hourPart", defaultHourPart > 0 ? defaultHourPart : 20L));
		tracker = new HourlyDataLoggerTracker<E>(setup, map, executor);
		Shutdown.addShutdownHook(
			new Runnable() {
				public void run() {
					try {
						// Waits until the tracker has closed every entry that was open.
						flush(null).get();
					} catch (InterruptedException e) {
						logger.error("InterruptedException", e);
					} catch (ExecutionException e) {
						logger.error("ExecutionException", e);
					}
				}
			}
		);
	}

	/** @deprecated Use {@link #getForHourPart(Long)} */
	@Deprecated
	public ConcurrentHashMap<Integer, E> getForHour(final Long hour) {
		return getForHourPart(hour);
	}

	/**
	 * putIfAbsent makes concurrent callers end up with the same inner map instead of each
	 * installing its own.
	 */
	public ConcurrentHashMap<Integer, E> getForHourPart(final Long hour) {
		ConcurrentHashMap<Integer, E> mapEntry = map.get(hour);
		if (mapEntry == null) {
			final ConcurrentHashMap<Integer, E> newMapEntry = new ConcurrentHashMap<Integer, E>();
			mapEntry = map.putIfAbsent(hour, newMapEntry);
			if (mapEntry == null) {
				mapEntry = newMapEntry;
			}
		}

		return mapEntry;
	}

	/**
	 * Получить ID часовой части в прошлом от переданного времени.
	 * @param millis - [мсек] время
	 * @return ID часовой части
	 */
	public final Long getHourPart(final long millis) {
		// Floors to a multiple of hourPart, e.g. with 1,200,000 ms, 4,000,000 gives 3,600,000.
		return millis / hourPart * hourPart;
	}

	protected abstract E newEntry(ParameterMap setup, Idable source, Calendar hour) throws IOException;

	/**
	 * Entries are created under the lock with a second check so one source gets one file per hour
	 * part; if newEntry throws, the error is logged and null is returned.
	 */
	public W getWriter(final ConcurrentHashMap<Integer, E> mapEntry, final WeakHashMap<E, W> writerMap, final long hour, final Idable source) {
		E e = mapEntry.get(source.getId());
		if (e == null) {
			lock.lock();
			try {
				if ((e = mapEntry.get(source.getId())) == null) {
					logger.debug("Create log file...");
					final Calendar c = new GregorianCalendar();
					// hour is the start of the whole hour, not of the slice, so every slice file
					// of an hour gets the same hour Calendar.
					c.setTimeInMillis(hour);
					final E newE = newEntry(setup, source, c);
					e = mapEntry.putIfAbsent(source.getId(), newE);
					if (e == null) {
						e = newE;
					} else {
						// Another entry was already present: the extra file just created is closed
						// and the existing entry is used.
						newE.log.close();
					}
				}
			} catch (IOException ex) {
				logger.error(ex.getMessage(), ex);
				return null;
			} finally {
				lock.unlock();
			}
		}
		// Writers are cached per entry in the caller's map, so repeated calls reuse one writer per
		// entry.
		W result = writerMap.get(e);
		if (result == null) {
			writerMap.put(e, result = e.log.newWriter(null));
		}
		return result;
	}

	/**
	 * Сброить все файлы записи за указанную часовую часть
	 * @param hourPart - часовая часть
	 */
	public Future<Boolean> flushHourPart(Long hourPart) {
		// Inner maps are cleared, not removed, so later writes to the slice create fresh entries.
		// With null, every slice is drained. When nothing was open, an already completed Future
		// holding TRUE is returned.
		logger.debug("Flush data...");
		final List<E> list = new ArrayList<E>();
		lock.lock();
		try {
			if (hourPart != null) {
				ConcurrentHashMap<Integer, E> mapEntry = map.get(hourPart);
				if (mapEntry != null) {
					list.addAll(mapEntry.values());
					mapEntry.clear();
				}
			} else {
				for (ConcurrentHashMap<Integer, E> mapEntry : map.values()) {
					list.addAll(mapEntry.values());
					mapEntry.clear();
				}
			}
		} finally {
			lock.unlock();
		}
		if (list.size() > 0) {
			return tracker.scheduleClose(list);
		} else {
			final FutureResult<Boolean> result = new FutureResult<Boolean>();
			result.set(Boolean.TRUE);
			return result;
		}
	}

	/**
	 * Сброить все файлы записи за указанный час
	 * @param hour
	 */
	public Future<Boolean> flush(Long hour) {
		logger.debug("Flush data...");
		final List<E> list = new ArrayList<E>();
		lock.lock();
		try {
			if (hour != null) {
				// Visits each slice start inside the hour, e.g. hour 3,600,000 with 20-minute
				// slices visits 3,600,000, 4,800,000 and 6,000,000; hour must be slice-aligned for
				// these keys to match.
				long nextHour = hour + (60 * 60 * 1000);
				while (hour < nextHour) {
					ConcurrentHashMap<Integer, E> mapEntry = map.get(hour);
					if (mapEntry != null) {
						list.addAll(mapEntry.values());
						mapEntry.clear();
					}
					hour += hourPart;
				}
			} else {
				for (ConcurrentHashMap<Integer, E> mapEntry : map.values()) {
					list.addAll(mapEntry.values());
					mapEntry.clear();
				}
			}
		} finally {
			lock.unlock();
		}
		if (list.size() > 0) {
			return tracker.scheduleClose(list);
		} else {
			final FutureResult<Boolean> result = new FutureResult<Boolean>();
			result.set(Boolean.TRUE);
			return result;
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder(100);
		int num = 0;
		// Counts the open entries across all slices.
		for (final Map.Entry<Long, ConcurrentHashMap<Integer, E>> e : map.entrySet()) {
			num += e.getValue().size();
		}
		sb.append(" [files: " + num + "]");
		return sb.toString();
	}

	/**
	 * The slice map last used by writeRecord, so the outer lookup runs only when the slice
	 * changes; Long.MIN_VALUE never equals a real slice start, forcing the first lookup.
	 */
	private long currentHourPart = Long.MIN_VALUE; //while log not initialized
	private ConcurrentHashMap<Integer, E> hourEntryMap;
	/**
	 * Writer cache used only by writeRecord and guarded by its synchronization.
	 */
	private final WeakHashMap<E, W> writerMap = new WeakHashMap<E, W>();

	/**
	 * Synchronized, so records are written one at a time and the cache fields stay consistent. A
	 * null writer (entry creation failed) drops the record, and write errors are logged, not
	 * thrown.
	 */
	public synchronized void writeRecord(final Idable agentDevice, int[] positions, final ByteBuffer data, final long now) {
		Long hourPart1 = getHourPart(now); // это требуется, чтобы вычислить минутную часть для записи
		if (hourPart1 != currentHourPart) {
			hourEntryMap = getForHourPart(hourPart1);
			currentHourPart = hourPart1;
		}
		// Hour start for naming the file, distinct from the slice start used as the map key.
		final long hour = (now / (60 * 60 * 1000)) * (60 * 60 * 1000);
		final W writer = getWriter(hourEntryMap, writerMap, hour, agentDevice);
		if (writer == null) {
			return;
		}
		try {
			writer.writeRecord(data, now, positions);
		} catch (Exception e) {
			logger.error("IOException", e);
		}
	}
}
