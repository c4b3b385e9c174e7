/*
 * Deletes a login by id. The steps run in a fixed order: an optional closed-period check on the
 * login's start date, a BeforeLoginDeleteEvent request carrying the loaded login, the deletion
 * through LoginManager, and finally a published LoginDeleteEvent carrying module and login ids.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;
import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.call.bean.LoginManager;
import seltevo.billing.server.call.bean.busevent.LoginDeleteEvent;

import java.sql.SQLException;
import java.util.Calendar;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.modules.call.server.event.BeforeLoginDeleteEvent;
import ru.seltevo.bgbilling.server.util.ClosedDateChecker;

/**
 * Удаление логина
 * входные параметры
 * 		id - идентфикатор логина
 * 		mid - идентфикатор модуля 
 */
public class ActionDeleteLogin extends ActionBase
{

	public void doAction() throws SQLException, BGException
	{
		int lid = getIntParameter("id", -1);
		
		int mid = getIntParameter("mid", -1);

		if( mid > 0 || lid > 0 )
		{
            LoginManager loginManager = getLoginManager();
            // Проверка дат удаления сущности на закрытый период
            Login login = loginManager.getLoginById( lid );
            Calendar closedDate = null;
            // Only when a closing date is returned is the login's date1 checked against it;
            // otherwise no date check runs.
            if (( closedDate = ClosedDateChecker.getClosePeriodDateIfChecking( "ActionDeleteLogin", mid, userId )) != null) 
                ClosedDateChecker.checkDatesForDelete( closedDate, login.getDate1() );

			EventProcessor.getInstance().request( new BeforeLoginDeleteEvent( userId.intValue(), mid, login ) );

			// Deletion happens only after the before-event request has returned.
			loginManager.deleteLogin( lid );

			EventProcessor.getInstance().publish( new LoginDeleteEvent( mid, lid ) );
		}
	}

}
