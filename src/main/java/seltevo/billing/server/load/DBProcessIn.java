/*
 * Opens a read cursor over one hour of one source's rows in the same day table that DBLoadOut
 * writes, data_log_<mid>_<yyyyMMdd>. The query runs in the constructor and its ResultSet is kept
 * in rs for the subclass to iterate. rs stays null when the table is absent or the query fails.
 */
package seltevo.billing.server.load;

import seltevo.billing.server.load.bean.Source;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;

public abstract class DBProcessIn extends ProcessIn
{
	protected String tableName;
	protected ResultSet rs;

	public DBProcessIn( Setup setup, Source source, Calendar hour, Connection con )
	{
		super( setup, source, hour );

		StringBuffer tableName = new StringBuffer();
		tableName.append( "data_log_" );
		tableName.append( source.getMid( ) );
		tableName.append( "_" );
		tableName.append( TimeUtils.format( hour, "yyyyMMdd" ) );
		this.tableName = tableName.toString( );

		if( ServerUtils.tableExists( con, this.tableName ) ) {
			try {
				// getColumns and getOrder are called from the superclass constructor, before a
				// subclass's own fields are initialized, so overrides must not depend on those
				// fields. getOrder's text follows the WHERE clause directly, so it must carry its
				// own ORDER BY.
				String query = "SELECT " + getColumns( ) + " FROM " + this.tableName + " WHERE hh=? AND source_id=? " + getOrder( );
				PreparedStatement psSelect = con.prepareStatement( query );
				psSelect.setInt( 1, hour.get( Calendar.HOUR_OF_DAY ) );
				psSelect.setInt( 2, source.getId( ) );
				rs = psSelect.executeQuery( );
			} catch(Exception ex1) {
				ex1.printStackTrace( );
			}
		}
	}

	protected String getOrder( )
	{
		return "";
	}

	protected abstract String getColumns( );
}
