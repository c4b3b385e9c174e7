/*
 * Turns an Observer notification into the result of a Future. Each update computes a value with
 * the subclass's updateImpl and completes an internal FutureImpl with it. All the Future methods
 * read that same FutureImpl.
 */
package ru.seltevo.common.concurrent;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class FutureObserver<V> implements Future<V>, Observer
{
    private final FutureImpl<V> futureImpl = new FutureImpl<V>();;

    @Override
    public boolean cancel(boolean mayInterruptIfRunning)
    {
        return this.futureImpl.cancel(mayInterruptIfRunning);
    }

    @Override
    public V get() throws InterruptedException, ExecutionException
    {
        return this.futureImpl.get();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
    {
        return this.futureImpl.get(timeout, unit);
    }

    @Override
    public boolean isCancelled()
    {
        return this.futureImpl.isCancelled();
    }

    @Override
    public boolean isDone()
    {
        return this.futureImpl.isDone();
    }

    @Override
    public void update(Observable o, Object arg)
    {
        try
        {
            // Any Throwable from updateImpl, errors included, is stored as the future's failure
            // instead of propagating to the notifying Observable.
            this.futureImpl.set(updateImpl(o, arg));
        }
        catch( Throwable ex )
        {
            this.futureImpl.setException(ex);
        }
    }

    protected abstract V updateImpl(Observable o, Object arg);
}
