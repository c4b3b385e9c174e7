/*
 * Presents a list of futures as one future whose result is the list of their results, in the same
 * order, with cancel and the status checks applied to every element.
 */
package ru.seltevo.common.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CompositeFuture<K> implements Future<List<K>>
{
    protected final List<Future<K>> list;

    public CompositeFuture(List<Future<K>> list)
    {
        this.list = list;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning)
    {
        boolean result = true;
        for( Future<?> f : list )
        {
            // &= does not short-circuit, so every future gets a cancel request even after one
            // returns false; the result is true only if all of them returned true.
            result &= f.cancel(mayInterruptIfRunning);
        }
        return result;
    }

    @Override
    public boolean isCancelled()
    {
        boolean result = true;
        for( Future<?> f : list )
        {
            result &= f.isCancelled();
        }
        return result;
    }

    @Override
    public boolean isDone()
    {
        // The flag starts true, so an empty list reports done, and a single unfinished future
        // makes it false.
        boolean result = true;
        for( Future<?> f : list )
        {
            result &= f.isDone();
        }
        return result;
    }

    @Override
    public List<K> get() throws InterruptedException, ExecutionException
    {
        List<K> result = new ArrayList<>(list.size());
        for( Future<K> f : list )
        {
            // Waits on each future in turn; the first failure or interruption ends the call and
            // the results gathered so far are dropped.
            K r = f.get();
            result.add(r);
        }
        return result;
    }

    @Override
    public List<K> get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
    {
        return get(list, timeout, unit);
    }

    /**
     * One timeout covers the whole list, not each future separately.
     */
    public static <K> List<K> get(List<Future<K>> list, long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
    {
        long nanos = unit.toNanos(timeout);
        long lastTime = System.nanoTime();
        List<K> result = new ArrayList<>(list.size());
        for( Future<K> f : list )
        {
            K r = f.get(nanos, TimeUnit.NANOSECONDS);
            result.add(r);
            long now = System.nanoTime();
            // The time each wait took is taken off the shared budget: with 100 ms and a first
            // future that takes 30 ms, the second may wait only about 70 ms.
            nanos -= (now - lastTime);
            lastTime = now;
        }
        return result;
    }

}
