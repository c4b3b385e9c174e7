/*
 * A Future completed by hand: code calls set or setException once the outcome is known, while get,
 * cancel and the status checks read the same FutureImpl.
 */
package ru.seltevo.common.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FutureResult<V> implements Future<V>
{
    private final FutureImpl<V> futureImpl;

    public FutureResult()
    {
        futureImpl = new FutureImpl<V>();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning)
    {
        return futureImpl.cancel(mayInterruptIfRunning);
    }

    @Override
    public V get() throws InterruptedException, ExecutionException
    {
        return futureImpl.get();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
    {
        return futureImpl.get(timeout, unit);
    }

    @Override
    public boolean isCancelled()
    {
        return futureImpl.isCancelled();
    }

    @Override
    public boolean isDone()
    {
        return futureImpl.isDone();
    }

    public void set(V v)
    {
        futureImpl.set(v);
    }

    /**
     * Failing counterpart of set: the throwable is stored as the outcome instead of a value.
     */
    public void setException(Throwable t)
    {
        futureImpl.setException(t);
    }
}
