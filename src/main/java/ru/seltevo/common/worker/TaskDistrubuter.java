/*
 * Submits callables to a fixed pool of threadCount threads whose queue also holds threadCount
 * tasks and makes the submitter wait when full, counting submissions for trace logging. finish
 * lets queued tasks complete, while interrupt drops queued tasks and interrupts running ones; both
 * then wait up to 40 minutes.
 */
package ru.seltevo.common.worker;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.server.util.Setup;

public class TaskDistrubuter<T extends Callable<Object>, C extends ServerContext> {

    private final ExecutorService executorServiceForTasks;
    Logger logger = LogManager.getLogger();
    int count = 0;

    public TaskDistrubuter(int threadCount, final Setup setup, final ThreadContextFactory<C> threadContextFactory, String threadName) {
        executorServiceForTasks = WorkerTask.newBlockingFixedThreadPool(threadName, null, threadContextFactory,
                threadCount, threadCount);
    }

    /**
     * Blocks while all threads and the queue are busy; count is only used in the trace message.
     */
    public Future<Object> putNextTask(T task) throws InterruptedException {
        Future<Object> result = executorServiceForTasks.submit(task);
        count++;
        logger.trace("new task sumbmited. Task count = {}", count);
        return result;
    }

    /**
     * Does not shut the pool down, so unless another thread calls finish or interrupt this returns
     * only after 40 minutes.
     */
    public void awaitTermination() throws InterruptedException{
        executorServiceForTasks.awaitTermination(40, TimeUnit.MINUTES);
    }

    public void finish() throws InterruptedException{
        executorServiceForTasks.shutdown();
        executorServiceForTasks.awaitTermination(40, TimeUnit.MINUTES);
    }

    public void interrupt() throws InterruptedException {
        executorServiceForTasks.shutdownNow();
        executorServiceForTasks.awaitTermination(40, TimeUnit.MINUTES);
    }

}
