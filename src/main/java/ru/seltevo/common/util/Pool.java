/*
 * Object pool: take reuses an idle object from a shared queue or calls create when the queue is
 * empty, and recycle returns an object for later takes. The queue is held only through a
 * WeakReference, so the garbage collector may drop it along with all idle objects, after which the
 * next call starts an empty queue.
 */
package ru.seltevo.common.util;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class Pool<O>
{
    /**
     * volatile, so a queue created on one thread is seen by others.
     */
    private volatile WeakReference<ConcurrentLinkedQueue<O>> queueRef;

    private ConcurrentLinkedQueue<O> getPoolQueue()
    {
        final WeakReference<ConcurrentLinkedQueue<O>> q;
        final ConcurrentLinkedQueue<O> d;

        if ((q = queueRef) != null && (d = q.get()) != null)
        {
            return d;
        }

        final ConcurrentLinkedQueue<O> d1 = new ConcurrentLinkedQueue<O>();
        queueRef = new WeakReference<ConcurrentLinkedQueue<O>>(d1);

        return d1;
    }

    public O take()
    {
        final O t = getPoolQueue().poll();

        if (t == null)
        {
            return create();
        }

        return t;
    }

    public void recycle(O t)
    {
        // ConcurrentLinkedQueue rejects null, so null cannot be recycled.
        getPoolQueue().offer(t);
    }

    protected abstract O create();
}
