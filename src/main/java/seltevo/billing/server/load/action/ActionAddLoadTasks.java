/*
 * Hands the date, source id and hour list to TaskGenerator.loadTask with 0 as first argument, the
 * same call ActionDeleteLoadTasks makes with 1. A missing date or hour, or a negative source,
 * makes it return without doing anything.
 */
package seltevo.billing.server.load.action;

import seltevo.billing.server.load.action.base.ActionBase;

import java.sql.SQLException;
import java.util.Date;

import ru.seltevo.bgbilling.kernel.task.server.task.TaskGenerator;
import ru.seltevo.common.Utils;

public class ActionAddLoadTasks extends ActionBase {

    @Override
    public void doAction() throws SQLException {
        Date date = getDateParameter("date", null);
        int sourceID = getIntParameter("source", -1);
        String hour = getParameter("hour");

        if (date == null || sourceID < 0 || hour == null) {
            return;
        }

        TaskGenerator task = new TaskGenerator(con);
        task.loadTask(0, date, sourceID, Utils.toList(hour));
    }
}
