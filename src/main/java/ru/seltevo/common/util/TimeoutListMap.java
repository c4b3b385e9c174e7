package ru.seltevo.common.util;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Потокобезопасная.
 * - Позволяет добавлять повторяющиеся ключи. Элементы хранятся в CopyOnWriteListMap.
 * - Значения могут иметь разный таймаут. 
 * - При таймауте запускает удаление таймаутного значения ключа.
 * - При таймауте удаляется только то значение, которое было добавлено к ключу.
 */
public class TimeoutListMap<K extends Comparable<K>, V> {
	private final static Logger logger = LogManager.getLogger();

	/**
	 * Queue element pairing a key and value with its expiry time.
	 */
	private class Entry extends DelayedAdapter {
		final K key;
		final V value;
		
		public Entry(K key, V value, long expire) {
			super(expire);
			this.key = key;
			this.value = value;
		}
	}

	private class ThreadWorker implements Runnable {
		@SuppressWarnings("all")
		@Override
		public void run() {
			final BlockingQueue<Entry> queue = TimeoutListMap.this.queue;
			while (true) {
				try {
					while (true) {
						final Entry k = queue.take();
						// Removes only this pair; if an equal value was added twice, one copy goes
						// per expiry.
						map.remove(k.key, k.value);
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
				final Queue<Entry> queue = TimeoutListMap.this.queue;
				// Only expired entries are returned by poll(), so the loop ends at the first one
				// not yet due.
				for (Entry k; (k = queue.poll()) != null; ) {
					map.remove(k.key, k.value);
				}
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}
		}
	}


	/**
	 * 64 and 2 are the initial map and list capacities.
	 */
	private final CopyOnWriteListMap<K, V> map = new CopyOnWriteListMap<K, V>(64, 2);
	private final DelayQueue<Entry> queue = new DelayQueue<Entry>();
	private final Runnable worker;

	/**
	 * Создаёт объект Map, который автоматически удаляет просроченные записи.
	 *
	 * @param scheduledExecutorService
	 * @param initialDelay
	 * @param period
	 * @param unit
	 */
	public TimeoutListMap(ScheduledExecutorService scheduledExecutorService,
	                          long initialDelay, long period, TimeUnit unit) {
		this.worker = new Worker();
		scheduledExecutorService.scheduleWithFixedDelay(worker, initialDelay, period, unit);
	}

	/**
	 * Создаёт объект Map, который автоматически удаляет просроченные записи.
	 *
	 * @param queue
	 * @param workerName
	 */
	public TimeoutListMap(BlockingQueue<? extends Map.Entry<K, V>> queue, String workerName) {
		this.worker = new ThreadWorker();
		final Thread thread = new Thread(worker, workerName);
		thread.setDaemon(true);
		thread.start();
	}

	public void add(K key, V value, long expire) {
		// Stored before queuing so expiry never runs ahead of the add.
		map.add(key, value);
		queue.add(new Entry(key, value, expire));
	}

	public boolean remove(K key, V value) {
		return map.remove(key, value);
	}

	public List<V> get(K key) {
		return map.get(key);
	}

	public List<V> remove(K key) {
		return map.remove(key);
	}

}
