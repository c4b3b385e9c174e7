/*
 * Calls TaskGenerator.loadTask with 1 first, where ActionAddLoadTasks passes 0, for one source and
 * a list of hours. Unlike its neighbours it extends seltevo.billing.server.ActionBase. Missing
 * parameters end it with no change.
 */
package seltevo.billing.server.load.action;

import seltevo.billing.server.ActionBase;

import java.sql.SQLException;
import java.util.Date;

import ru.seltevo.bgbilling.kernel.task.server.task.TaskGenerator;
import ru.seltevo.common.Utils;

/**
 * Удаление задания на загрузку.
 */
public class ActionDeleteLoadTasks extends ActionBase
{

    @Override
    public void doAction() throws SQLException
    {
        Date date = getDateParameter("date", null);
        int sourceID = getIntParameter("source", -1);
        String hour = getParameter("hour");

        if( date == null || sourceID < 0 || hour == null )
            return;

        TaskGenerator task = new TaskGenerator( con );
        task.loadTask(1, date, sourceID, Utils.toList(hour));
    }
}
