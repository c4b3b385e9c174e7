/*
 * Base for processors that turn loaded hourly data into results. It has helpers for the monthly
 * error tables data_log_error_<yyyyMM> and for the monthly source_data_<yyyyMM> table.
 * clearErrorLog removes an hour's old errors, getInsertErrorLog creates or upgrades the table and
 * returns a partly bound insert, and markProcessed flags the hour as processed. Subclasses supply
 * the processing and the DBProcessIn that feeds it.
 */
package seltevo.billing.server.load;

import seltevo.billing.server.contract.bean.ContractUtils;
import seltevo.billing.server.load.bean.Source;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;

public abstract class DefaultDataProcess
{
	/**
	 * Month pattern that picks the monthly table for a given date.
	 */
	protected SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
	protected SimpleDateFormat YYYYMMDD = new SimpleDateFormat("yyyyMMdd");
	protected SimpleDateFormat DDMMYYYY_HHMMSS = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	protected SimpleDateFormat hourFormat = new SimpleDateFormat("dd-MM-yyyy HH:00:00");

	static protected Logger logger = LogManager.getLogger( "dataloader" );

	protected Setup setup;
	protected ContractUtils _cu;
	protected Connection con;

	public abstract void proccess( ProcessIn processIn, Connection con );

	public abstract DBProcessIn getDBProcessIn( Setup setup, Source source, Calendar hour, Connection con );

	protected void clearErrorLog( Connection con, Date dt, int hh, int mid, int sourceId ) throws SQLException
	{
		// The month of dt picks the table, so an hour's errors are deleted from the table of that
		// hour's own month.
		String tableName = "data_log_error_" + format.format( dt );

		if( ServerUtils.tableExists( con, tableName ) ) {
			String query = "DELETE FROM " + tableName + " WHERE dt=? AND hh=? AND mid=? ";

			// для совместимости со старыми БД
			if( ServerUtils.columnExist( con, tableName, "source_id") ) { query += " AND source_id=" + sourceId; }

			// The source filter is added only when the column exists. On tables without it, every
			// source's errors for that date, hour and mid are removed.
			PreparedStatement psDeleteError = con.prepareStatement( query );

			psDeleteError.setDate( 1, dt );
			psDeleteError.setInt( 2, hh );
			psDeleteError.setInt( 3, mid );

			psDeleteError.executeUpdate( );
			psDeleteError.close( );
		}
	}

	protected PreparedStatement getInsertErrorLog( Connection con, Date dt, int hh, int mid, int sourceId ) throws SQLException
	{
		String tableName = "data_log_error_" + format.format( dt );

		String query = null;

		// The table is created on the first error of a month; IF NOT EXISTS also covers another
		// writer creating it after the check.
		if( !ServerUtils.tableExists( con, tableName ) ) {
			query = "CREATE TABLE IF NOT EXISTS "+ tableName +
				"( " +
				"id int(11) NOT NULL auto_increment, " +
				"dt date NOT NULL default '0000-00-00', " +
				"hh tinyint(4) NOT NULL default 0, " +
				"mid int(11) NOT NULL default 0, " +
				"source_id int(11) NOT NULL default 0, " +
				"msg_title varchar(100) NOT NULL default '', " +
				"msg_data text NOT NULL, " +
				"PRIMARY KEY (id), " +
				"KEY mid_dt_hh_source (mid,dt,hh,source_id) " +
				")";

			Statement st = con.createStatement( );
			st.executeUpdate( query );
			st.close( );
		}

		// для совместимости со старыми БД
		if( !ServerUtils.columnExist( con, tableName, "source_id") ) {
			// Right after the column is added, every existing row holds the default 0, so the
			// DELETE removes all rows older than the column.
			Statement st = con.createStatement( );
			st.executeUpdate( "ALTER TABLE " + tableName + " ADD source_id int(11) NOT NULL default 0" );
			st.executeUpdate( "DELETE FROM " + tableName + " WHERE source_id=0" );
			st.close( );
		}

		query = "INSERT INTO "+ tableName +" (dt, hh, mid, msg_title, msg_data, source_id) VALUES ( ?, ?, ?, ?, ?, ? )";

		// Parameters 4 and 5 (msg_title, msg_data) are left unbound; the caller sets them for each
		// error, executes the statement and owns closing it.
		PreparedStatement psInsertError = con.prepareStatement( query );
		psInsertError.setDate( 1, dt );
		psInsertError.setInt( 2, hh );
		psInsertError.setInt( 3, mid );
		psInsertError.setInt( 6, sourceId );
		return psInsertError;
	}

	protected void markProcessed( Timestamp time, int source, Connection con ) throws SQLException
	{
		String tableName = "source_data_" + format.format( time );
		if( ServerUtils.tableExists( con, tableName ) ) {
			// OR-ing with 1 sets the low flag bit and keeps any other bits already in process.
			String query = "UPDATE " + tableName + " SET process=process | 1 WHERE dt=? AND source_id=?";
			PreparedStatement ps = con.prepareStatement( query );
			ps.setTimestamp( 1, time );
			ps.setInt( 2, source );
			// No row exists yet for this source and hour, so one is inserted with only the
			// processed bit set. If the month table is missing, nothing is recorded.
			if( ps.executeUpdate() == 0 ) {
				ps.close( );
				query = "INSERT INTO " + tableName + " ( source_id, dt, process ) VALUES ( ?, ?, 1 )";
				ps = con.prepareStatement( query );
				ps.setInt( 1, source );
				ps.setTimestamp( 2, time );
				ps.executeUpdate( );
			}
			ps.close( );
		}
	}
}
