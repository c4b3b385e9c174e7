/*
 * Keeps key–value pairs in a CopyOnWriteListMap and also puts each added pair in a queue, from
 * which a worker later takes pairs and removes them from the map. The constructor chooses the
 * worker. One option is a scheduled MatcherWorker that drains a private LinkedBlockingQueue while
 * the matcher accepts its head. Another is a scheduled Worker that drains a caller's DelayQueue.
 * The last is a daemon ThreadWorker that blocks on a caller's BlockingQueue. Only the add methods
 * queue pairs; remove and get act on the map alone.
 */
package ru.seltevo.common.util;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Потокобезопасная.
 * - Позволяет добавлять повторяющиеся ключи. Элементы хранятся в CopyOnWriteListMap.
 */
public class TimeoutListMapOld<K extends Comparable<K>, V> {
	private final static Logger logger = LogManager.getLogger();
	private final CopyOnWriteListMap<K, V> map;
	private final Queue<Map.Entry<K, V>> queue;
	/**
	 * Null except in the matcher constructor, and only MatcherWorker reads it.
	 */
	private final Matcher<Map.Entry<K, V>> matcher;
	private final Runnable worker;
	
	private class ThreadWorker implements Runnable {
		@SuppressWarnings("all")
		@Override
		public void run() {
            // The cast holds because only the BlockingQueue constructor creates a ThreadWorker.
            final BlockingQueue<Map.Entry<K, V>> queue = (BlockingQueue<Map.Entry<K, V>>) TimeoutListMapOld.this.queue;
            while (true) {
                try {
                    while (true) {
                        // take blocks until an element is available; a failure in map.remove is
                        // logged by the outer catch and the loop resumes.
                        final Map.Entry<K, V> k = queue.take();
                        map.remove(k.getKey(), k.getValue());
                    }
                } catch (InterruptedException e) {
                	// Restores the interrupt flag, then the thread ends after logging.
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
				final Queue<Map.Entry<K, V>> queue = TimeoutListMapOld.this.queue;
				// Only the head is tested, so pairs leave in insertion order and the run ends at
				// the first head the matcher rejects, even if entries behind it would match.
				for (Map.Entry<K, V> k; (k = queue.peek()) != null && matcher.matched(k);) {
					// This worker alone consumes the private queue and scheduled runs never
					// overlap, so poll returns the entry just peeked.
					k = queue.poll();
					map.remove(k.getKey(), k.getValue());
				}
			} catch (Throwable e) {
				// Catching Throwable keeps the schedule alive, since a scheduled task that throws
				// gets no further runs.
				logger.error(e.getMessage(), e);
			}
		}
	}
	
	private class Worker implements Runnable {
		@Override
		public void run() {
			try {
				final Queue<Map.Entry<K, V>> queue = TimeoutListMapOld.this.queue;
				// DelayQueue.poll returns null while the head's delay has not passed, so each run
				// removes only the pairs expired so far.
				for (Map.Entry<K, V> k; (k = queue.poll()) != null;) {
					map.remove(k.getKey(), k.getValue());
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
	public TimeoutListMapOld(Matcher<Map.Entry<K, V>> matcher,
			ScheduledExecutorService scheduledExecutorService, long initialDelay,
			long period, TimeUnit unit) {
		if (matcher == null) {
			throw new IllegalArgumentException();
		}
		this.map = new CopyOnWriteListMap<K, V>(64 , 2);
		this.queue = new LinkedBlockingQueue<Map.Entry<K, V>>();
		this.matcher = matcher;
		this.worker = new MatcherWorker();
		// At a fixed rate, a run that takes longer than the period makes the next one start late
		// rather than overlap it.
		scheduledExecutorService.scheduleAtFixedRate(worker, initialDelay, period, unit);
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
	public TimeoutListMapOld(DelayQueue<? extends Map.Entry<K, V>> queue,
			ScheduledExecutorService scheduledExecutorService, long initialDelay,
			long period, TimeUnit unit) {
		this.map = new CopyOnWriteListMap<K, V>(64 , 2);
		this.queue = (Queue<Map.Entry<K, V>>) queue;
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
	public TimeoutListMapOld(BlockingQueue<? extends Map.Entry<K, V>> queue, String workerName) {
		this.map = new CopyOnWriteListMap<K, V>(64 , 2);
		this.queue = (Queue<Map.Entry<K, V>>) queue;
		this.matcher = null;
		this.worker = new ThreadWorker();
		final Thread thread = new Thread(worker, workerName);
		// As a daemon it does not keep the JVM running; it exits only on an interrupt.
		thread.setDaemon(true);
		thread.start();
	}

	public void add(K key, V value) {
		map.add(key, value);
		try {
			// If the queue refuses the pair, the value is taken back out of the map so it is not
			// left with no queued expiry, and the exception goes on to the caller.
			queue.add(new AbstractMap.SimpleEntry<K, V>(key, value));
		} catch (RuntimeException e) {
			map.remove(key, value);
			throw e;
		}
	}

	/**
	 * Queues the caller's own entry object rather than a new SimpleEntry, so the queue receives
	 * whatever entry type the caller built.
	 */
	public void add(Map.Entry<K, V> keyValue) {
		map.add(keyValue.getKey(), keyValue.getValue());
		queue.add(keyValue);
	}

	public boolean remove(K key, V value) {
		// Acts on the map only; a queued copy of the pair stays until the worker takes it.
		return map.remove(key, value);
	}

	public List<V> get(K key) {
		return map.get(key);
	}

	public List<V> remove(K key) {
		return map.remove(key);
	}

}
