/*
 * Writes two update tasks and two run logs straight into the admin database, then reads them
 * through UpdaterTaskService and UpdaterService ports from AdminClient. The first service lists
 * tasks by status and gives a task's runs and the text of one run. The second shows the same tasks
 * as kernel update units, filtered by module and state.
 */
package ru.seltevo.bgbilling.kernel.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.update.common.bean.UpdaterUnitState;
import ru.seltevo.bgbilling.kernel.update.common.dto.UpdaterUnitItem;
import ru.seltevo.bgbilling.kernel.update.common.service.UpdaterService;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTask;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTaskLog;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTaskLogStatus;
import ru.seltevo.bgbilling.kernel.updater.common.service.UpdaterTaskService;
import ru.seltevo.common.model.Page;
import ru.seltevo.test.AdminClient;

/**
 * The update tasks by state, the runs of one with their logs, and the same tasks as the kernel's update units.
 */
public class UpdaterServiceTest
{
    @Test
    public void updateTasksTheirRunsAndUnits()
        throws Exception
    {
        try(Connection con = AdminClient.db(); Statement st = con.createStatement())
        {
            // Task 1 finished OK with a run date; task 2 failed and has no run date.
            st.executeUpdate("INSERT INTO updater_task (id, task_class, title, run_date, status) VALUES"
                + " (1, 'ru.seltevo.update.ConvertA', 'Перенос A', '2024-03-01 10:00:00', 'OK'), (2, 'ru.seltevo.update.ConvertB', 'Перенос B', NULL, 'ERROR')");
            // Both logs belong to task 2: the first run on 1 March, the second on 2 March, each
            // with its own text.
            st.executeUpdate("INSERT INTO updater_task_log (task_id, run_date, status, user_id, data) VALUES"
                + " (2, '2024-03-01 10:00:00', 'ERROR', 1, 'first'), (2, '2024-03-02 10:00:00', 'ERROR', 1, 'second')");
        }
        UpdaterTaskService tasks = AdminClient.port(UpdaterTaskService.class);
        List<UpdaterTask> failed = tasks.searchUpdaterTask(UpdaterTaskLogStatus.ERROR, new Page(1, 10)).getList();
        assertEquals(List.of("Перенос B"), failed.stream().map(UpdaterTask::getTitle).toList());
        // A null status means no filter, so both tasks come back.
        assertEquals(2, tasks.searchUpdaterTask(null, new Page(1, 10)).getList().size());

        List<UpdaterTaskLog> runs = tasks.getUpdaterTaskLogList(2);
        assertEquals(2, runs.size());
        // The first run in the list is the 2 March one, so runs come newest first;
        // getUpdaterTaskLog returns the run's text.
        assertEquals("second", tasks.getUpdaterTaskLog(runs.get(0).getId()));

        UpdaterService units = AdminClient.port(UpdaterService.class);
        List<UpdaterUnitItem> done = units.updaterUnitItemSearch("kernel", "OK", new Page(1, 10)).getList();
        assertEquals(1, done.size());
        // The unit id is the task class, not the title.
        assertEquals("ru.seltevo.update.ConvertA", done.get(0).getUnitId());
        assertEquals(UpdaterUnitState.OK, done.get(0).getLastState());
        // Both tasks are listed under the kernel, so the call module has no units.
        assertTrue(units.updaterUnitItemSearch("call", null, new Page(1, 10)).getList().isEmpty());
        // A null module together with the state "DONE" is refused with BGMessageException instead
        // of giving an empty list.
        assertThrows(BGMessageException.class, () -> units.updaterUnitItemSearch(null, "DONE", new Page(1, 10)));
    }
}
