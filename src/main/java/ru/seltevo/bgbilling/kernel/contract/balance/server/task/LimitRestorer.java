/*
 * Scheduled task that restores contract limits through LimitManager on one pooled connection: it
 * prepares the restore tasks for the operating time, then executes them, tagging the run with the
 * description and current thread id.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.task;

import java.sql.Connection;
import java.util.Calendar;

import ru.seltevo.bgbilling.kernel.contract.limit.server.bean.LimitManager;
import ru.seltevo.bgbilling.kernel.task.server.TaskBase;

public class LimitRestorer extends TaskBase {
    @Override
    public String getDescription() {
        return defaultDescription +
                "Задача восстановления лимитов";
    }

    @Override
    protected boolean initTask() {
        return true;
    }

    @Override
    protected void executeTask() {
        try (Connection con = setup.getDBConnectionFromPool()) {
            LimitManager limitManager = new LimitManager(con);

            limitManager.initRestoreLimitTask(getOperatingTime());
            // Receives a copy of the operating time, so any change LimitManager makes to the
            // calendar does not affect this task's own value.
            limitManager.executeRestoreLimitTask((Calendar) getOperatingTime().clone(), getDescription() + " [threadId:" + Thread.currentThread().getId() + "]");
        } catch (Exception ex) {
            // Failures are logged and stored in error.
            getLogger().error(ex.getMessage(), ex);
            error = ex;
        }
    }
}
