/*
 * Polls for due future tasks on a background thread and turns each one into an event. Each loop
 * pass sleeps five seconds, but it queries BGFutureTaskDao.listForRun only after checkPeriod
 * seconds have passed since the last successful scan. Every task returned is published through the
 * shared EventProcessor. The constructor registers the instance in Setup under
 * "bg-future-task-worker", so other code can look it up there and stop it with setRun.
 */
package ru.seltevo.bgbilling.kernel.event.worker;

import java.sql.Connection;
import java.time.LocalDateTime;

import org.apache.logging.log4j.LogManager;

import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.BGFutureTaskEvent;
import ru.seltevo.bgbilling.kernel.task.common.bean.BGFutureTask;
import ru.seltevo.bgbilling.kernel.task.server.bean.BGFutureTaskDao;
import ru.seltevo.bgbilling.server.util.Setup;

public class BGFutureTaskWorker extends Thread
{
    /**
     * Tested once per pass; setRun(false) ends the loop after the current pass and its sleep
     * finish.
     */
    private boolean run = true;

    /**
     * Minimum gap between scans in seconds, read once from the "future.task.check.period" setting
     * with a default of 300.
     */
    private int checkPeriod = Setup.getSetup().getInt("future.task.check.period", 300);

    /**
     * Starts ten days in the past so the first pass scans at once.
     */
    private LocalDateTime lastRun = LocalDateTime.now().minusDays(10);

    public BGFutureTaskWorker()
    {
        Setup.getSetup().putObject("bg-future-task-worker", this);
    }

    public void setRun(boolean run)
    {
        this.run = run;
    }

    @Override
    public void run()
    {
        while (run)
        {
            LocalDateTime checkTime = LocalDateTime.now();
            // With the default 300, a scan done at 12:00:00 is followed by the next at the first
            // pass after 12:05:00, so the actual interval is up to five seconds longer.
            if(lastRun.isBefore(checkTime.minusSeconds(checkPeriod)))
            {
                try(Connection con = Setup.getSetup().getDBConnectionFromPool();
                    BGFutureTaskDao futureTaskDao = new BGFutureTaskDao(con))
                {
                    EventProcessor eventProcessor = EventProcessor.getInstance();
                    for (BGFutureTask futureTask : futureTaskDao.listForRun())
                    {
                        eventProcessor.publish(new BGFutureTaskEvent(futureTask));
                    }
                    // Updated only after all tasks are published, so a failed scan is retried on
                    // the next five-second pass.
                    lastRun = checkTime;
                }
                catch (Exception ex)
                {
                    LogManager.getLogger().error(ex);
                }
            }

            try
            {
                sleep(5000);
            }
            catch (InterruptedException ex)
            {
                LogManager.getLogger().error(ex);
            }
        }
    }
}
