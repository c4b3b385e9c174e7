package ru.seltevo.common.util;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * дедуплицированная DelayQueue по ключу (хэш, equals)
 */
public class DeduplicateDelayQueue<E extends Delayed> extends AbstractQueue<E> implements Queue<E> {

    /**
     * queue may hold stale copies; map keeps, per equal key, only the element that is to be
     * delivered.
     */
    private final DelayQueue<E> queue = new DelayQueue<>();
    /**
     * Keys and values are the queue elements, matched by equals and hashCode, which may differ
     * from compareTo.
     */
    private final ConcurrentHashMap<E, E> map = new ConcurrentHashMap<>();

    /**
     * Inserts the specified element into this delay queue. As the queue is
     * unbounded this method will never block.
     *
     * @param e
     * the element to add
     * @throws NullPointerException
     * {@inheritDoc}
     */
    public void put(final E e) {
        // merge keeps the element that compares greater, for Task the later time; only a new
        // winner is queued, and a displaced earlier element stays in queue as stale. Example:
        // adding time 5000 then 10000 for the same key queues both, but only the 10000 element is
        // live.
        if (map.merge(e, e, (a, b) -> a.compareTo(b) >= 0 ? a : b) == e) {
            queue.put(e);
        }
    }

    /**
     * Inserts the specified element into this delay queue. As the queue is
     * unbounded this method will never block.
     *
     * @param e
     * the element to add
     * @return {@code true}
     * @throws NullPointerException
     * {@inheritDoc}
     */
    @Override
    public boolean offer(final E e) {
        put(e);
        return true;
    }

    /**
     * Inserts the specified element into this delay queue. As the queue is
     * unbounded this method will never block.
     *
     * @param e
     * the element to add
     * @return {@code true}
     * @throws NullPointerException
     * {@inheritDoc}
     */
    public boolean offer(final E e, final long timeout, final TimeUnit unit) {
        put(e);
        return true;
    }

    /**
     * Retrieves and removes the head of this queue, or returns {@code null} if
     * this queue has no elements with an expired delay.
     *
     * @return the head of this queue, or {@code null} if this queue has no
     * elapsed elements
     */
    @Override
    public E poll() {
        E result;
        while ((result = queue.poll()) != null) {
            // An element is live only if it is the very instance stored in map; that entry is then
            // removed, and stale equal copies are skipped.
            if (map.computeIfPresent(result, (k, v) -> k == v ? null : v) == null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Retrieves and removes the head of this queue, waiting if necessary until
     * an element with an expired delay is available on this queue, or the
     * specified wait time expires.
     *
     * Warning: This method will call poll() several times and so the max time
     * of waiting can be exceeded due to the execution of poll()
     *
     * @return the head of this queue, or {@code null} if the specified waiting
     * time elapses before an element with an expired delay becomes available
     * @throws InterruptedException
     * {@inheritDoc}
     */
    public E poll(final long timeout, final TimeUnit unit) throws InterruptedException {
        long nanosTimeout = unit.toNanos(timeout);
        final long deadline = System.nanoTime() + nanosTimeout;
        E result;
        // After skipping stale elements the remaining wait is recomputed from the fixed deadline,
        // so several skips do not add up beyond the timeout.
        while ((result = queue.poll(nanosTimeout, TimeUnit.NANOSECONDS)) != null) {
            if (map.computeIfPresent(result, (k, v) -> k == v ? null : v) == null) {
                return result;
            }
            nanosTimeout = deadline - System.nanoTime();
        }
        return null;
    }

    /**
     * Retrieves and removes the head of this queue, waiting if necessary until
     * an element with an expired delay is available on this queue.
     *
     * @return the head of this queue
     * @throws InterruptedException
     * {@inheritDoc}
     */
    public E take() throws InterruptedException {
        E result;
        // DelayQueue.take never returns null, so this loops until a live element comes.
        while ((result = queue.take()) != null) {
            if (map.computeIfPresent(result, (k, v) -> k == v ? null : v) == null) {
                return result;
            }
        }
        return null;
    }

    @Override
    public int size() {
        // Counts distinct keys, not queued elements, which may include stale copies.
        return map.size();
    }

    public int drainTo(final Collection<? super E> c) {
        List<E> list = new ArrayList<>();
        queue.drainTo(list);
        // Stale elements drained here are discarded, not returned to the queue.
        list = list.stream().filter(a -> map.computeIfPresent(a, (k, v) -> k == v ? null : v) == null)
                .collect(Collectors.toList());
        c.addAll(list);
        return list.size();
    }

    public int drainTo(final Collection<? super E> c, final int maxElements) {
        List<E> list = new ArrayList<>(maxElements);
        int count = maxElements;
        while (true) {
            // Each round asks for only the places still missing, since stale elements take slots
            // but do not count. Example: maxElements 3, first round gets 3 of which 1 live, next
            // round asks for 2.
            int n = queue.drainTo(list, count);
            if (n == 0) {
                break;
            }
            List<E> filtered = list.stream()
                    .filter(a -> map.computeIfPresent(a, (k, v) -> k == v ? null : v) == null)
                    .collect(Collectors.toList());
            count -= filtered.size();
            c.addAll(filtered);
            list.clear();
            if (count <= 0) {
                break;
            }
        }
        // Number of live elements added to c.
        return maxElements - count;
    }

    /**
     * Unsupported operation.
     *
     * @throws UnsupportedOperationException
     * always
     */
    @Override
    public E peek() {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported operation.
     *
     * @throws UnsupportedOperationException
     * always
     */
    @Override
    public Iterator<E> iterator() {
        throw new UnsupportedOperationException();
    }

    /**
     * Sample element: equality uses only contractId, ordering only time.
     */
    private static final class Task implements Delayed {

        final int contractId;
        final long time;

        public Task(int contractId, long time) {
            this.contractId = contractId;
            this.time = time;
        }

        @Override
        public int compareTo(final Delayed o) {
            Task t = (Task) o;
            return Long.compare(time, t.time);
        }

        @Override
        public long getDelay(final TimeUnit unit) {
            // time is in epoch milliseconds, so the delay is time minus now.
            return unit.convert(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + contractId;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            Task other = (Task) obj;
            if (contractId != other.contractId) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return "Task [contractId=" + contractId + "]";
        }

    }

    public static void main(String[] args) throws InterruptedException {
        DeduplicateDelayQueue<Task> queue = new DeduplicateDelayQueue<>();
        long time = System.currentTimeMillis();
        queue.offer(new Task(4, time + 1000));
        queue.offer(new Task(1, time + 5000));
        queue.offer(new Task(1, time + 10000));

        queue.offer(new Task(3, time + 6000));
        queue.offer(new Task(1, time + 15000));
        queue.offer(new Task(3, time + 7000));

        queue.offer(new Task(2, time + 8000));
        queue.offer(new Task(2, time + 1000));
        queue.offer(new Task(2, time + 2000));
        queue.offer(new Task(2, time + 8000));
        queue.offer(new Task(2, time + 7000));

        queue.offer(new Task(4, time + 2000));
        queue.offer(new Task(4, time + 7000));
        queue.offer(new Task(5, time + 7010));
        queue.offer(new Task(6, time + 7020));
        queue.offer(new Task(7, time + 7030));
        queue.offer(new Task(8, time + 7040));
        queue.offer(new Task(9, time + 8000));
        queue.offer(new Task(4, time + 3000));

        System.out.println("poll");
        Task t = queue.poll(2, TimeUnit.SECONDS);
        if (t != null) {
            System.out.println(t.contractId + " " + (System.currentTimeMillis() - time));
        }
        Thread.sleep(4000);

        System.out.println("poll");
        t = queue.poll(2, TimeUnit.SECONDS);
        if (t != null) {
            System.out.println(t.contractId + " " + (System.currentTimeMillis() - time));
        }
        Thread.sleep(4000);

        queue.offer(new Task(2, time + 20000));

        List<Task> list = new ArrayList<>();
        queue.drainTo(list, 3);
        System.out.println(list + " " + (System.currentTimeMillis() - time));
        while (true) {
            System.out.println("poll");
            t = queue.poll(2, TimeUnit.SECONDS);
            if (t != null) {
                System.out.println(t.contractId + " " + (System.currentTimeMillis() - time));
            }
        }
    }

}
