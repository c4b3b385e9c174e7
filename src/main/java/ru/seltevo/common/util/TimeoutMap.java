package ru.seltevo.common.util;

import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Потокобезопасная.
 * - Записи автоматически удаляются по истечении заданного для них таймаута.
 * 
 */
public class TimeoutMap<K, V> {
	private final static Logger logger = LogManager.getLogger();
	
	private class ThreadWorker implements Runnable {
		@SuppressWarnings("all")
		@Override
		public void run() {
            final BlockingQueue<Entry> queue = TimeoutMap.this.queue;
            // Polls with a 3-second timeout so shutdown() is noticed even when the queue is empty.
            while (working) {
                try {
                	final Entry k = queue.poll(3, TimeUnit.SECONDS);
                	// The callback runs only if this exact value was still mapped.
                	if (k != null && map.remove(k.key, k.value)) { 
                		afterRemoveOnTimeout(k.key, k.value);
                	}
                } catch (InterruptedException e) {
                	Thread.currentThread().interrupt();
            		logger.error(e.getMessage(), e);
            		return;
                } catch (Throwable e) {
                	logger.error(e.getMessage(), e);
                }
            }

		}
	}

	private class Worker implements Runnable {
		@Override
		public void run() {
			try {
				final Queue<Entry> queue = TimeoutMap.this.queue;
				// Only expired entries are returned by poll(); earlier-due entries drain first.
				for (Entry k; (k = queue.poll()) != null;) {
					if (map.remove(k.key, k.value)) {
						afterRemoveOnTimeout(k.key, k.value);
					}
				}
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}
		}		
	}

	private class Entry extends DelayedAdapter {
		final K key;
		final V value;
		
		public Entry(K key, V value, long expire) {
			super(expire);
			this.key = key;
			this.value = value;
		}		
	}

	private final ConcurrentMap<K, V> map;
	private final DelayQueue<Entry> queue;
	private final Runnable worker;
	/**
	 * Read by the worker thread; volatile so shutdown() is seen without locking.
	 */
	private volatile boolean working = true; 
	private final ScheduledFuture<?> future;
	
	/**
	 * Создаёт объект Map, который автоматически удаляет просроченные записи.
	 * 
	 * @param scheduledExecutorService
	 * @param initialDelay
	 * @param period
	 * @param unit
	 */
	public TimeoutMap(ScheduledExecutorService scheduledExecutorService,
			long initialDelay, long period, TimeUnit unit) {
		this.map = new ConcurrentHashMap<K, V>();
		this.queue = new DelayQueue<Entry>();
		this.worker = new Worker();
		this.future = scheduledExecutorService.scheduleWithFixedDelay(worker, initialDelay, period, unit);
	}
	
	/**
	 * Вызывается, если значение было удалено из-за истечения таймаута записи.
	 * Переопределяется, чтобы отслеживать срабатывания таймаута.
	 * @param key
	 * @param value
	 */
	protected void afterRemoveOnTimeout(K key, V value) {
	}

	/**
	 * Создаёт объект Map, который автоматически удаляет просроченные записи.
	 * 
	 * @param workerName
	 */
	public TimeoutMap(String workerName) {
		this.map = new ConcurrentHashMap<K, V>();
		this.queue = new DelayQueue<Entry>();
		this.future = null;
		this.worker = new ThreadWorker();
		new Thread(worker, workerName).start();
	}

	/**
	 * Добавляет ключ и значение в Map. Если для ключа уже есть запись,
	 * то запись теряется.
	 * 
	 * @param key
	 * @param value
	 * @param expire время, когда запись должна протухнуть
	 */
	public void put(K key, V value, long expire) {
		// Queued entries for this key with an equal value are dropped so they cannot expire the
		// new one; entries for a different value no longer match and are discarded on expiry.
		queue.removeIf(e -> e.key.equals(key) && e.value.equals(value));
		map.put(key, value);
		queue.add(new Entry(key, value, expire));
	}

	/**
	 * Добавляет ключ и значение в Map. Если для ключа уже есть запись,
	 * то ничего не происходит и существующее значение возвращается.
	 * 
	 * @param key
	 * @param value
	 * @param expire время, когда запись должна протухнуть
	 */
	public V putIfAbsent(K key, V value, long expire) {
		V result = map.putIfAbsent(key, value);
		// Queues an expiry only when this call inserted the value, so a losing call adds no timer.
		if (result == null) {
			queue.add(new Entry(key, value, expire));
		}
		return result;
	}

	
	public V remove(K key) {
		return map.remove(key);
	}

	public boolean remove(K key, V value) {
		return map.remove(key, value);
	}

	public V get(K key) {
		return map.get(key);
	}

	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	public void clear() {
		 map.clear();
	}
	
	public void shutdown() {
		// Stops the thread worker after at most one more poll; for the scheduled worker, cancels
		// future runs without interrupting one in progress.
		working = false;
		if (future != null) {
			future.cancel(false);
		}
	}
	
	public Set<Map.Entry<K, V>> entrySet() {
		return map.entrySet();
	}

}
