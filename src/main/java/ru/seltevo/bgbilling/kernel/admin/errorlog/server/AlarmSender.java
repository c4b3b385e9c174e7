/*
 * Sends server alarms: sendAlarm logs each one, stores it through PeriodicErrorManager and mails
 * it, while needAlarmSend lets through at most one alarm per key within a given interval.
 * initSender keeps the setup used for the database and mail, and on its first call only it
 * schedules runTasks to call every registered AlarmTask. All state is static and shared: the
 * setup, the task list and the last send time of each key.
 */
package ru.seltevo.bgbilling.kernel.admin.errorlog.server;

import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.admin.errorlog.common.bean.AlarmErrorMessage;
import ru.seltevo.bgbilling.kernel.admin.errorlog.server.alarmtask.AlarmTask;
import ru.seltevo.bgbilling.kernel.admin.errorlog.server.alarmtask.DefaultAlarmTask;
import ru.seltevo.bgbilling.kernel.admin.errorlog.server.bean.PeriodicErrorManager;
import ru.seltevo.bgbilling.kernel.admin.mail.server.MailMsg;
import ru.seltevo.bgbilling.kernel.admin.mail.server.mail.MailAlarmSender;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;

/**
 * Alarms of the server: each is logged, kept in the error log (table periodic_error) and mailed to the addresses of
 * the setting alarm.email. The registered alarm tasks run every 10 seconds.
 */
public class AlarmSender
{
    private static final Logger logger = LogManager.getLogger();

    private static final long TASK_PERIOD_SECONDS = 10;

    /**
     * Volatile so the scheduled thread and the callers of sendAlarm see the setup that initSender
     * set.
     */
    private static volatile Setup setup;
    /**
     * Copy-on-write, so runTasks can iterate while other threads register tasks.
     */
    private static final List<AlarmTask> tasks = new CopyOnWriteArrayList<>();
    private static final Map<String, Long> lastSent = new ConcurrentHashMap<>();

    public static synchronized void initSender(Setup setup)
    {
        // Only the first call schedules; later calls just replace the setup, so the tasks are
        // never scheduled twice.
        boolean first = AlarmSender.setup == null;
        AlarmSender.setup = setup;
        if(first)
        {
            // Each run starts 10 seconds after the previous one ends, and the first starts 10
            // seconds after this call.
            setup.getScheduledExecutorService().scheduleWithFixedDelay(AlarmSender::runTasks, TASK_PERIOD_SECONDS, TASK_PERIOD_SECONDS,
                TimeUnit.SECONDS);
        }
    }

    private static void runTasks()
    {
        for(AlarmTask task : tasks)
        {
            try
            {
                task.doTask();
            }
            catch(Throwable e)
            {
                // Catching every Throwable keeps one failing task from skipping the rest and keeps
                // the job alive, since the executor stops repeating a job that throws.
                logger.error("error in alarm task " + task.getClass().getName(), e);
            }
        }
    }

    public static void registerAlarmTask(AlarmTask task)
    {
        if(task instanceof DefaultAlarmTask defaultTask)
        {
            defaultTask.registerTask(setup, LogManager.getLogger(task.getClass()));
        }
        tasks.add(task);
    }

    /**
     * True, and the time is remembered, when no alarm with this key went out within the interval (ms) before the time.
     */
    public static boolean needAlarmSend(String key, long time, long interval)
    {
        boolean[] result = new boolean[1];
        // compute runs atomically per key, so two threads cannot both pass for one key; the array
        // carries the decision out of the lambda. With interval 60000 and a last send at 1000, a
        // call at 50000 gives false and keeps 1000, while a call at 61000 gives true and stores
        // 61000.
        lastSent.compute(key, (k, last) -> {
            result[0] = last == null || time - last >= interval;
            return result[0] ? Long.valueOf(time) : last;
        });
        return result[0];
    }

    public static void sendAlarm(String key, long interval, String subject, String text)
    {
        sendAlarm(key, interval, subject, text, null);
    }

    /**
     * Sends the alarm unless one with the same key went out within the interval (ms).
     */
    public static void sendAlarm(String key, long interval, String subject, String text, Throwable throwable)
    {
        long now = System.currentTimeMillis();
        if(needAlarmSend(key, now, interval))
        {
            sendAlarm(new AlarmErrorMessage(key, subject, text, throwable), now);
        }
    }

    public static void sendAlarm(AlarmErrorMessage message, long time)
    {
        message.setTime(new Date(time));
        // Logged first, so the alarm is recorded even when no setup exists.
        logger.error("Alarm [" + message.getKey() + "] " + message.getTitle() + ": " + message.getFullText());

        // Falls back to the global setup when initSender has not run; with neither, nothing is
        // stored or mailed.
        Setup setup = AlarmSender.setup != null ? AlarmSender.setup : Setup.getSetup();
        if(setup == null)
        {
            return;
        }
        try(Connection con = setup.getDBConnectionFromPool())
        {
            new PeriodicErrorManager(con).add(message);
        }
        catch(Exception e)
        {
            // A failed save is only logged, so the mail is still tried.
            logger.error("error save alarm", e);
        }

        String email = setup.get("alarm.email", null);
        // Mail goes out only when alarm.email is set and not blank; the subject is the title and
        // the body is the full text, including any stack trace.
        if(Utils.notBlankString(email))
        {
            try
            {
                new MailMsg(setup).sendMessage(new MailAlarmSender().setRecipients(email).setSubject(message.getTitle())
                    .addTextPart("text", message.getFullText()));
            }
            catch(Exception e)
            {
                logger.error("error mail alarm", e);
            }
        }
    }
}
