/*
 * Runs urgent, non-periodic tasks queued in the database. The constructor builds a fixed pool from
 * scheduler.nonperiodic.thread.count (default 5), deletes scheduled_task_run rows with executed=1,
 * then starts this thread. Every five seconds the loop takes a pooled connection, fetches the next
 * tasks through RunTaskDataManager, initialises each with setup and submits it. Unlike the
 * periodic scheduler it never checks the active count, so surplus tasks wait in the pool's
 * unbounded queue.
 */
package ru.seltevo.bgbilling.kernel.task.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.task.server.bean.RunTask;
import ru.seltevo.bgbilling.kernel.task.server.bean.RunTaskDataManager;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.jmx.MBeanAttribute;

public class TaskRunProcessor extends Thread {
    private static final Logger log = LogManager.getLogger();

    private Setup setup;
    private static final String THREAD_COUNT_KEY = "scheduler.nonperiodic.thread.count";
    private ThreadPoolExecutor pool;

    public TaskRunProcessor(Setup setup) {
        this.setup = setup;
        int schedulerThreadCount = setup.getInt(THREAD_COUNT_KEY, 5);
        pool = new ThreadPoolExecutor(schedulerThreadCount, schedulerThreadCount,
                                                0L, TimeUnit.MILLISECONDS,
                                                new LinkedBlockingQueue<Runnable>());

        // Clears the executed=1 rows before the polling thread starts, so cleanup finishes before
        // the first fetch.
        clearExecutingHardTasks();
        start();
    }

    @Override
    public void run() {
        while (true) {
            // A fresh connection on each pass, closed in the finally block before the sleep.
            Connection con = setup.getDBConnectionFromPool();
            RunTaskDataManager rtm = new RunTaskDataManager(con);
            List<RunTask> tasks = null;
            try {
                tasks = rtm.getNextTasks();
                for (RunTask task : tasks){
                    task.init(setup);
                    log.info("Запуск задачи: #" + task.getQueueId() + " " + task.getDescription());
                    pool.execute(task);
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            } finally {
                ServerUtils.closeConnection(con);
            }

            try{
                // An interrupt is only logged, so the loop keeps polling.
                sleep(5*1000);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    private void clearExecutingHardTasks() {
        Connection con = setup.getDBConnectionFromPool();
        try {
            PreparedStatement ps = con.prepareStatement("DELETE FROM scheduled_task_run WHERE executed=1");
            ps.executeUpdate();
            ps.close();
        } catch (Exception ex) {
            log.error("error clear executing hard tasks", ex);
        } finally {
            ServerUtils.closeConnection(con);
        }
    }

    public String getStatusString() {
        StringBuffer result = new StringBuffer(50);
        result.append("Urgent tasks executed: " + pool.getCompletedTaskCount() + "; ").append("active: " + pool.getActiveCount()).append("\n");
        return result.toString();
    }

    @MBeanAttribute
    public int getActiveTaskCount() {
        return pool.getActiveCount();
    }

    @MBeanAttribute
    public int getMaxActiveTaskCount() {
        return pool.getMaximumPoolSize();
    }
}
