/*
 * Calls TaskGenerator.processTask with 1 first and the module id, source id, date and hour list,
 * where ActionAddProcessTasks passes 0. A negative mid or source, or a missing date or hour,
 * returns at once.
 */
package seltevo.billing.server.load.action;

import seltevo.billing.server.load.action.base.ActionBase;

import java.sql.SQLException;
import java.util.Date;

import ru.seltevo.bgbilling.kernel.task.server.task.TaskGenerator;
import ru.seltevo.common.Utils;

public class ActionDeleteProccessTasks extends ActionBase
{

    @Override
    public void doAction() throws SQLException
    {
        int mid = getIntParameter("mid", -1);
        int sourceID = getIntParameter("source", -1);
        Date date = getDateParameter("date", null);
        String hour = getParameter("hour");

        if( mid < 0 || sourceID < 0 || date == null || hour == null )
            return;

        TaskGenerator task = new TaskGenerator( con );
        task.processTask(1, date, mid, sourceID, Utils.toList(hour));
    }
}
