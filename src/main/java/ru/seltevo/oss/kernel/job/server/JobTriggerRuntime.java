/*
 * Keeps the runtime state of one job trigger and drives its firing through the job scheduler.
 * setTrigger loads the time window, the persistence flag, the fire counters and a timer built from
 * type and data, then schedule asks the timer for the next fire time and queues this task with the
 * delay until then. When the queued task runs, runImpl hands itself and the context to the job
 * store; a result other than -1 advances the counters, and a positive next time queues the task
 * again. run, runImpl, schedule, both setTrigger methods and cancel all hold one reentrant lock;
 * fire takes no lock of its own.
 */
package ru.seltevo.oss.kernel.job.server;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;
import ru.seltevo.common.worker.WorkerTask;

public class JobTriggerRuntime extends WorkerTask<JobContext> {

    private static final Logger logger = LogManager.getLogger();

    /**
     * Reentrant, so setTrigger can call schedule while it already holds the lock, and schedule
     * locks it a second time without deadlock.
     */
    protected final ReentrantLock lock = new ReentrantLock();

    protected final JobScheduler jobScheduler;

    protected final JobStore jobStore;

    public final JobRuntime jobRuntime;

    public final long id;

    /**
     * Дата начала действия триггера.
     */
    private long timeFromMillis;

    /**
     * Дата окончания действия триггера, 0 - если не определена.
     */
    private long timeToMillis;

    /**
     * When true, the next fire time is counted from the recorded fire time rather than from the
     * current clock.
     */
    private boolean persistent;

    private long fireTimePrevMillis;

    private long fireTimeNextMillis;

    /**
     * Number of fires done so far; the simple timer compares it with its configured count to stop.
     */
    private long fireCount;

    private JobTriggerTimer triggerTimer;

    /**
     * Fire time the current future was queued for; schedule compares it to avoid requeueing an
     * unchanged time.
     */
    private long futureTime;

    /**
     * Handle of the queued run; it is always cancelled with false, so a run already in progress is
     * not interrupted.
     */
    private ScheduledFuture<?> future;

    JobTriggerRuntime(JobScheduler jobScheduler, JobStore jobStore, long id, JobRuntime jobRuntime) {
        this.jobScheduler = jobScheduler;
        this.jobStore = jobStore;
        this.id = id;
        this.jobRuntime = jobRuntime;
    }

    public long getFireTimeNextMillis() {
        return fireTimeNextMillis;
    }

    @Override
    public void run() {
        // Holding the lock for the whole worker run stops schedule, setTrigger and cancel from
        // changing fields while a fire is in progress.
        Lock lock = this.lock;
        lock.lock();
        try {
            super.run();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Replaces every setting at once and reschedules under the same lock; type 1 builds a calendar
     * timer, and any other value builds a simple periodic timer.
     */
    void setTrigger(long timeFromMillis, long timeToMillis,
            boolean persistent, int type, String data,
            long fireTimePrevMillis,
            long fireTimeNextMillis, long fireCount, long version) {

        Lock lock = this.lock;
        lock.lock();
        try {

            this.timeFromMillis = timeFromMillis;
            this.timeToMillis = timeToMillis;
            this.persistent = persistent;

            this.fireTimePrevMillis = fireTimePrevMillis;
            this.fireTimeNextMillis = fireTimeNextMillis;
            this.fireCount = fireCount;

            switch (type) {
                case 1:
                    this.triggerTimer = new CalendarJobTriggerTimer(data);
                    break;
                default:
                    this.triggerTimer = new SimpleJobTriggerTimer(data);
                    break;
            }

            schedule();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Updates only the counters and the next time; it does not requeue, so the pending future
     * keeps its old delay until schedule runs.
     */
    void setTrigger(long fireTimePrevMillis, long fireTimeNextMillis, long fireCount, long version) {
        Lock lock = this.lock;
        lock.lock();
        try {
            this.fireTimePrevMillis = fireTimePrevMillis;
            this.fireTimeNextMillis = fireTimeNextMillis;
            this.fireCount = fireCount;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Puts the trigger time and job params on the shared context, clears them in finally even if
     * the job throws, then asks the timer for the following time with the count raised by one.
     * With a 60000 ms period and a planned time of 10:00, a job that ends at 10:00:30 gets 10:01
     * if persistent and 10:01:30 otherwise. If the job throws, no next time is computed.
     */
    public long fire(long now) throws Exception {
        logger.debug("Fire");
        context.jobTriggerTime = new Date(fireTimeNextMillis);
        context.jobParamsString = jobRuntime.getParamsString();
        context.jobParams = jobRuntime.getParams();
        try {
            jobRuntime.call();
        } finally {
            context.jobTriggerTime = null;
            context.jobParamsString = null;
            context.jobParams = null;
        }

        if (persistent) {
            return triggerTimer.next(fireTimeNextMillis, fireCount + 1);
        } else {
            return triggerTimer.next(System.currentTimeMillis(), fireCount + 1);
        }
    }

    public void schedule() {
        lock.lock();
        try {
            // A null timer means cancelled or never set: any queued run is dropped and the next
            // time reads 0.
            if (triggerTimer == null) {
                if (future != null) {
                    future.cancel(false);
                }
                fireTimeNextMillis = 0;
                return;
            }

            // The start is clamped to the window start, so a trigger set before timeFromMillis
            // first fires relative to that bound.
            long startMillis = persistent ? fireTimePrevMillis : System.currentTimeMillis();
            if (startMillis < timeFromMillis) {
                startMillis = timeFromMillis;
            }

            // Passes fireCount itself, not fireCount + 1, so the simple timer returns 0 once that
            // many fires are done.
            long fireTimeNextMillis = triggerTimer.next(startMillis, fireCount);

            if (fireTimeNextMillis > 0) {
                // Skips requeueing when the same time is already queued and the remaining delay
                // matches the stored next time in 50 ms buckets. For example, delays of 1020 and
                // 1049 ms both give 20.
                if (futureTime == fireTimeNextMillis
                        && future != null
                        && !future.isCancelled()
                        && future.getDelay(TimeUnit.MILLISECONDS) / 50 == (this.fireTimeNextMillis - System.currentTimeMillis()) / 50) {
                    // В пределах 50 миллисекунд совпадает время очередного запуска и связанной с ним
                    // задачи qСheduler
                    return;
                }
                if (future != null) {
                    future.cancel(false);
                }
                this.fireTimeNextMillis = fireTimeNextMillis;
                futureTime = this.fireTimeNextMillis;
                // The delay is clamped at zero, so a time already in the past fires at once.
                future = jobScheduler.schedule(this, Math.max(0, this.fireTimeNextMillis - System.currentTimeMillis()));
            } else {
                // The timer reported no further fires (0), so the pending run is cancelled.
                if (future != null) {
                    future.cancel(false);
                }
                this.fireTimeNextMillis = 0;
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected void runImpl() throws Exception {
        Lock lock = this.lock;
        lock.lock();
        try {
            long now = System.currentTimeMillis();
            long fireNumber = 0;
            // Only the simple timer supplies a fire number, taken from its configured count;
            // calendar triggers pass 0.
            if (triggerTimer instanceof SimpleJobTriggerTimer sTimer) {
                fireNumber = sTimer.count;
            }
            // A result of -1 leaves the counters and the next time unchanged. Otherwise the
            // previous time becomes the actual run time, not the planned one.
            long nextFireTimeMillis = jobStore.fire(context, this, now, fireNumber);
            if (nextFireTimeMillis != -1) {
                fireTimePrevMillis = now;
                fireTimeNextMillis = nextFireTimeMillis;

                fireCount++;

            }


            // Requeues directly, without cancelling or comparing, because the run now in progress
            // is the current future. A next time of 0 leaves the trigger idle until schedule or
            // setTrigger runs again.
            if (fireTimeNextMillis > 0) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Schedule to " + (fireTimeNextMillis - System.currentTimeMillis()) + "ms");
                }

                futureTime = fireTimeNextMillis;
                future = jobScheduler.schedule(this, Math.max(0, fireTimeNextMillis - System.currentTimeMillis()));
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Clearing the timer makes any later schedule call keep the next time at 0. A run that is in
     * progress holds the lock, so cancel waits for it to end.
     */
    public void cancel() {
        Lock lock = this.lock;
        lock.lock();
        try {
            triggerTimer = null;
            if (future != null) {
                future.cancel(false);
            }
            this.fireTimeNextMillis = 0;
        } finally {
            lock.unlock();
        }
    }

    interface JobTriggerTimer {

        /**
         * Возвращает время следующего запуска, 0 - если запусков больше нет.
         */
        long next(final long afterMillis, final long count);
    }

    /**
     * Fixed-period timer read from newline-separated periodMillis and count parameters. Blank data
     * gives period 0 and count 1, a single fire, while a missing count defaults to 0, so next
     * always returns 0. As an inner class it reads the trigger's persistence, window and next-time
     * fields.
     */
    class SimpleJobTriggerTimer implements JobTriggerTimer {

        private long periodMillis;

        private long count;

        SimpleJobTriggerTimer(String data) {
            if (Utils.notBlankString(data)) {
                ParameterMap params = new Preferences(data, "\n");
                periodMillis = params.getLong("periodMillis", 0L);
                count = params.getLong("count", 0L);
            } else {
                periodMillis = 0;
                count = 1;
            }
        }

        public long next(final long afterMillis, final long count) {
            // With count 3, results come for 0, 1 and 2 fires done, and 0 from then on.
            if (count >= this.count) {
                return 0L;
            }
            //Если триггер персистентный, то за основу берем запланированное время запуска,
            //если нет, то переданное время
            long startMillis = persistent ? fireTimeNextMillis : afterMillis;
            if (startMillis < timeFromMillis) {
                startMillis = timeFromMillis;
            }
            // A non-zero end time cuts the series: with start 1000, period 500 and end 1400, the
            // result is 1500, which is over 1400, so 0 is returned.
            long result = startMillis + periodMillis;
            if (timeToMillis != 0L && result > timeToMillis) {
                return 0L;
            }
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(result);
            return calendar.getTimeInMillis();
        }
    }

    /**
     * Calendar-pattern timer whose fields come from newline-separated data, each defaulting to
     * "*"; its next ignores the count and the end time.
     */
    class CalendarJobTriggerTimer extends JobCalendar implements JobTriggerTimer {

        CalendarJobTriggerTimer(String data) {

            ParameterMap params = new Preferences(data, "\n");
            this.setYear(params.get("year", "*"));
            this.setMonth(params.get("month", "*"));
            this.setDayOfMonth(params.get("dayOfMonth", "*"));
            this.setDayOfWeek(params.get("dayOfWeek", "*"));
            this.setHour(params.get("hour", "*"));
            this.setMinute(params.get("minute", "*"));
            this.setSecond(params.get("second", "*"));
        }

        public long next(long afterMillis, final long count) {
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(afterMillis);
            calendar = this.next(calendar);
            // A null from the calendar search means no matching time remains, which is reported as
            // 0.
            return calendar != null ? calendar.getTimeInMillis() : 0L;
        }
    }
}
