/*
 * Builds WorkerThreads for an executor: each thread gets a pool-and-counter name, the shared
 * nested logging label and its own fresh context from the delegate factory, and is forced to
 * non-daemon, normal priority before being returned.
 */
package ru.seltevo.common.worker;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class WorkerThreadFactory<C extends ThreadContext> implements ThreadFactory, ThreadContextFactory<C> {
    private static final AtomicInteger poolNumber = new AtomicInteger(1);

    protected final ThreadGroup group;
    protected final AtomicInteger threadNumber = new AtomicInteger(1);
    protected final String namePrefix;
    protected final String nestedContext;
    protected final ThreadContextFactory<C> contextFactory;

    public WorkerThreadFactory(String name, String nestedContext, ThreadContextFactory<C> contextFactory) {
        group = Thread.currentThread().getThreadGroup();
        this.nestedContext = nestedContext;
        // poolNumber is static, so it counts every factory built; for example the third factory
        // with name "io" gets prefix "io-p-3-t-" and names its threads "io-p-3-t-1", "io-p-3-t-2",
        // while a null name gives "worker-p-3-t-".
        namePrefix = (name != null ? name + '-' : "worker-") + "p-" + poolNumber.getAndIncrement() + "-t-";
        this.contextFactory = contextFactory;
    }

    protected final String getNextThreadName() {
        return namePrefix + threadNumber.getAndIncrement();
    }

    protected WorkerThread<C> init(final WorkerThread<C> t) {
        if (t.isDaemon()) t.setDaemon(false);
        if (t.getPriority() != Thread.NORM_PRIORITY) t.setPriority(Thread.NORM_PRIORITY);
        return t;
    }

    @Override
    public WorkerThread<C> newThread(Runnable r) {
        // A stack size of 0 leaves the JVM default; a new context is made per thread, not shared
        // between threads.
        return init(new WorkerThread<C>(group, r, getNextThreadName(), 0, nestedContext, newThreadContext()));
    }

    @Override
    public C newThreadContext() {
        // Without a delegate factory every thread gets a null context, which WorkerThread.run
        // skips for init, commit and destroy.
        return contextFactory != null ? contextFactory.newThreadContext() : null;
    }
}
