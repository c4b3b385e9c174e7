/*
 * Database-backed LoadOut that targets one day table per source mid, named
 * data_log_<mid>_<yyyyMMdd> from the loader's hour. It can delete that source's rows for that hour
 * before a reload.
 */
package seltevo.billing.server.load;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;

public abstract class DBLoadOut extends LoadOut
{
	protected String tableName;

	public DBLoadOut( BaseLoader loader )
	{
		super( loader );

		// Needs the loader's source and hour to be set already, so init must run before this
		// constructor.
		StringBuffer tableName = new StringBuffer();
		tableName.append( "data_log_" );
		tableName.append( loader.getSource( ).getMid( ) );
		tableName.append( "_" );
		tableName.append( TimeUtils.format( loader.getHour( ), "yyyyMMdd" ) );

		this.tableName = tableName.toString( );
	}

	public void clearDataLog( Connection con )
	{
		try {
			// A missing table means there is nothing to delete. SQL errors are printed and
			// swallowed, so callers get no sign of failure.
			if( ServerUtils.tableExists( con, tableName ) ) {
				String query = "DELETE FROM " + tableName + " WHERE source_id=? and hh=?";
				PreparedStatement psDeleteLogData = con.prepareStatement( query );
				psDeleteLogData.setInt( 1, loader.getSource( ).getId( ) );
				psDeleteLogData.setInt( 2, loader.getHour( ).get( Calendar.HOUR_OF_DAY ) );
				psDeleteLogData.executeUpdate( );
				psDeleteLogData.close( );
			}
		} catch( Exception ex1 ) {
			ex1.printStackTrace( );
		}
	}
}
