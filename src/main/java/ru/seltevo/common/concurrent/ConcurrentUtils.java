package ru.seltevo.common.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ConcurrentUtils
{
    /**
     * Ожидание выполнения списка потоков {@link Future} в течение заданного времени.<br/>
     * Ошибка исполнения или отмена потока не прерывает ожидание.<br/>
     * Если не все потоки завершились за отведённое время, то все потоки отменяются и метод вернет false.<br/>
     * @param futures список {@link Future} потоков
     * @return true если все потоки завершились за отведённое время, иначе false.
     */
    public static boolean awaitFutures(final List<? extends Future<?>> futures, final long timeout, final TimeUnit unit) throws InterruptedException
    {
        if( futures == null || unit == null )
        {
            throw new NullPointerException();
        }

        long nanos = unit.toNanos(timeout);
        boolean done = false;
        try
        {
            long lastTime = System.nanoTime();
            for( Future<?> f : futures )
            {
                if( !f.isDone() )
                {
                    // Skipped for futures already done, so a list that is complete still returns
                    // true after the time has run out.
                    if( nanos <= 0L )
                    {
                        return false;
                    }

                    try
                    {
                        f.get(nanos, TimeUnit.NANOSECONDS);
                    }
                    catch( CancellationException | ExecutionException e )
                    {
                        // поток завершён, ошибка исполнения не учитывается
                    }
                    catch( TimeoutException toe )
                    {
                        return false;
                    }
                    long now = System.nanoTime();
                    nanos -= now - lastTime;
                    lastTime = now;
                }
            }
            // все потоки добавили свой результат
            done = true;
            return true;
        }
        finally
        {
            // This also runs on InterruptedException or any other exception, so an interrupt
            // cancels the whole list.
            if( !done )
            {
                // отменяем все потоки
                for( Future<?> f : futures )
                {
                    f.cancel(true);
                }
            }
        }
    }

    /**
     * Ожидание выполнения списка потоков {@link Future} с обработкой ошибки исполения потоков.<br/>
     * Если в результате потока установлена ошибка, то поток считается выполненным.<br/>
     * Если все {@link Future} выполнены, то метод вернет true, иначе false.<br/>
     * @param futures список {@link Future} потоков
     * @return true если все потоки установили какой-либо результат после выполнения, иначе false.
     */
    public static boolean awaitFutures(final List<? extends Future<?>> futures) throws InterruptedException
    {
        if( futures == null )
        {
            throw new NullPointerException();
        }

        boolean done = false;
        try
        {
            for( Future<?> f : futures )
            {
                if( !f.isDone() )
                {
                    try
                    {
                        f.get();
                    }
                    catch( CancellationException | ExecutionException e )
                    {
                        // поток завершён, ошибка исполнения не учитывается
                    }
                }
            }
            // все потоки добавили свой результат
            done = true;
            return true;
        }
        finally
        {
            if( !done )
            {
                // отменяем все потоки
                for( Future<?> f : futures )
                {
                    f.cancel(true);
                }
            }
        }
    }

    /**
     * Запускает потоки
     * @param threadCount количество потоков
     * @return true если все потоки завершились
     */
    public static boolean invokeAll(List<? extends Runnable> tasks, int threadCount) throws InterruptedException
    {
        List<Future<?>> futures = new ArrayList<>(tasks.size());
        // threadCount must be positive, or newFixedThreadPool throws.
        ExecutorService executorService = Executors.newFixedThreadPool(threadCount);
        for( Runnable runnable : tasks )
        {
            futures.add(executorService.submit(runnable));
        }
        boolean result = ConcurrentUtils.awaitFutures(futures);
        executorService.shutdown();
        return result;
    }
}
