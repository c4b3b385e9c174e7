/*
 * Implements every BlockingDeque and Queue operation on top of five storage hooks, all behind one
 * ReentrantLock. Non-blocking calls take the lock, call a hook once and return. Blocking calls
 * loop on a hook or on count and wait on notFull or notEmpty between tries, so the signals the
 * hooks send are what wake them. Queue-style calls map onto the ends: insertion goes to the last
 * end and removal to the first, giving FIFO order, while push and pop both use the first end.
 * Nothing here changes count or signals, so the hooks must.
 */
package ru.seltevo.common.util;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Bounded blocking deque with one lock (as LinkedBlockingDeque) over a storage that the subclass
 * supplies through first, linkFirst, linkLast, unlinkFirst and unlinkLast. Those are called with
 * the lock held; they keep count and signal notEmpty (link, when asked) and notFull (unlink).
 */
public abstract class AbstractBlockingDeque<E> extends AbstractQueue<E> implements BlockingDeque<E>
{
    protected final int capacity;

    /**
     * Number of elements; changed by the subclass.
     */
    protected int count;

    protected final ReentrantLock lock = new ReentrantLock();
    protected final Condition notEmpty = lock.newCondition();
    protected final Condition notFull = lock.newCondition();

    protected AbstractBlockingDeque(int capacity)
    {
        // Zero or negative capacities are rejected, so a deque can always hold at least one
        // element.
        if (capacity <= 0)
            throw new IllegalArgumentException();
        this.capacity = capacity;
    }

    /**
     * @return the first element, or null when empty
     */
    protected abstract E first();

    /**
     * @return false when full
     */
    protected abstract boolean linkFirst(E e, boolean signal);

    /**
     * @return false when full
     */
    protected abstract boolean linkLast(E e, boolean signal);

    /**
     * @return the removed first element, or null when empty
     */
    protected abstract E unlinkFirst();

    /**
     * Removes the last element; called only when the deque is not empty.
     */
    protected abstract E unlinkLast();

    public void addFirst(E e)
    {
        if (!offerFirst(e))
            throw new IllegalStateException("Deque full");
    }

    public void addLast(E e)
    {
        if (!offerLast(e))
            throw new IllegalStateException("Deque full");
    }

    public boolean offerFirst(E e)
    {
        if (e == null)
            throw new NullPointerException();
        lock.lock();
        try
        {
            // signal true lets the hook wake one thread blocked in a take or a timed poll.
            return linkFirst(e, true);
        }
        finally
        {
            lock.unlock();
        }
    }

    public boolean offerLast(E e)
    {
        if (e == null)
            throw new NullPointerException();
        lock.lock();
        try
        {
            return linkLast(e, true);
        }
        finally
        {
            lock.unlock();
        }
    }

    public void putFirst(E e) throws InterruptedException
    {
        if (e == null)
            throw new NullPointerException();
        lock.lock();
        try
        {
            // The hook is retried after each wake-up, since another putter may have filled the
            // freed slot first; await releases the lock while waiting.
            while (!linkFirst(e, true))
                notFull.await();
        }
        finally
        {
            lock.unlock();
        }
    }

    public void putLast(E e) throws InterruptedException
    {
        if (e == null)
            throw new NullPointerException();
        lock.lock();
        try
        {
            while (!linkLast(e, true))
                notFull.await();
        }
        finally
        {
            lock.unlock();
        }
    }

    public boolean offerFirst(E e, long timeout, TimeUnit unit) throws InterruptedException
    {
        return offer(e, timeout, unit, true);
    }

    public boolean offerLast(E e, long timeout, TimeUnit unit) throws InterruptedException
    {
        return offer(e, timeout, unit, false);
    }

    /**
     * Shared by both timed offers; first picks the end. lockInterruptibly lets an interrupted
     * thread give up even before it gets the lock.
     */
    private boolean offer(E e, long timeout, TimeUnit unit, boolean first) throws InterruptedException
    {
        if (e == null)
            throw new NullPointerException();
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try
        {
            // Each pass tries the insert before checking time, so a zero or negative timeout still
            // succeeds when there is room.
            while (!(first ? linkFirst(e, true) : linkLast(e, true)))
            {
                if (nanos <= 0)
                    return false;
                // awaitNanos returns the time still left: with 1 s asked and a wake-up after 400
                // ms, 600 ms remain for the next pass.
                nanos = notFull.awaitNanos(nanos);
            }
            return true;
        }
        finally
        {
            lock.unlock();
        }
    }

    public E removeFirst()
    {
        E x = pollFirst();
        if (x == null)
            throw new NoSuchElementException();
        return x;
    }

    public E removeLast()
    {
        E x = pollLast();
        if (x == null)
            throw new NoSuchElementException();
        return x;
    }

    public E pollFirst()
    {
        lock.lock();
        try
        {
            return unlinkFirst();
        }
        finally
        {
            lock.unlock();
        }
    }

    public E pollLast()
    {
        lock.lock();
        try
        {
            // count is checked here because unlinkLast may only be called on a non-empty deque,
            // unlike unlinkFirst, which reports empty by returning null.
            return count == 0 ? null : unlinkLast();
        }
        finally
        {
            lock.unlock();
        }
    }

    public E takeFirst() throws InterruptedException
    {
        lock.lock();
        try
        {
            E x;
            // Relies on unlinkFirst returning null when empty instead of checking count.
            while ((x = unlinkFirst()) == null)
                notEmpty.await();
            return x;
        }
        finally
        {
            lock.unlock();
        }
    }

    public E takeLast() throws InterruptedException
    {
        lock.lock();
        try
        {
            // Waits on count rather than on the hook, to keep the precondition of unlinkLast.
            while (count == 0)
                notEmpty.await();
            return unlinkLast();
        }
        finally
        {
            lock.unlock();
        }
    }

    public E pollFirst(long timeout, TimeUnit unit) throws InterruptedException
    {
        return poll(timeout, unit, true);
    }

    public E pollLast(long timeout, TimeUnit unit) throws InterruptedException
    {
        return poll(timeout, unit, false);
    }

    private E poll(long timeout, TimeUnit unit, boolean first) throws InterruptedException
    {
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try
        {
            while (count == 0)
            {
                if (nanos <= 0)
                    return null;
                nanos = notEmpty.awaitNanos(nanos);
            }
            // count is non-zero here, so either hook returns an element.
            return first ? unlinkFirst() : unlinkLast();
        }
        finally
        {
            lock.unlock();
        }
    }

    public E peekFirst()
    {
        lock.lock();
        try
        {
            // Null when empty; getFirst turns that into NoSuchElementException. The offer and put
            // methods reject null, so null here means empty.
            return first();
        }
        finally
        {
            lock.unlock();
        }
    }

    public E getFirst()
    {
        E x = peekFirst();
        if (x == null)
            throw new NoSuchElementException();
        return x;
    }

    public E getLast()
    {
        E x = peekLast();
        if (x == null)
            throw new NoSuchElementException();
        return x;
    }

    /**
     * The Queue methods below delegate to the deque methods: adding goes to the last end, removing
     * and peeking to the first end.
     */
    @Override
    public boolean add(E e)
    {
        addLast(e);
        return true;
    }

    public boolean offer(E e)
    {
        return offerLast(e);
    }

    public void put(E e) throws InterruptedException
    {
        putLast(e);
    }

    public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException
    {
        return offerLast(e, timeout, unit);
    }

    @Override
    public E remove()
    {
        return removeFirst();
    }

    public E poll()
    {
        return pollFirst();
    }

    public E take() throws InterruptedException
    {
        return takeFirst();
    }

    public E poll(long timeout, TimeUnit unit) throws InterruptedException
    {
        return pollFirst(timeout, unit);
    }

    @Override
    public E element()
    {
        return getFirst();
    }

    public E peek()
    {
        return peekFirst();
    }

    /**
     * Stack use: push and pop share the first end, so the most recent push is popped first.
     */
    public void push(E e)
    {
        addFirst(e);
    }

    public E pop()
    {
        return removeFirst();
    }

    @Override
    public boolean remove(Object o)
    {
        return removeFirstOccurrence(o);
    }

    public int size()
    {
        // count is read under the lock so the value matches a state the hooks have finished
        // changing.
        lock.lock();
        try
        {
            return count;
        }
        finally
        {
            lock.unlock();
        }
    }

    public int remainingCapacity()
    {
        lock.lock();
        try
        {
            return capacity - count;
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void clear()
    {
        lock.lock();
        try
        {
            // Removes one element at a time through the hook, so count and the notFull signals
            // stay with the subclass; the loop ends when unlinkFirst reports empty.
            while (unlinkFirst() != null)
                ;
        }
        finally
        {
            lock.unlock();
        }
    }

    public int drainTo(Collection<? super E> c)
    {
        return drainTo(c, Integer.MAX_VALUE);
    }

    public int drainTo(Collection<? super E> c, int maxElements)
    {
        // Draining into itself would re-add each element, so it is refused with
        // IllegalArgumentException.
        if (c == this)
            throw new IllegalArgumentException();
        lock.lock();
        try
        {
            int n = 0;
            E e;
            // n < maxElements is tested first, so no element is unlinked past the limit and then
            // dropped; a maxElements of zero or less moves nothing.
            while (n < maxElements && (e = unlinkFirst()) != null)
            {
                c.add(e);
                n++;
            }
            return n;
        }
        finally
        {
            lock.unlock();
        }
    }
}
