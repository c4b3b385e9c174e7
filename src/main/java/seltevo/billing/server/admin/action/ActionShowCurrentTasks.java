/*
 * Renders the task runner's state as two XML tables. queue_table lists queued and running tasks
 * from RunTaskDataManager.getTasks. periodic_table lists the current periodic runs with their id,
 * description and amount. Both come from one RunTaskDataManager on the action's connection.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.task.common.bean.RunningTask;
import ru.seltevo.bgbilling.kernel.task.server.bean.RunTaskDataManager;
import ru.seltevo.common.TimeUtils;

/**
 * Список заданий в очереди
 */
public class ActionShowCurrentTasks extends ActionBase {
    public void doAction()
            throws SQLException,BGException {
        Element queue_table = createElement(rootNode, "queue_table");
        Element queue_data = createElement(queue_table, "data");

        RunTaskDataManager rtdm = new RunTaskDataManager(con);

        // очередь
        for (RunningTask entry: rtdm.getTasks()) {
            Element row = createElement(queue_data, "row");

            row.setAttribute("id", String.valueOf(entry.getId()));
            row.setAttribute("description", entry.getDescription());
            // A task that is executing shows "Выполняется" and its start time. A waiting task
            // shows "В очереди" and "-" for startTime, since it has not started.
            row.setAttribute("status", entry.isExecuted() ? "Выполняется" : "В очереди");
            row.setAttribute("startTime", entry.isExecuted() ? TimeUtils.format(entry.getStartTime(), "dd.MM.yyyy HH:mm:ss") : "-");
        }

        // периодические задания
        Element periodic_table = createElement(rootNode, "periodic_table");
        Element periodic_data = createElement(periodic_table, "data");

        // PeriodicTaskRun fields are read directly (id, description, amount), not through getters.
        List<RunTaskDataManager.PeriodicTaskRun> periodicDescs = rtdm.getCurrentPeriodic();

        for (RunTaskDataManager.PeriodicTaskRun entry: periodicDescs) {
            Element row = createElement(periodic_data, "row");

            row.setAttribute("id", String.valueOf(entry.id));
            row.setAttribute("description", entry.description);
            row.setAttribute("amount", String.valueOf(entry.amount));
        }
    }
}
