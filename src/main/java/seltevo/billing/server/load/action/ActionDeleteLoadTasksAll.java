/*
 * Calls TaskGenerator.loadTaskAll with 1 first, where ActionAddLoadTasksAll passes 0, for a module
 * id and hour list. A negative mid or a missing date or hour returns without any change.
 */
package seltevo.billing.server.load.action;

import seltevo.billing.server.load.action.base.ActionBase;

import java.sql.SQLException;
import java.util.Date;

import ru.seltevo.bgbilling.kernel.task.server.task.TaskGenerator;
import ru.seltevo.common.Utils;

public class ActionDeleteLoadTasksAll extends ActionBase
{

    @Override
    public void doAction() throws SQLException
    {
        Date date = getDateParameter("date", null);
        String hour = getParameter("hour");
        int mid = getIntParameter("mid", -1);

        if( date == null || hour == null || mid < 0 )
            return;

        TaskGenerator task = new TaskGenerator( con );
        task.loadTaskAll(1, date, mid, Utils.toList(hour));
    }
}
