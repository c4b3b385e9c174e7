/*
 * Holds key–value pairs in a ConcurrentHashMap and queues each key on put, with a worker that
 * takes keys from the queue and removes them from the map. The constructor picks the queue and
 * worker. It uses a scheduled MatcherWorker over a private LinkedBlockingQueue, draining while the
 * matcher accepts its head, or a scheduled Worker over a caller's DelayQueue. The third choice is
 * a daemon ThreadWorker blocking on a caller's BlockingQueue. Expiry removes by key alone, so
 * whatever value the key holds when its queued copy is taken is removed.
 */
package ru.seltevo.common.util;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Потокобезопасная.
 * - Записи автоматически удаляются из Map, когда их ключ извлекается из очереди.
 * 
 */
public class TimeoutMapOld<K, V> {
	private final static Logger logger = LogManager.getLogger();
	private final ConcurrentMap<K, V> map;
	/**
	 * Holds keys only; the values live in map.
	 */
	private final Queue<K> queue;
	private final Matcher<K> matcher;
	private final Runnable worker;
	
	private class ThreadWorker implements Runnable {
		@SuppressWarnings("all")
		@Override
		public void run() {
            // The cast holds because only the BlockingQueue constructor creates a ThreadWorker.
            final BlockingQueue<K> queue = (BlockingQueue<K>) TimeoutMapOld.this.queue;
            while (true) {
                try {
                    while (true) {
                        final K k = queue.take();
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
	
	
	private class MatcherWorker implements Runnable {
		@Override
		public void run() {
			try {
				final Queue<K> queue = TimeoutMapOld.this.queue;
				// Only the head is tested, so keys leave in insertion order and the run ends at
				// the first key the matcher rejects; poll then returns the peeked key because this
				// worker alone consumes the private queue.
				for (K k; (k = queue.peek()) != null && matcher.matched(k);) {
					k = queue.poll();
					map.remove(k);
				}
			} catch (Throwable e) {
				// Catching Throwable keeps the scheduled task running, since a scheduled task that
				// throws gets no further runs.
				logger.error(e.getMessage(), e);
			}
		}
	}
	
	private class Worker implements Runnable {
		@Override
		public void run() {
			try {
				final Queue<K> queue = TimeoutMapOld.this.queue;
				// DelayQueue.poll yields only elements whose delay has run out, so keys still
				// waiting stay for a later run.
				for (K k; (k = queue.poll()) != null;) {
					map.remove(k);
				}
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}
		}		
	}


	/**
	 * Создаёт объект Map, который автоматически удаляет просроченные записи.
	 * 
	 * @param matcher
	 * @param scheduledExecutorService
	 * @param initialDelay
	 * @param period
	 * @param unit
	 */
	public TimeoutMapOld(Matcher<K> matcher, ScheduledExecutorService scheduledExecutorService,
			long initialDelay, long period, TimeUnit unit) {
		if (matcher == null) {
			throw new IllegalArgumentException();
		}
		this.map = new ConcurrentHashMap<K, V>();
		this.queue = new LinkedBlockingQueue<K>();
		this.matcher = matcher;
		this.worker = new MatcherWorker();
		// With a fixed delay, the next run starts only after the previous one finishes.
		scheduledExecutorService.scheduleWithFixedDelay(worker, initialDelay, period, unit);
	}
	
	/**
	 * Создаёт объект Map, который автоматически удаляет просроченные записи.
	 * 
	 * @param queue
	 * @param scheduledExecutorService
	 * @param initialDelay
	 * @param period
	 * @param unit
	 */
	public TimeoutMapOld(DelayQueue<?> queue, ScheduledExecutorService scheduledExecutorService,
			long initialDelay, long period, TimeUnit unit) {
		this.map = new ConcurrentHashMap<K, V>();
		this.queue = (Queue<K>) queue;
		this.matcher = null;
		this.worker = new Worker();
		scheduledExecutorService.scheduleWithFixedDelay(worker, initialDelay, period, unit);
	}

	/**
	 * Создаёт объект Map, который автоматически удаляет просроченные записи.
	 * 
	 * @param queue
	 * @param workerName
	 */
	public TimeoutMapOld(BlockingQueue<K> queue, String workerName) {
		this.map = new ConcurrentHashMap<K, V>();
		this.queue = queue;
		this.matcher = null;
		this.worker = new ThreadWorker();
		final Thread thread = new Thread(worker, workerName);
		// As a daemon it does not hold the JVM open; it ends only when interrupted.
		thread.setDaemon(true);
		thread.start();
	}


	public void put(K key, V value) {
		map.put(key, value);
		// Every put queues the key again, so a key put twice sits in the queue twice, and the
		// first copy taken removes the mapping whatever value it then holds.
		queue.add(key);
	}
	
	public V remove(K key) {
		// Removes from the map only; the key stays queued until the worker takes it.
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
