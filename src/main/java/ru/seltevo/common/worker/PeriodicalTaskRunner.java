/*
 * Reads a list of tasks on a fixed schedule and runs each batch in parallel. start builds a
 * single-thread scheduled executor whose threads carry a server context for the given module, and
 * schedules run with a fixed delay in seconds. run passes the tasks read by the subclass to
 * ConcurrentUtils.invokeAll together with threadCount. shutdown must follow start, since service
 * is created only there.
 */
package ru.seltevo.common.worker;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContextThreadFactory;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.concurrent.ConcurrentUtils;

public abstract class PeriodicalTaskRunner<T extends Runnable> implements Runnable {

    private static final Logger logger = LogManager.getLogger();

    protected final Setup setup;

    ScheduledExecutorService service;
    private final int threadCount;
    private final long initialDelay;
    private final long delay;
    private final int moduleId;
    private final String threadName;

    public PeriodicalTaskRunner(final Setup setup, int threadCount, long initialDelay, long delay, int moduleId, String threadName) {
        this.setup = setup;
        this.threadCount = threadCount;
        this.initialDelay = initialDelay;
        this.delay = delay;
        this.moduleId = moduleId;
        this.threadName = threadName;
    }

    public void start() {
        ServerContextThreadFactory threadContextFactory = new ServerContextThreadFactory(setup, moduleId, threadName, null);
        service = Executors.newScheduledThreadPool(1, new WorkerThreadFactory(threadName, null, threadContextFactory));
        service.scheduleWithFixedDelay(this, initialDelay, delay, TimeUnit.SECONDS);
    }

    protected abstract List<T> readTasks() throws BGException;

    /**
     * Every exception is logged and swallowed, because an exception escaping a scheduled run would
     * cancel all later runs.
     */
    @Override
    public void run() {
        try {
            List<T> tasks = readTasks();
            ConcurrentUtils.invokeAll(tasks, threadCount);
        } catch (Exception e) {
            logger.error("", e);
        }
    }

    /**
     * Waits practically without limit for a run in progress to finish.
     */
    public void shutdown() throws InterruptedException {
        service.shutdown();
        service.awaitTermination(10000000, TimeUnit.SECONDS);
    }
}
