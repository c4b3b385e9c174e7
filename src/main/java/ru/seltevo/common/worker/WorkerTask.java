/*
 * Base for tasks run with a ThreadContext installed as the current thread's context, plus
 * factories for thread pools whose threads are built by WorkerThreadFactory from a
 * ThreadContextFactory. run picks the context set by setContext, else the one carried by the
 * current WorkerThread, else none. With a context, it commits a Commitable after a successful
 * runImpl and recycles a Recyclable at the end. The pool helpers differ in how a full queue is
 * handled: unbounded, bounded with a handler, or making the submitter wait.
 */
package ru.seltevo.common.worker;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class WorkerTask<C extends ThreadContext> implements Runnable {

    private Logger logger;

    /**
     * Set through setContext before run, or filled for one run from the current WorkerThread and
     * cleared afterwards.
     */
    protected C context;

    public void setContext(C context) {
        this.context = context;
    }

    /**
     * the task execution link
     * <p>
     * Executes  {@link #runImpl()}
     * </p>
     */
    @Override
    public void run() {
        // An explicit context stays set after the run, so running the same task again reuses it.
        if (context != null) {
            ThreadContext parentContext = ThreadContext.get();
            ThreadContext.set(context);
            try {
                runImpl();
                // Commit runs only when runImpl returned normally. Any Throwable from runImpl or
                // commit is logged, not rethrown, so a Future wrapping this task completes
                // normally.
                if (context instanceof Commitable) {
                    ((Commitable) context).commit();
                }
            } catch (Throwable t) {
                getLogger().error(t.getMessage(), t);
            } finally {
                // The previous thread context is restored before recycle, so recycle runs with the
                // parent context installed.
                ThreadContext.set(parentContext);
                if (context instanceof Recyclable) {
                    ((Recyclable) context).recycle();
                }
            }
        } else {
            final Thread thread = Thread.currentThread();
            if (thread instanceof WorkerThread) {
                // The cast is unchecked, so the thread's context must really be a C, or later uses
                // typed as C fail with ClassCastException.
                this.context = (C) ((WorkerThread) thread).context;
                final ThreadContext parentContext = ThreadContext.get();
                ThreadContext.set(context);
                try {
                    runImpl();
                    if (context instanceof Commitable) {
                        ((Commitable) context).commit();
                    }
                } catch (Throwable t) {
                    getLogger().error(t.getMessage(), t);
                } finally {
                    ThreadContext.set(parentContext);
                    if (context instanceof Recyclable) {
                        ((Recyclable) context).recycle();
                    }
                }
                // Cleared so a later run on another worker thread picks up that thread's context
                // rather than this one.
                context = null;
            } else {
                // Without any context, runImpl runs with the current thread context unchanged, and
                // nothing is committed or recycled.
                try {
                    runImpl();
                } catch (Throwable t) {
                    getLogger().error(t.getMessage(), t);
                }
            }
        }
    }

    protected abstract void runImpl() throws Exception;

    /**
     * Unbounded LinkedBlockingQueue, so submission never blocks and nothing is rejected while the
     * pool runs.
     */
    public static <C extends ThreadContext> ExecutorService newFixedThreadPool(String name, String nestedContext, ThreadContextFactory<C> contextFactory, int nThreads) {
        WorkerThreadFactory<C> threadFactory = new WorkerThreadFactory<>(name, nestedContext, contextFactory);

        return new ThreadPoolExecutor(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(), threadFactory);
    }

    /**
     * Bounded queue: when all threads and the queue are full, the handler decides;
     * BlockingExecutionHandler, for example, makes the submitter wait.
     */
    public static <C extends ThreadContext> ExecutorService newFixedThreadPool(String name, String nestedContext, ThreadContextFactory<C> contextFactory, int nThreads, int queueCapacity, RejectedExecutionHandler handler) {
        WorkerThreadFactory<C> threadFactory = new WorkerThreadFactory<>(name, nestedContext, contextFactory);

        //noinspection RedundantTypeArguments
        return new ThreadPoolExecutor(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(queueCapacity), threadFactory, handler);
    }

    public static <C extends ThreadContext> ExecutorService newBlockingFixedThreadPool(String name, String nestedContext, ThreadContextFactory<C> contextFactory, int nThreads, int queueCapacity) {
        return newBlockingFixedThreadPool(name, nestedContext, contextFactory, nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, queueCapacity);
    }

    private static <C extends ThreadContext> ExecutorService newBlockingFixedThreadPool(String name, String nestedContext, ThreadContextFactory<C> contextFactory, int mThreads, int nThreads, long keepAliveTime, TimeUnit unit, int queueCapacity) {
        WorkerThreadFactory<C> threadFactory = new WorkerThreadFactory<>(name, nestedContext, contextFactory);

        // offer() blocks until the task is put, so submitting waits for free space instead of rejecting
        BlockingQueue<Runnable> queue;
        // A capacity of zero or less switches to a SynchronousQueue, where put waits until an idle
        // thread takes the task, so every submission waits for a free thread.
        if (queueCapacity > 0) {
            queue = new ArrayBlockingQueue<Runnable>(queueCapacity) {
                @Override
                public boolean offer(Runnable e) {
                    try {
                        super.put(e);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        LogManager.getLogger().error(ex.getMessage(), ex);
                    }
                    return true;
                }
            };
        } else {
            queue = new SynchronousQueue<Runnable>() {
                @Override
                public boolean offer(Runnable e) {
                    try {
                        super.put(e);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        LogManager.getLogger().error(ex.getMessage(), ex);
                    }
                    return true;
                }
            };
        }

        // Core size is nThreads and maximum is mThreads; the public overload passes the same value
        // for both, giving a fixed pool with zero keep-alive.
        return new ThreadPoolExecutor(nThreads, mThreads, keepAliveTime, unit, queue, threadFactory);
    }

    public static <C extends ThreadContext> ScheduledExecutorService newScheduledThreadPool(String name, String nestedContext, ThreadContextFactory<C> contextFactory, int nThreads) {
        WorkerThreadFactory<C> threadFactory = new WorkerThreadFactory<>(name, nestedContext, contextFactory);

        return Executors.newScheduledThreadPool(nThreads, threadFactory);
    }

    /**
     * Run the complete list of workers synchronously in parallel, each in the own thread.
     *
     * @param contextFactory to set context
     * @param workers        list to run
     */
    @SuppressWarnings({"SuspiciousToArrayCall", "unused"})
    public static <C extends ThreadContext> void runSync(final ThreadContextFactory<C> contextFactory, List<WorkerTask<C>> workers) {
        runSync(contextFactory, workers.toArray(new WorkerTask[workers.size()]));
    }

    /**
     * Run the complete list of workers synchronously in parallel, each in the own thread.
     *
     * @param contextFactory to set context
     * @param workers        array to run
     */
    @SafeVarargs
    @SuppressWarnings("unused")
    public static <C extends ThreadContext> void runSync(final ThreadContextFactory<C> contextFactory, WorkerTask<C>... workers) {
        // Starts at 1 minus the worker count, so acquire passes only after each worker has
        // released once. With 3 workers it starts at -2 and reaches 1 after the third release;
        // with none it returns at once.
        final Semaphore semaphore = new Semaphore(1 - workers.length);
        for (int i = 0, size = workers.length; i < size; i++) {
            final WorkerTask<C> w = workers[i];
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each worker gets a fresh context from the factory in its own thread, so
                        // run takes the explicit-context path; the release in finally also counts
                        // a worker whose factory call threw.
                        w.setContext(contextFactory.newThreadContext());
                        w.run();
                    } finally {
                        semaphore.release();
                    }
                }
            };
            new Thread(task).start();
        }
        // wait for all tasks are completed and, consequently, all semaphore permits are released
        semaphore.acquireUninterruptibly();
    }

    /**
     * On rejection, makes the submitting thread wait for queue space by putting straight into the
     * executor's queue. A task rejected after shutdown is dropped without an exception, and an
     * interrupt while waiting restores the flag and throws RejectedExecutionException.
     */
    public static class BlockingExecutionHandler implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            try {
                if (!executor.isShutdown()) {
                    executor.getQueue().put(r);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RejectedExecutionException("Executor was interrupted while the task was waiting to put on work queue", e);
            }
        }
    }

    /**
     * Created lazily from the runtime class name, so each subclass logs under its own name.
     */
    protected Logger getLogger() {
        if (logger == null) {
            logger = LogManager.getLogger(getClass().getName());
        }
        return logger;
    }
}
