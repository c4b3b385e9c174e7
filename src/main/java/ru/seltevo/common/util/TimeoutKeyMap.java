package ru.seltevo.common.util;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Map whose entries are dropped when their key expires in a DelayQueue; each key carries its own
 * delay through Delayed.
 */
public class TimeoutKeyMap<K extends Delayed, V> {

	private final static Logger logger = LogManager.getLogger();

	private class ThreadWorker implements Runnable {
		@SuppressWarnings("all")
		@Override
		public void run() {
			final BlockingQueue<K> queue = TimeoutKeyMap.this.queue;
			// Loops until interrupted; on an interrupt the flag is set again and the worker stops.
			while (true) {
				try {
					while (true) {
						final K k = queue.take();
						// Removes by key only, so a value put again under an equal key is dropped
						// at the first key's expiry.
						map.remove(k);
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
				final Queue<K> queue = TimeoutKeyMap.this.queue;
				// poll() on a DelayQueue returns only expired keys, so each run drains what is due
				// and stops.
				for (K k; (k = queue.poll()) != null; ) {
					map.remove(k);
				}
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}
		}
	}


	private final ConcurrentMap<K, V> map = new ConcurrentHashMap<K, V>();
	private final DelayQueue<K> queue = new DelayQueue<K>();
	private final Runnable worker;

	/**
	 * Создаёт объект Map, который автоматически удаляет просроченные записи. Время жизни объекта
	 * определяется методом getDelay у объекта, который используется как ключ.
	 * @param scheduledExecutorService
	 * @param initialDelay
	 * @param period
	 * @param unit
	 */
	public TimeoutKeyMap(ScheduledExecutorService scheduledExecutorService,
	                     long initialDelay, long period, TimeUnit unit) {
		this.worker = new Worker();
		scheduledExecutorService.scheduleWithFixedDelay(worker, initialDelay, period, unit);
	}

	/**
	 * Создаёт объект Map, который автоматически удаляет просроченные записи. Время жизни объекта
	 * определяется методом getDelay у объекта, который используется как ключ.
	 * @param workerName
	 */
	public TimeoutKeyMap(String workerName) {
		worker = new ThreadWorker();
		final Thread thread = new Thread(worker, workerName);
		thread.setDaemon(true);
		thread.start();
	}

	public void put(K key, V value) {
		// Map is filled before the key is queued, so an expired key is always already present when
		// removed.
		map.put(key, value);
		queue.add(key);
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

}
