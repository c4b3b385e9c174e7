/*
 * Runs the scheduler process. The constructor sets up logging, settings, users and plugins, the
 * event processors, the urgent-task TaskRunProcessor and a fixed pool for periodic tasks, then
 * starts this thread unless scheduler.only.run is nonzero. The run loop wakes every five seconds.
 * While status is STATUS_WORK, it rebuilds the task map when needed and, once per calendar minute,
 * hands each due TaskData to the pool. Text commands given to executeCommand change status or
 * request a reload, and STATUS_FINISHED makes the loop exit the JVM. The loop, reloadTasks, the
 * reload command and the ScheduledTaskReloadEvent listener all share the needReloadTasks flag.
 */
package ru.seltevo.bgbilling.kernel.task.server;

import java.sql.Connection;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.errorlog.common.bean.AlarmErrorMessage;
import ru.seltevo.bgbilling.kernel.admin.errorlog.server.AlarmSender;
import ru.seltevo.bgbilling.kernel.admin.errorlog.server.alarmtask.DatabaseCheckTask;
import ru.seltevo.bgbilling.kernel.application.server.Application;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.system.ScheduledTaskReloadEvent;
import ru.seltevo.bgbilling.kernel.event.processors.CommonKernelEventProcessor;
import ru.seltevo.bgbilling.kernel.event.processors.ScriptEventProcessor;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.task.common.bean.DependentTask;
import ru.seltevo.bgbilling.kernel.task.server.bean.RunTaskDataManager;
import ru.seltevo.bgbilling.kernel.task.server.bean.TaskData;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.jmx.MBeanAttribute;
import ru.seltevo.common.logging.BGNestedContext;
import ru.seltevo.common.logging.Log4j2;
import ru.seltevo.common.logging.LoggingPrintStream;

public class TaskExecuter extends Thread {
    /**
     * Assigned in the constructor only after Log4j2.init and the nested-context push, so the
     * logger is created under the "data" logging configuration.
     */
    private static Logger log;
    /**
     * The loop acts on only two values: STATUS_WORK scans and launches tasks, and STATUS_FINISHED
     * exits; any other value makes it just sleep.
     */
    public static int STATUS_WORK = 0;
    public static int STATUS_SUSPENDED = 1;
    public static int STATUS_FINISHED = 2;

    /**
     * Time of the last scan. Null before the first pass, which forces both a reload and a scan;
     * only DAY_OF_YEAR and MINUTE are compared against it.
     */
    private Calendar last_start_date = null;
    private Setup setup;
    /**
     * Keyed by task id. reloadTasks replaces the whole map instead of editing it, so the loop
     * always iterates a complete map.
     */
    private Map<Integer, TaskData> tasks = new HashMap<>();
    private int status = STATUS_WORK;
    private static final String THREAD_COUNT_KEY = "scheduler.periodic.thread.count";
    private ThreadPoolExecutor pool;
    private TaskRunProcessor proccesor = null;

    /**
     * Set by the reload command, the reload event and a failed reload; cleared only after a
     * successful reload.
     */
    private boolean needReloadTasks = false;

    public TaskExecuter() throws BGException {
        Log4j2.init("data");
        BGNestedContext.push("scheduler");
        log = LogManager.getLogger();
        LoggingPrintStream.assignToOutput();

        setup = Setup.getSetup();
        Application.getInstance().getCommandPortListener().setApplicationBean(this);
        // The JVM looks up URL protocol handlers in the packages named by this property.
        System.setProperty("java.protocol.handler.pkgs", "seltevo.billing.common.protocol");

        log.info("Start TaskExecuter");

        // Loads the user map and the "scheduler" plugins before any event processor or task runner
        // is created; a failure is printed and startup goes on.
        init();

        new ScriptEventProcessor(setup).start();
        new CommonKernelEventProcessor(setup);

        proccesor = new TaskRunProcessor(setup);

        // Runs once at startup, before the pool exists and before this thread can launch any
        // periodic task; errors are only logged.
        clearCurrentPeriodic();

        AlarmSender.initSender(setup);
        AlarmSender.registerAlarmTask( new DatabaseCheckTask());
        try {
            // A failed Java check only sends an alarm; startup continues.
            Utils.checkJava();
        } catch (BGException e) {
            AlarmSender.sendAlarm(new AlarmErrorMessage("bad.java", "Планировщик: неправильная Java", e.getMessage()), System.currentTimeMillis());
        }

        // Core and maximum size are equal and the queue is unbounded, so at most this many
        // periodic tasks run at once (default 5). run() checks the active count first, so a due
        // task is skipped rather than queued when all threads are busy.
        int schedulerThreadCount = setup.getInt(THREAD_COUNT_KEY, 5);
        pool = new ThreadPoolExecutor(schedulerThreadCount, schedulerThreadCount,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());

        // With a nonzero value this thread never starts and periodic tasks never run, though
        // TaskRunProcessor has already started itself.
        if (setup.getInt("scheduler.only.run", 0) == 0) {
            start();
        }

        try {
            EventProcessor.getInstance().addListener(new EventListener<ScheduledTaskReloadEvent>() {
                @Override
                public void notify(ScheduledTaskReloadEvent e, final EventListenerContext ctx) {
                    // Only sets the flag; the reload itself happens on the scheduler thread at its
                    // next pass, within about five seconds.
                    needReloadTasks = true;
                }
            }, ScheduledTaskReloadEvent.class);
        } catch (BGException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Starts the scheduler, in the server home like the server, with the server's settings (data/).
     */
    public static void main(String[] args) throws BGException {
        Setup.setSetup(new Setup("data", "data"));
        new TaskExecuter();
    }

    private void init() {
        Connection con = setup.getDBConnectionFromPool();
        try {
            UserMap.initUserMap(con);
            BGPluginManagerServer.getManager().init(con, "scheduler");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            ServerUtils.closeConnection(con);
        }
    }

    @Override
    public void run() {
        // Any exception that escapes the inner loop, including an interrupt during sleep, is
        // printed and the loop restarts, so the thread ends only through System.exit.
        while (true) {
            try {
                while (true) {
                    if (status == STATUS_FINISHED) {
                        finishTE();
                    }
                    if (status == STATUS_WORK) {
                        Calendar now = new GregorianCalendar();

                        /*Обновляем данные по таскам в конце дня*/
                        if (needReloadTasks || last_start_date == null || now.get(Calendar.DAY_OF_YEAR) != last_start_date.get(Calendar.DAY_OF_YEAR)) {
                            reloadTasks();
                        }
                        // The five-second sleep makes each minute change trigger one scan.
                        // Example: last scan at 10:03:58 and now 10:04:03 compares minute 3 with
                        // 4, so the scan runs once for 10:04.
                        if (last_start_date == null || now.get(Calendar.MINUTE) != last_start_date.get(Calendar.MINUTE)) {

                            log.debug("Looking tasks");
                            for (Integer key : tasks.keySet()) {
                                try {
                                    TaskData taskData = tasks.get(key);
                                    if (taskData.canWork(now)) {
                                        // Every pool thread is busy. The task is not run in this
                                        // minute, and the alarm for it is sent only when
                                        // AlarmSender.needAlarmSend allows it for this key, given
                                        // a 30 000 ms interval.
                                        if (pool.getActiveCount() == pool.getMaximumPoolSize()) {
                                            String alarmKey = "scheduler.periodic.task.run.skip";
                                            long alarmTime = System.currentTimeMillis();
                                            if (AlarmSender.needAlarmSend(alarmKey, alarmTime, 1000*30)) {
                                                String message =
                                                "В рамках отведенного переменной scheduler.periodic.thread.count максимального числа одновременно запущенных потоков ("
                                                + pool.getMaximumPoolSize() + ") планировщик не смог запустить периодическую задачу с кодом #"
                                                + taskData.getId() + ".\nНеобходимо выяснить причину медленного завершения периодических задач, запущенных ранее.";

                                                log.warn("task #" + taskData.getId() + " was skipped! for details see alarms.");
                                                AlarmSender.sendAlarm(new AlarmErrorMessage(alarmKey, "Не удалось запустить периодическую задачу", message) , alarmTime);
                                            }
                                        } else {
                                            log.info("Starting periodic task #" + taskData.getId() + ": " + taskData.getClassName());
                                            // The task is initialised with the same "now" that
                                            // canWork was checked against, then handed to the
                                            // pool.
                                            taskData.init(now, setup);
                                            pool.execute(taskData);
                                        }
                                    }
                                } catch (Exception e) {
                                    log.error(e.getMessage(), e);
                                }
                            }
                            // Recorded after the scan even if some tasks failed, so they are not
                            // retried until the next minute.
                            last_start_date = now;
                        }
                    }
                    sleep(5 * 1000);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds a new map and swaps it in only when loading succeeds, so if loading fails the
     * previous tasks stay scheduled. On failure the flag is set, so the reload is retried on the
     * next pass.
     */
    private void reloadTasks() {
        log.info("TaskExecuter => reloadTasks()");
        Connection con = setup.getDBConnectionFromPool();
        try {
            Map<Integer, TaskData> newTasks = new HashMap<>();
            // The current map stays in use until the swap below, so a failure partway through
            // leaves it untouched.
            for (TaskData taskData : new RunTaskDataManager(con).getTaskDataForReload()) {
                Integer task_id = taskData.getId();

                newTasks.put(task_id, taskData);
                String info = taskData.getClassName();
                List<DependentTask> list = taskData.getDependentTasks();
                // When the class name is blank, the log line uses the dependent tasks instead: one
                // gives its class name, and three give the batch heading with count 3 followed by
                // three indented class names.
                if (Utils.isBlankString(info) && list != null) {
                    if (list.size() == 1) {
                        info = list.get(0).getClassName();
                    } else {
                        info = "Пакетная задача (задач " + list.size() + "):";
                        for (DependentTask dependentTask : list) {
                            info += "\n\t" + dependentTask.getClassName();
                        }
                    }
                }
                log.info("Task #" + task_id + ": " + info);
            }
            tasks = newTasks;
            needReloadTasks = false;
        } catch (Exception ex) {
            log.error("error reload tasks", ex);
            needReloadTasks = true;
        } finally {
            ServerUtils.closeConnection(con);
        }
    }

    /**
     * Errors are logged and ignored, so startup does not depend on this cleanup.
     */
    private void clearCurrentPeriodic() {
        Connection con = setup.getDBConnectionFromPool();
        try {
            new RunTaskDataManager(con).clearCurrentPeriodic();
        } catch (Exception ex) {
            log.error("error clear current periodic", ex);
        } finally {
            ServerUtils.closeConnection(con);
        }
    }

    private void finishTE() {
        log.info("Finishing TaskExecuter");
        // Exits from the scheduler thread; tasks still running in either pool end with the JVM.
        System.exit(0);
    }

    public int getStatus() {
        return status;
    }

    /**
     * The loop sees the new value on its next pass, up to five seconds later.
     */
    public void setStatus(int value) {
        status = value;
        log.info("TaskExecuter => setStatus() : " + status);
    }

    public String getStatusString() {
        StringBuffer result = new StringBuffer();
        // Any status other than STATUS_WORK or STATUS_SUSPENDED prints " undef".
        result.append("TaskExecuter").append((status == STATUS_WORK) ? " working" : ((status == STATUS_SUSPENDED) ? " suspend" : " undef")).append("\n");
        result.append("Periodic tasks executed: " + pool.getCompletedTaskCount() + "; ").append("active: " + pool.getActiveCount()).append("\n");

        if (proccesor != null) {
            result.append(proccesor.getStatusString());
        }
        return result.toString();
    }

    public String getPoolStackTrace() {
        return setup.getPoolStackTrace();
    }

    /**
     * Commands are matched exactly and case-sensitively; an unmatched command returns an error
     * text rather than throwing.
     */
    public String executeCommand(String command, String param) {
        String result = "";
        if (command.equals("status")) {
            result = getStatusString();
        } else if (command.equals("resume")) {
            setStatus(STATUS_WORK);
            result = "ok";
        } else if (command.equals("pause")) {
            setStatus(STATUS_SUSPENDED);
            result = "ok";
        } else if (command.equals("stop")) {
            setStatus(STATUS_FINISHED);
            result = "ok";
        } else if (command.equals("reload")) {
            // The local variable shadows the field. It keeps the previous status so it can be
            // restored after the flag is set; the reload itself runs later, and only while status
            // is STATUS_WORK.
            int status = getStatus();
            setStatus(STATUS_SUSPENDED);

            needReloadTasks = true;

            result = "ok";

            setStatus(status);
        } else if (command.equals("gc")) {
            System.gc();
            System.gc();
            System.gc();
            System.gc();
            result = " System.gc() was invoked";
        } else if (command.equals("debug=on")) {
            setDebug(true);
            result = "ok";
        } else if (command.equals("debug=off")) {
            setDebug(false);
            result = "ok";
        } else if (command.equals("sysvar")) {
            result = Utils.getSystemVariables();
        } else if (command.equals("javavar")) {
            result = Utils.getJavaProperties();
        } else if (command.equals("conpool")) {
            result = getPoolStackTrace();
        } else {
            result = "TEProccessManager => Unknown command : " + command;
        }
        return result;
    }

    /**
     * Changes only the level of this class's logger, whose name is the class name from
     * LogManager.getLogger().
     */
    public static void setDebug(boolean value) {
        Configurator.setLevel(log.getName(), value ? Level.DEBUG : Level.INFO);
    }

    /**
     * Both MBean attributes report the periodic pool only; TaskRunProcessor exposes its own.
     */
    @MBeanAttribute
    public int getActiveTaskCount() {
        return pool.getActiveCount();
    }

    @MBeanAttribute
    public int getMaxActiveTaskCount() {
        return pool.getMaximumPoolSize();
    }
}
