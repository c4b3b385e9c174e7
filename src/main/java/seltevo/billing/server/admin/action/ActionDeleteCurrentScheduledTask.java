/*
 * Deletes the currently running scheduler task whose id comes from the request, passing the work
 * to SchedulerManager over the action's shared connection.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.task.server.bean.SchedulerManager;

public class ActionDeleteCurrentScheduledTask extends ActionBase
{
	@Override
    public void doAction() throws SQLException, BGException, BGException 
    {
    	int id = getIntParameter("id", -1);
    	
    	// A missing id defaults to -1, so both a missing id and a negative id end here as an
    	// illegal-argument error; id 0 is passed on.
    	if(id < 0){
    		throw new BGIllegalArgumentException();
    	}
    	new SchedulerManager( con ).deleteCurrentRunTask(id);
    }
}
