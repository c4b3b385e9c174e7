/*
 * Counts requests over a sliding window of the last `time` whole seconds. Per-second totals are
 * kept newest first in vector, while the current second accumulates in lastCount. Both public
 * methods roll the window forward before use.
 */
package seltevo.billing.server.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class RequestCounter
{
    private List<Integer> vector = Collections.synchronizedList(new ArrayList<Integer>());
    private int time;

    public RequestCounter(int time)
    {
        this.time = time;
    }

    /**
     * The roll-forward is run without adding a request. The sum covers only completed seconds, so
     * requests in the current second are not included.
     */
    public int getCount()
    {
        addRequestCount(false);
        int sum = 0;
        synchronized (this)
        {
            for (int i : vector)
            {
                sum += i;
            }
        }
        return sum;
    }

    private AtomicLong lastSecond = new AtomicLong(0);
    private AtomicInteger lastCount = new AtomicInteger(0);

    public final void addRequestCount()
    {
        addRequestCount(true);
    }

    /**
     * When the second changes, the finished second's count is pushed to the front, followed by one
     * zero for each skipped second. The list is then trimmed to `time` entries. For example, with
     * lastSecond 100, lastCount 3 and now 103, pushing gives [0, 0, 3, ...]. On the first call
     * lastSecond is 0, so only the current second is recorded.
     */
    private final void addRequestCount(boolean isAdd)
    {
        long currentSecond = System.currentTimeMillis() / 1000;
        synchronized (this)
        {
            if (currentSecond != lastSecond.get())
            {
                if (lastSecond.get() != 0)
                {
                    if (currentSecond - lastSecond.get() > time * 1000)
                    {
                        vector.clear();
                        for (int i = 0; i < time; i++)
                        {
                            vector.add(0);
                        }

                    }
                    else
                    {
                        // Сдвиг в массиве

                        vector.add(0, lastCount.get());

                        for (long i = lastSecond.get(); i < currentSecond - 1; i++)
                        {
                            vector.add(0, 0);
                        }

                        while (vector.size() > time)
                        {
                            vector.remove(vector.size() - 1);
                        }
                    }
                }
                // The new second starts at 1 when this call is a request and at 0 when it is a
                // read.
                lastSecond.set(currentSecond);
                lastCount.set(0);
                if (isAdd)
                {
                    lastCount.set(1);
                }
            }
            else
            {
                // Обновляем текущую секунду в таблице
                if (isAdd)
                {
                    lastCount.incrementAndGet();
                }
            }

        }
    }

}
