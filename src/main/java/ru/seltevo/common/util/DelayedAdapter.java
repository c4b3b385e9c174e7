/*
 * Delayed item for delay-ordered queues, expiring at a fixed moment given in epoch milliseconds.
 */
package ru.seltevo.common.util;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * Delayed element that expires at a fixed moment (epoch milliseconds).
 */
public class DelayedAdapter implements Delayed
{
    protected final long expire;

    public DelayedAdapter(long expire)
    {
        this.expire = expire;
    }

    @Override
    public long getDelay(TimeUnit unit)
    {
        // Milliseconds left until expire, converted to unit; negative once the moment has passed.
        return unit.convert(expire - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed o)
    {
        // Two adapters compare by their fixed expire values, an order that stays stable as time
        // passes.
        if (o instanceof DelayedAdapter)
        {
            return Long.compare(expire, ((DelayedAdapter)o).expire);
        }
        // Other Delayed types fall back to comparing their current delays.
        return Long.compare(getDelay(TimeUnit.MILLISECONDS), o.getDelay(TimeUnit.MILLISECONDS));
    }
}
