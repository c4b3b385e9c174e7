package ru.seltevo.common.concurrent;

import java.util.concurrent.FutureTask;

/**
 * Future completed by hand: set gives the result, setException the failure; get waits for either.
 */
public class FutureImpl<V> extends FutureTask<V>
{
    public FutureImpl()
    {
        // Runs only if run() is called, which then fails the future; set or setException is the
        // normal way to complete it.
        super(() -> {
            throw new IllegalStateException("FutureImpl is completed by set or setException");
        });
    }

    /**
     * Made public; as in FutureTask, only the first of set, setException or cancel takes effect.
     */
    @Override
    public void set(V v)
    {
        super.set(v);
    }

    @Override
    public void setException(Throwable t)
    {
        super.setException(t);
    }
}
