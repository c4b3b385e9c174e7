/*
 * Creates or updates a source from request parameters. It validates them, fills a Source bean,
 * runs the closed-period date check when one applies, and then saves through
 * SourceManager.updateSource.
 */
package seltevo.billing.server.load.action;

import seltevo.billing.server.load.action.base.ActionBase;
import seltevo.billing.server.load.bean.Source;
import seltevo.billing.server.load.bean.SourceManager;

import java.sql.SQLException;
import java.util.Calendar;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.server.util.ClosedDateChecker;
import ru.seltevo.common.TimeUtils;

/**
 * Создать/изменить источник
 */
public class ActionUpdateSource extends ActionBase
{	

	@Override
	public void doAction() throws SQLException, BGException
	{
		// id defaults to 0; only an id above 0 is treated as an existing source whose old dates
		// are loaded for the closed-period check.
		int id = getIntParameter( "id", 0 );
		int mid = getIntParameter( "mid", -1 );
		String title = getParameter( "title" );
		String comment = getParameter( "comment" );
		int typeID = getIntParameter( "type", 0 );
		String host = getParameter( "host" );
		String path = getParameter( "path" );
		String user = getParameter( "login" );
		String pswd = getParameter( "passwd" );
		Calendar date1 = TimeUtils.convertDateToCalendar( getDateParameter("date1") );
		Calendar date2 = TimeUtils.convertDateToCalendar( getDateParameter("date2") );
		String config = getParameter( "config", "" );

		// Fails when mid, title, login or passwd is absent, when both host and path are absent, or
		// when both dates are absent; one of each pair is enough.
		if( mid == -1 || title == null || user == null || pswd == null 
				|| ( host == null && path == null ) || ( date1 == null && date2 == null ) )
			throw new BGIllegalArgumentException();

		Source source = new Source();
		source.setId( id );
		source.setMid( mid );
		// An empty title is replaced by a fixed placeholder, and a null comment by an empty
		// string.
		source.setTitle( title.length() == 0 ? "без названия" : title );
		source.setDate1( date1 );
		source.setDate2( date2 );
		source.setComment( comment == null ? "" : comment );
		source.setType( typeID );
		switch (typeID)
		{			
			// для типа 2 сохраняется путь к каталогу, для остальных - хост
			case 2:
				source.setHostOrDir( path );
				break;
			default:
				source.setHostOrDir( host );
				break;
		}
		source.setUser( user );
		source.setPswd( pswd );
		source.setConfig( config );
		
		SourceManager manager = new SourceManager(con);
		Calendar closedDate = null;
		
		// The check runs only when getClosePeriodDateIfChecking returns a date; for a new source
		// the old dates stay null.
		if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("UpdateSource", mid, userId)) != null) {
			Calendar oldDateFrom = null;
			Calendar oldDateTo = null;
			if (id > 0) {
				Source oldSource = manager.getSource(id);
				oldDateFrom = oldSource.getDate1();
				oldDateTo = oldSource.getDate2();
			}
			
			ClosedDateChecker.checkDatesForUpdate(closedDate, oldDateFrom, oldDateTo, date1, date2);
		}
		
		// The save comes after the date check, so the check sees the request before anything is
		// written.
		manager.updateSource( source );
	}
}
