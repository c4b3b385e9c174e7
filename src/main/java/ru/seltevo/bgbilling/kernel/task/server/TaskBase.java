/*
 * Base for scheduler tasks. A caller first calls initTask to store the id, setup and parsed
 * parameters. Then run or startTask executes the subclass's executeTask inside a ServerContext
 * while timing it and tracking its status. For ids above zero, run also raises a running count in
 * scheduled_periodic_run before the work, lowers it afterwards and writes a log record. If the
 * subclass's initTask returned false, run sends an alarm instead of executing.
 */
package ru.seltevo.bgbilling.kernel.task.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.errorlog.server.AlarmSender;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.task.common.bean.SchedulerTaskLog;
import ru.seltevo.bgbilling.kernel.task.server.bean.SchedulerManager;
import ru.seltevo.bgbilling.kernel.task.server.emun.TaskStatus;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.worker.ThreadContext;

public abstract class TaskBase extends BGLogger {
    /**
     * Status moves from NOTSTARTED to WORKING and then FINISHED inside runImpl. If executeTask
     * throws, it stays WORKING.
     */
    private TaskStatus status = TaskStatus.STATUS_NOTSTARTED;
    private Date startTime;
    private Date finishTime;
    private Calendar operating_time;
    protected int taskId;
    private boolean initOk = true;
    protected Setup setup;
    protected Preferences taskSetup;
    /**
     * Идентификатор модуля в системе позволяет выяснить какому модулю принадлежит задание. Обычно в свойтсве
     * отсутствует данный идентификатор, его необходимо просто блягогаря выше изложенному методу подставить если оно там будет.
     * По умолчанию -1 модуль.
     */
    protected int moduleId = -1;
    private int priority;
    protected Exception error = null;

    /**
     * Order matters: taskSetup must be parsed before initModuleId reads mid from it, and the
     * subclass's initTask runs last so it can use setup, taskId and taskSetup. For example, with
     * mid set to 3 in params and moduleId still -1, moduleId becomes 3.
     */
    public TaskBase initTask(Setup setup, int taskId, String params) {
        this.taskId = taskId;
        this.setup = setup;

        taskSetup = new Preferences(params, "\r\n");
        initModuleId();
        initOk = initTask();

        return this;
    }

    public void run() {
        if(this.initOk) {
            putMyselfIntoTable();
            try {

            this.runImpl();

            // Task id 0 is logged only when task.log.for.task.id.0 is true, which is the default;
            // every other id always gets a record. This step is reached only if runImpl returned
            // normally, so both times are set.
            if (taskId != 0 || (taskId == 0 && setup.getBoolean("task.log.for.task.id.0", true))) {
                try (Connection con = setup.getDBConnectionFromPool()) {
                    SchedulerTaskLog taskLog = new SchedulerTaskLog();
                    taskLog.setTaskId(taskId);
                    taskLog.setTaskTitle(this.getDescription());
                    taskLog.setStartTime(startTime.getTime());
                    taskLog.setFinishTime(finishTime.getTime());

                    // Database failures here are only logged, and the count in the table is still
                    // lowered afterwards.
                    new SchedulerManager(con).updateTaskLog(taskLog);
                } catch (SQLException | BGException ex) {
                    this.getLogger().error(ex);
                }
            }

            } finally {
            // In a finally block, so the amount counter is decremented even when runImpl throws.
            removeMyselfFromTable();
            }
        } else {
            // On the init-failure path nothing is executed and the running count is not touched.
            String key = "scheduler.task.init.error";
            StringBuilder message = new StringBuilder();
            message.append("Ошибка инициализации задачи планировщика с кодом ");
            message.append(taskId);
            message.append(".\n");
            message.append("Детали ошибки вы можете найти в логах планировщика.\n");
            message.append("Найдите задачу с указанным кодом в таблице задач планировщика и скорректируйте ее конфигурацию.");

            AlarmSender.sendAlarm(key, 0L, "Ошибка инициализации задачи планировщика", message.toString());

            this.getLogger().error("[taskId#" + taskId + "] Task init error!");
        }
    }

    /**
     * Данную функцию можно использоваться для выполнения кода в синхронном режиме.
     * @throws BGException - в случае ошибки инициализации
     */
    public void runLocal() throws BGException {
        if (!this.initOk) {
            throw new BGException("Ошибка инициализации задачи");
        }
        // This runs without the table count or the log record that run adds.
        this.runImpl();
    }

    private void runImpl() {
        this.startTime = new Date();
        status = TaskStatus.STATUS_WORKING;

        // This reads mid from the task parameters rather than from the moduleId field, so a value
        // set through setModuleId does not reach the context built below.
        int moduleId = this.taskSetup.getInt("mid", -1);

        ServerContext context = (ServerContext) ThreadContext.get();

        // If no context is bound to this thread, a new ServerContext is pushed, committed after
        // executeTask, and then popped so the previous context is restored even on error. An
        // existing context is reused and only committed.
        if(context == null) {
            context = new ServerContext(setup, ConnectionSet.newInstance(setup, true), moduleId, 0);
            ThreadContext parent = ThreadContext.push(context);
            try {
                this.executeTask();
                context.commit();
            } catch (BGException e) {
                this.getLogger().error(e.getMessage(), e);
            } finally {
                ThreadContext.pop(context, parent);
            }
        } else {
            this.executeTask();
            try {
                context.commit();
            } catch (BGException e) {
                this.getLogger().error(e.getMessage(), e);
            }
        }

        // This is reached only if executeTask did not throw; otherwise finishTime and status are
        // not updated.
        this.finishTime = new Date();

        status = TaskStatus.STATUS_FINISHED;
        this.getLogger().info("Task finished time=" + (finishTime.getTime() - startTime.getTime()) + " ms.");
    }

    public TaskBase setExecutingTime(Calendar working_time) {
        // Stores a copy, so later changes to the caller's Calendar do not alter this task's
        // operating time.
        this.operating_time = (Calendar) working_time.clone();
        return this;
    }

    public void startTask() {
        run();
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getFinishTime() {
        return finishTime;
    }

    public long getWorkingTime() {
        // Returns 0 until both times are set. For example, with start at 1000 ms and finish at
        // 1250 ms it returns 250.
        return finishTime != null && startTime != null ? finishTime.getTime() - startTime.getTime() : 0;
    }

    public TaskStatus getTaskStatus() {
        return status;
    }

    protected Calendar getOperatingTime() {
        return operating_time;
    }

    public Preferences getTaskSetup() {
        return taskSetup;
    }

    protected void initModuleId() {
        // moduleId is filled from mid only while it is still -1, so a value set earlier through
        // setModuleId wins. With no mid present it stays -1.
        if (moduleId == -1) {
            moduleId = taskSetup.getInt("mid", -1);
        }
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    protected void removeMyselfFromTable() {
        // Ids of zero or below are skipped here, matching putMyselfIntoTable.
        if (taskId <= 0) {
            return;
        }

        Connection con = setup.getDBConnectionFromPool();
        try {
            String sql = "UPDATE scheduled_periodic_run SET amount=amount-1 WHERE id=?";
            PreparedStatement ps = con.prepareStatement(sql);
            ps.setInt(1, taskId);
            ps.executeUpdate();
            ps.close();
        } catch (Exception ex) {
            // Errors are printed and swallowed, so this cleanup never throws out of run's finally
            // block.
            ex.printStackTrace();
        } finally {
            ServerUtils.closeConnection(con);
        }
    }

    protected void putMyselfIntoTable() {
        if (taskId <= 0) {
            return;
        }

        Connection con = setup.getDBConnectionFromPool();
        try {
            String sql = "UPDATE scheduled_periodic_run SET amount=amount+1, description=? WHERE id=?";
            PreparedStatement ps = con.prepareStatement(sql);
            ps.setString(1, getDescription());
            ps.setInt(2, taskId);
            // If no row exists yet for this id, a new one is inserted with amount 1, the same
            // result the increment would have given.
            if (ps.executeUpdate() == 0) {
                ps.close();
                sql = "INSERT INTO scheduled_periodic_run(id,description,amount) VALUES(?,?,1)";
                ps = con.prepareStatement(sql);
                ps.setInt(1, taskId);
                ps.setString(2, getDescription());
                ps.executeUpdate();
            }
            ps.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ServerUtils.closeConnection(con);
        }
    }

    public Exception getError() {
        return error;
    }

    /**
     * Returning false marks the task as not initialized, so run raises an alarm and runLocal
     * throws.
     */
    protected abstract boolean initTask();

    /**
     * Делает все. Можно назвать функцией main
     */
    protected abstract void executeTask();

    /**
     * Возращает короткое описание задачи
     */
    abstract public String getDescription();

    protected final String defaultDescription = (taskId > 0 ? "Код задачи планировщика: " + taskId + ". " : "");

    /**
     * Метод для приведения к требуемому классу. Осуществляется без проверок
     *
     * @param clazz - необходимый класс
     * @param <T>   - классы-потомки TaskBase
     * @return - инстанс переданного класса
     */
    public <T extends TaskBase> T to(Class<T> clazz) {
        // Because of erasure the cast is unchecked at this point, and a wrong class only surfaces
        // as a ClassCastException where the caller uses the result.
        return (T) this;
    }
}
