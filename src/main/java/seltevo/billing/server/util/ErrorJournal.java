/*
 * Writes one error record per insert call into a per-month table named from the calendar's yyyyMM.
 * The table is created first if it does not exist. Any exception is printed and swallowed, so
 * callers never see a failure.
 */
package seltevo.billing.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;

public class ErrorJournal 
{
	private Connection _con;
	
	public ErrorJournal( Connection con )
	{
		_con = con;
	}
	
	public void insert( GregorianCalendar dt, int mid, String msgTitle, String msgText )
	{
		try
		{
			String tableName = "data_log_error_" + TimeUtils.format( dt, "yyyyMM" );
			String query = null;
			// The existence check avoids running DDL on every call. IF NOT EXISTS also covers the
			// case where another writer creates the table between the check and the statement.
			if( !ServerUtils.tableExists( _con, tableName ) )
			{
				query = "CREATE TABLE IF NOT EXISTS "+tableName+"( " +
						"id int(11) NOT NULL auto_increment, " +
						"dt date NOT NULL default '0000-00-00', " +
						"hh tinyint(4) NOT NULL default '0', " +
						"mid int(11) NOT NULL default '0', " +
						"msg_title varchar(100) NOT NULL default '', " +
						"msg_data text NOT NULL, " +
						"PRIMARY KEY (id), " +
						"KEY mid_dt_hh (mid,dt,hh) )";
				Statement st = _con.createStatement();
				st.executeUpdate( query );
				st.close();
			}
			
			int pos = 1;
			// Values follow the table's column order: a null id so auto_increment fills it, then
			// date, hour, mid, title and text.
			query = "INSERT INTO "+tableName+" VALUES ( null, ?, ?, ?, ?, ? )";
			PreparedStatement psInsertError = _con.prepareStatement( query );
			psInsertError.setDate( pos++, TimeUtils.convertCalendarToSqlDate( dt ) );
			// Only the hour of the calendar is kept, in hh; minutes and seconds are lost.
			psInsertError.setInt( pos++, dt.get( Calendar.HOUR_OF_DAY ) );
			psInsertError.setInt( pos++, mid );
			psInsertError.setString( pos++,  msgTitle );
			psInsertError.setString( pos++,  msgText );
			psInsertError.executeUpdate();
			psInsertError.close();
		} catch( Exception ex ) 
		{
			ex.printStackTrace();
		}
	}
}
