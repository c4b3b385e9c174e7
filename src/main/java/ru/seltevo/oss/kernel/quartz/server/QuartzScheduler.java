package ru.seltevo.oss.kernel.quartz.server;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.ScheduleBuilder;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.DirectSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;
import org.quartz.simpl.RAMJobStore;
import org.quartz.simpl.SimpleThreadPool;
import org.quartz.spi.JobStore;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Шедуллер для запусков заданий планируемых к запуску.
 */
public class QuartzScheduler {

    private static QuartzScheduler instance;

    private final Setup setup;

    private Map<String, Scheduler> schedulerMap = new HashMap<>();

    /**
     * Конструктор шедуллера.
     *
     * @param setup - настройки, передаваемые в задания.
     */
    private QuartzScheduler(Setup setup) {
        this.setup = setup;
    }

    /**
     * The instance is created lazily without synchronization. Concurrent first calls may each
     * build one.
     */
    public static QuartzScheduler getInstance() throws BGException {
        if (instance == null) {
            instance = new QuartzScheduler(Setup.getSetup());
        }
        return instance;
    }

    /**
     * Запуск шедуллера.
     *
     * @throws BGException
     */
    public void startScheduler(String schedulerName) throws BGException {
        try {
            DirectSchedulerFactory.getInstance().getScheduler(schedulerName).start();
        } catch (SchedulerException e) {
            throw new BGException(e);
        }
    }

    /**
     * Останов шедуллера.
     *
     * @throws BGException
     */
    public void stopScheduler(String schedulerName) throws BGException {
        try {
            DirectSchedulerFactory.getInstance().getScheduler(schedulerName).shutdown();
        } catch (SchedulerException e) {
            throw new BGException(e);
        }
    }

    /**
     * Останов всех существующих шедуллеров
     *
     * @throws BGException
     */
    public void stopAllSchedullers() throws BGException {
        // Only schedulers created through addScheduler are in schedulerMap. Schedulers started by
        // name elsewhere are not shut down here. The first failure stops the loop.
        try {
            for (Scheduler s : schedulerMap.values()) {
                s.shutdown();
            }
        } catch (SchedulerException e) {
            throw new BGException(e);
        }
    }

    /**
     * Проверка существования шедуллера с именем schedulerName.
     *
     * @param schedulerName - имя шедуллера, который ищем
     * @throws BGException
     */
    public boolean schedulerExist(String schedulerName) throws BGException {
        try {
            return DirectSchedulerFactory.getInstance().getScheduler(schedulerName) != null;
        } catch (SchedulerException e) {
            throw new BGException(e);
        }
    }

    /**
     * Создание шедуллера, если он не был создан ранее.
     *
     * @param schedulerName - имя шедуллера, который создаем
     * @throws BGException
     */
    public void addScheduler(String schedulerName, int threadCount) throws BGException {
        try {
            // The pool and store are built only when the scheduler does not exist yet, and
            // threadCount has no effect on an existing scheduler.
            Scheduler scheduler = DirectSchedulerFactory.getInstance().getScheduler(schedulerName);
            if (scheduler == null) {
                SimpleThreadPool threadPool = new SimpleThreadPool(threadCount, Thread.NORM_PRIORITY);
                threadPool.initialize();
                JobStore jobStore = new RAMJobStore();
                // Every scheduler gets the same instance id. They are told apart only by
                // schedulerName.
                try {
                    DirectSchedulerFactory.getInstance().createScheduler(schedulerName, "schedulerInstanceId", threadPool, jobStore);
                } catch (Exception e) {
                    threadPool.shutdown(false);
                    throw e;
                }
                scheduler = DirectSchedulerFactory.getInstance().getScheduler(schedulerName);
                schedulerMap.put(schedulerName, scheduler);
            }
        } catch (Exception e) {
            throw new BGException(e);
        }
    }

    /**
     * Удалить все таски шедуллера.
     *
     * @param schedulerName - имя шедуллера.
     * @throws BGException
     */
    public void deleteAllTasks(String schedulerName) throws BGException {
        try {
            // For an unknown name the factory returns null, which fails here with a
            // NullPointerException rather than BGException.
            Scheduler scheduler = DirectSchedulerFactory.getInstance().getScheduler(schedulerName);
            for (JobKey key : scheduler.getJobKeys(GroupMatcher.anyJobGroup())) {
                scheduler.deleteJob(key);
            }
        } catch (SchedulerException e) {
            throw new BGException(e);
        }
    }

    /**
     * Удалить все таски шедуллера определенной группы.
     *
     * @param schedulerName - имя шедуллера, в котором удаляем таски.
     * @param taskGroup - Группа тасков , которую нужно удалить.
     * @throws BGException
     */
    public void deleteAllTasks(String schedulerName, String taskGroup) throws BGException {

        try {
            Scheduler scheduler = DirectSchedulerFactory.getInstance().getScheduler(schedulerName);
            for (JobKey key : scheduler.getJobKeys(GroupMatcher.groupEquals(taskGroup))) {
                scheduler.deleteJob(key);
            }
        } catch (SchedulerException e) {
            throw new BGException(e);
        }
    }

    /**
     * Удалить определенный таск.
     *
     * @param schedulerName - имя шедуллера, в котором удаляем таски.
     * @param taskGroup - группа, к которой относится таск.
     * @param taskName - имя таска.
     * @throws BGException
     */
    public void deleteTask(String schedulerName, String taskGroup, String taskName) throws BGException {
        try {
            Scheduler scheduler = DirectSchedulerFactory.getInstance().getScheduler(schedulerName);
            for (JobKey key : scheduler.getJobKeys(GroupMatcher.groupEquals(taskGroup))) {
                // Deletes only the key matching both name and group.
                if (key.equals(new JobKey(taskName, taskGroup))) {
                    scheduler.deleteJob(key);
                }
            }
        } catch (SchedulerException e) {
            throw new BGException(e);
        }
    }

    /**
     * Добавляет таск в шедуллер, таск запускается по cron подобной строке.
     *
     * @param taskClass - класс реализующий Callable, который будет запускаться
     * по расписанию.
     * @param schedulerName - имя шедуллера который запускает.
     * @param taskGroup - группа, к которой относится таск.
     * @param taskName - имя таска.
     * @param cronTab - строка с временем запуска.
     * @param params - параметры для таска.
     * @throws BGException
     */
    public void addTaskCron(final Class<?> taskClass, String schedulerName, String taskGroup, String taskName, String cronTab, Map<String, ?> params, int moduleId) throws BGException {

        // The first cron match is searched from one second ahead, so a match at the current second
        // is skipped.
        Calendar startFrom = Calendar.getInstance();
        startFrom.add(Calendar.SECOND, 1);

        CronScheduleBuilder builder = CronScheduleBuilder.cronSchedule(cronTab);

        AddTaskInternal(taskClass, schedulerName, taskGroup, taskName, params, moduleId, builder, startFrom.getTime());
    }

    /**
     * Добавляет таск в шедуллер, таск запускается однократно.
     *
     * @param taskClass - класс реализующий Callable, который будет запускаться
     * по расписанию.
     * @param schedulerName - имя шедуллера который запускает.
     * @param taskGroup - группа, к которой относится таск.
     * @param taskName - имя таска.
     * @param date - дата запуска.
     * @param params - параметры для таска.
     * @throws BGException
     */
    public void addTask(final Class<?> taskClass, String schedulerName, String taskGroup, String taskName, Date date, Map<String, ?> params, int moduleId) throws BGException {
        // With no repeat set, the simple schedule fires once at date.
        SimpleScheduleBuilder builder = SimpleScheduleBuilder.simpleSchedule();

        AddTaskInternal(taskClass, schedulerName, taskGroup, taskName, params, moduleId, builder, date);
    }

    /**
     * Внутренний метод, для добавления задания в шедуллер. Вызывает функции из
     * библиотеки шедуллера.
     *
     * @throws BGException
     */
    private void AddTaskInternal(final Class<?> taskClass, String schedulerName, String taskGroup, String taskName, Map<String, ?> params, int moduleId, ScheduleBuilder<?> builder, Date startAt) throws BGException {
        try {
            JobDataMap jobDataMap = new JobDataMap();
            jobDataMap.put("taskClass", taskClass);
            jobDataMap.put("params", params);
            jobDataMap.put("moduleId", moduleId);
            jobDataMap.put("setup", setup);

            // Every task runs through QuartzJob, which reads these four data map keys. Renaming a
            // key here requires the same change there.
            JobDetail job = JobBuilder.newJob(QuartzJob.class)
                    .setJobData(jobDataMap)
                    .withIdentity(taskName, taskGroup)
                    .build();

            // startFrom is unused. The trigger starts at startAt.
            Calendar startFrom = Calendar.getInstance();
            startFrom.add(Calendar.SECOND, 1);
            Trigger trigger = TriggerBuilder.newTrigger()
                    .withSchedule(builder)
                    .startAt(startAt)
                    .build();

            Scheduler scheduler = DirectSchedulerFactory.getInstance().getScheduler(schedulerName);
            // A task name already present in the group makes scheduleJob throw, and that exception
            // is wrapped in BGException.
            scheduler.scheduleJob(job, trigger);
        } catch (SchedulerException e) {
            throw new BGException(e);
        }
    }
}
