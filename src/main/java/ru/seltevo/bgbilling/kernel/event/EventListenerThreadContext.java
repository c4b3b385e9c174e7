/*
 * Provides a child event context that opens its connection set lazily, plus factories for
 * executors that run event tasks. The connection set reuses the calling thread's connection when
 * the current thread context holds one. The executors build their worker contexts as
 * EventListenerContext for module 0, using the processor's setup and application name. Both
 * executor factories pass a queue size of at least 8.
 */
package ru.seltevo.bgbilling.kernel.event;

import java.sql.Connection;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.util.ConnectionHolder;
import ru.seltevo.common.worker.ThreadContext;
import ru.seltevo.common.worker.ThreadContextFactory;
import ru.seltevo.common.worker.WorkerTask;
import ru.seltevo.common.worker.WorkerThreadFactory;

final class EventListenerThreadContext
    extends EventListenerContext
{
    protected EventListenerThreadContext(final ServerContext parent, final String applicationName)
    {
        super(parent, applicationName);
    }

    @Override
    public ConnectionSet getConnectionSet()
    {
        assert connectionSet != null;
        // Created on the first call and cached in the field, so later calls return the same set.
        if(connectionSet == null)
        {
            final ThreadContext ctx = ThreadContext.get();
            // The ctx != this test keeps the context from borrowing a connection from itself when
            // it is the current thread context.
            if(ctx instanceof ConnectionHolder && ctx != this)
            {
                final Connection con = ((ConnectionHolder)ctx).getConnection();
                return connectionSet = ConnectionSet.newInstance(setup, con, true);
            }
            else
            {
                return connectionSet = ConnectionSet.newInstance(setup, true);
            }
        }
        else
        {
            return connectionSet;
        }
    }

    public static ExecutorService newExecutorService(final EventProcessor ep, int count, int queue)
    {
        ThreadContextFactory<ThreadContext> threadContextFactory = new ThreadContextFactory<ThreadContext>()
        {
            @Override
            public ThreadContext newThreadContext()
            {
                return new EventListenerContext(ep.setup, 0, ep.applicationName);
            }
        };
        RejectedExecutionHandler callerRuns = new RejectedExecutionHandler()
        {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor e)
            {
                // Once the pool is shut down, a rejected task is dropped without running.
                if(!e.isShutdown())
                {
                    // A rejected WorkerTask runs on the submitting thread with a fresh context
                    // from the same factory; the context is destroyed in finally, but
                    // setContext(null) is skipped if run throws.
                    if(r instanceof WorkerTask<?>)
                    {
                        WorkerTask<ThreadContext> w = (WorkerTask<ThreadContext>)r;
                        ThreadContext context = threadContextFactory.newThreadContext();
                        context.init();
                        try
                        {
                            w.setContext(context);
                            w.run();
                            w.setContext(null);
                        }
                        finally
                        {
                            context.destroy();
                        }
                    }
                    else
                    {
                        r.run();
                    }
                }
            }
        };
        // The queue size is max(queue, 8): 0 becomes 8, while 100 stays 100.
        return WorkerTask.newFixedThreadPool("event-proc", "mq", threadContextFactory, count, Math.max(queue, 8), callerRuns);
    }

    public static WorkerThreadFactory<ThreadContext> newThreadFactory(final EventProcessor ep, String name)
    {
        ThreadContextFactory<ThreadContext> threadContextFactory = new ThreadContextFactory<ThreadContext>()
        {
            @Override
            public ThreadContext newThreadContext()
            {
                return new EventListenerContext(ep.setup, 0, ep.applicationName);
            }
        };
        return new WorkerThreadFactory<ThreadContext>(name, "mq", threadContextFactory);
    }

    public static ExecutorService newExecutorService(final EventProcessor ep, String name, int count, int queue)
    {
        WorkerThreadFactory<ThreadContext> threadFactory = newThreadFactory(ep, name);
        // Uses count core and maximum threads, no keep-alive, and a bounded queue of max(queue, 8)
        // slots; tasks that do not fit go to WorkerTask.BlockingExecutionHandler.
        return new ThreadPoolExecutor(count, count, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(Math.max(queue, 8)), threadFactory, new WorkerTask.BlockingExecutionHandler());
    }

}
