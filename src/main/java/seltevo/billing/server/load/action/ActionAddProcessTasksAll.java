/*
 * Uses the processTask overload that takes only a module id and no source id, with 0 first where
 * ActionDeleteProccessTasksAll passes 1. Missing or negative parameters end it with no change.
 */
package seltevo.billing.server.load.action;

import seltevo.billing.server.load.action.base.ActionBase;

import java.sql.SQLException;
import java.util.Date;

import ru.seltevo.bgbilling.kernel.task.server.task.TaskGenerator;
import ru.seltevo.common.Utils;

public class ActionAddProcessTasksAll extends ActionBase {

    @Override
    public void doAction() throws SQLException {
        Date date = getDateParameter("date", null);
        String hour = getParameter("hour");
        int mid = getIntParameter("mid", -1);

        if (mid < 0 || date == null || hour == null) {
            return;
        }

        TaskGenerator task = new TaskGenerator(con);
        task.processTask(0, date, mid, Utils.toList(hour));
    }
}
