/*
 * Writes and reads ConnectionLogEntry rows in per-module monthly tables, whose names come from
 * ServerUtils.getModuleMonthTableName with the entry's time and mid. Inserts go through
 * updateImpl, which caches one connection and one prepared insert for the last table used. On a
 * table switch it creates the table, or adds the identifier column to an older one. close() drops
 * that cache. list, get, getByConnectionId and updateResponseCoords each fetch their own
 * connection per call and leave the cache alone. list walks month tables from the month of
 * timeFrom up to timeTo.
 */
package ru.seltevo.bgbilling.kernel.log.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.log.common.bean.ConnectionLogEntry;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.sql.ConnectionSet;

public class ConnectionLogEntryDao
    implements AutoCloseable
{
    private static final Logger logger = LogManager.getLogger();

    private final ConnectionSet connectionSet;
    /**
     * Module id; passed to every table-name lookup, so each module has its own monthly tables.
     */
    private final int mid;
    /**
     * Fetched on the first insert and then kept, so later inserts reuse it even after the month
     * table changes.
     */
    private Connection con;
    
    /**
     * Name of the table updatePS inserts into; a matching name lets updateImpl skip the table
     * checks and statement preparation.
     */
    private String updateLastTableName;
	private PreparedStatement updatePS;
    
    public ConnectionLogEntryDao( ConnectionSet connectionSet, int mid )
    {
    	this.connectionSet = connectionSet;
    	this.mid = mid;
    }
    
	/**
	 * Maps the current row by column name; the type column goes to logType, and an SQL NULL in an
	 * int column reads as 0 through JDBC getInt.
	 */
	protected ConnectionLogEntry getFromRS( ResultSet rs )
		throws SQLException, BGException
	{
		ConnectionLogEntry result = new ConnectionLogEntry();

		result.setId( rs.getInt( "id" ));
		result.setApplicationId( rs.getInt( "applicationId" ));
		result.setDeviceId( rs.getInt( "deviceId" ));
		result.setDevicePort( rs.getInt( "devicePort" ));
		result.setConnectionId( rs.getLong( "connectionId" ));
		result.setTime( TimeUtils.convertTimestampToDate( rs.getTimestamp( "time" )));
		result.setAcctSessId( rs.getString( "acctSessId" ));
		result.setLogType( rs.getInt( "type" ));
		result.setRequestDataLogId( rs.getInt( "requestDataLogId" ));
		result.setRequestChunkId( rs.getInt( "requestChunkId" ));
		result.setRequestPosition( rs.getInt( "requestPosition" ));
		result.setResponseDataLogId( rs.getInt( "responseDataLogId" ));
		result.setResponseChunkId( rs.getInt( "responseChunkId" ));
		result.setResponsePosition( rs.getInt( "responsePosition" ));
        result.setIdentifier( rs.getString( "identifier" ));
        
		return result;
	}
	
	/**
	 * Inserts without committing.
	 */
	public void update( ConnectionLogEntry entry )
			throws BGException
	{
		try {
			updateImpl(entry, false);
		} catch (SQLException e) {
			throw new BGException(e);
		}
	}

	/**
	 * commit only takes effect when the connection is not in auto-commit mode.
	 */
	public void update( ConnectionLogEntry entry, boolean commit )
		throws BGException
	{
		try {
			updateImpl(entry, commit);
		} catch (SQLException e) {
			throw new BGException(e);
		}
	}

	protected void updateImpl( ConnectionLogEntry entry, boolean commit )
		throws BGException, SQLException
	{
		Date time = entry.getTime();
		// The table is chosen by the month of the entry's time, so time must be set; entries from
		// different months land in different tables.
		String tableName = ServerUtils.getModuleMonthTableName( "connection_log_entry", time, mid );

		PreparedStatement ps;
		if (tableName.equals(updateLastTableName))
		{
			ps = updatePS;
		}
		else
		{
			// Cleared before the old statement is closed, so if anything below throws, the next
			// call rebuilds the statement instead of reusing a closed one.
			updateLastTableName = null;
			if (updatePS != null)
				updatePS.close();

			if (con == null)
			{
				con = connectionSet.getTrashConnection(tableName, 1);
			}

			if (!ServerUtils.tableExists(con, tableName))
			{
				Statement stmt = con.createStatement();
				// The primary key includes deviceId because MySQL requires the hash partitioning
				// column in every unique key; the partition clause sits in a MySQL versioned
				// comment, which only servers of that version or later apply.
				stmt.executeUpdate(
						"CREATE TABLE " + tableName +
						" ( `id` int(11) NOT NULL auto_increment," + 
						"  `applicationId` INT  NOT NULL," +
						"  `deviceId` INT  NOT NULL," +
						"  `devicePort` INT  NOT NULL," +
						"  `connectionId` BIGINT  NOT NULL," +
						"  `time` DATETIME  NOT NULL," +
						"  `acctSessId` VARCHAR(50)  NOT NULL," +
						"  `type` INT  NOT NULL," +
						"  `requestDataLogId` INT  NOT NULL," +
						"  `requestChunkId` INT  NOT NULL," +
						"  `requestPosition` INT  NOT NULL," +
						"  `responseDataLogId` INT  NOT NULL," +
						"  `responseChunkId` INT  NOT NULL," +
						"  `responsePosition` INT  NOT NULL," +
                        " `identifier` VARCHAR(50) NULL," +
                        " PRIMARY KEY `id`  (`id`, `deviceId`)," +
						" KEY `app-dev-con`(`deviceId`, `time`, `connectionId`, `acctSessId`, `identifier`)" +
						")/*!50100 PARTITION BY HASH( deviceId ) PARTITIONS 8*/");
				stmt.close();
			} else {
				// контроль что есть поле identifier - в старых таблицах его может не быть.
                if (!ServerUtils.columnExist( con, tableName, "identifier" ))
                {
                    Statement stmt = con.createStatement();
                    // Adds the column and rebuilds the app-dev-con index so it covers identifier,
                    // matching the layout of newly created tables.
                    stmt.executeUpdate( "ALTER TABLE " + tableName + " ADD COLUMN `identifier` VARCHAR(50) NULL "
                        + ", DROP INDEX `app-dev-con`"
                        + ", ADD INDEX `app-dev-con` (`deviceId`, `time`, `connectionId`, `acctSessId`, `identifier`)");
                    stmt.close();
                }
			}

			// RETURN_GENERATED_KEYS lets lastInsertId read the auto-increment id; id is left out
			// of the column list so the database assigns it.
			ps = updatePS =
				con.prepareStatement(
						"INSERT INTO " + tableName +
						" (applicationId, deviceId, devicePort, connectionId, time, acctSessId, type, requestDataLogId," +
						" requestChunkId, requestPosition, responseDataLogId, responseChunkId, responsePosition, identifier)" +
						" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						Statement.RETURN_GENERATED_KEYS
				);

			updateLastTableName = tableName;
		}

		ps.setInt( 1, entry.getApplicationId() );
		ps.setInt( 2, entry.getDeviceId() );
		ps.setInt( 3, entry.getDevicePort() );
		ps.setLong( 4, entry.getConnectionId() );
		ps.setTimestamp( 5, TimeUtils.convertDateToTimestamp( entry.getTime() ));
		ps.setString( 6, entry.getAcctSessId() );
		ps.setInt( 7, entry.getLogType() );
		ps.setInt( 8, entry.getRequestDataLogId() );
		ps.setInt( 9, entry.getRequestChunkId() );
		ps.setInt( 10, entry.getRequestPosition() );
		ps.setInt( 11, entry.getResponseDataLogId() );
		ps.setInt( 12, entry.getResponseChunkId() );
		ps.setInt( 13, entry.getResponsePosition() );
		ps.setString( 14, entry.getIdentifier() );
		
		ps.executeUpdate();
		
		// The generated id is written back to the entry; together with deviceId and time it is
		// what get and updateResponseCoords need to find the row.
		entry.setId( ServerUtils.lastInsertId( ps ));
		
		if (commit && !con.getAutoCommit())
			con.commit();
	}
	
	// обновляет координаты ответа
	public void updateResponseCoords( Date time, int deviceId, int id, int[] coords )
		throws BGException, SQLException
	{
		// coords must hold at least three values: data log id, chunk id and position, in that
		// order; time must fall in the month of the insert, since it selects the table.
		String tableName = ServerUtils.getModuleMonthTableName( "connection_log_entry", time, mid );
		Connection con = connectionSet.getTrashConnection( tableName, 1 );
		
		// A missing month table means there is nothing to update, so the call returns without
		// error.
		if (!ServerUtils.tableExists(con, tableName))
		{
			return;
		}
		
		PreparedStatement ps = con
			.prepareStatement( "UPDATE " + tableName
					+ " SET responseDataLogId=?, responseChunkId=?, responsePosition=? "
					+ "WHERE deviceId=? AND id=?" );
		ps.setInt( 1, coords[0] );
		ps.setInt( 2, coords[1] );
		ps.setInt( 3, coords[2] );
		ps.setInt( 4, deviceId );
		ps.setInt( 5, id );
		ps.executeUpdate();
		ps.close();
	}
	
	// список получаем по параметрам устройства, сессии, порта доступа и времени подключения
	public List<ConnectionLogEntry> list( Date timeFrom, Date timeTo, int deviceId, int devicePort, String acctSessId,
				long connectionId, String identifier )
		throws BGException
	{
		List<ConnectionLogEntry> result = new ArrayList<>();
		try
		{
			Calendar calendar = new GregorianCalendar();
			// Example: timeFrom 10:00:00 and timeTo 10:05:00 give timeTo 10:05:03, timeToExtended
			// 10:05:18 and timeFromExtended 09:59:57; a null timeTo becomes the current time,
			// without the extra 3 seconds.
			if( timeTo == null )
			{
				timeTo = new Date();
			}
			else
			{
				calendar.setTime( timeTo );
				calendar.add( Calendar.SECOND, 3 );
				timeTo = calendar.getTime();
			}
			
			calendar.setTime( timeTo );
			calendar.add( Calendar.SECOND, 15 );
			Date timeToExtended = calendar.getTime();

			calendar.setTime( timeFrom );
			calendar.add( Calendar.SECOND, -3 );
			Date timeFromExtended = calendar.getTime();
			
			// calendar still holds timeFromExtended; truncating it to the first of its month
			// starts the loop at that month's table, which is the month before timeFrom when
			// timeFrom is within 3 seconds of a month start.
			TimeUtils.clear_HOUR_MIN_MIL_SEC( calendar );
			calendar.set( Calendar.DAY_OF_MONTH, 1 );
			
			// перебираем помесячные таблицы, начиная с месяца timeFrom
			while( !(calendar.getTime()).after( timeTo ))
			{
				// The loop runs while the month start is not after timeTo, so a range crossing one
				// month boundary reads two tables; months with no table are skipped.
				String tableName = ServerUtils.getModuleMonthTableName( "connection_log_entry", calendar.getTime(), mid );
				Connection con = connectionSet.getTrashConnection( tableName, 2 );
				if( ServerUtils.tableExists(con, tableName))
				{
					PreparedStatement ps = con
						.prepareStatement( "SELECT * FROM " + tableName
								+ " WHERE deviceId=?"
                                + " AND ((time>=? AND time<=? AND (acctSessId=? OR ((acctSessId IS NULL OR acctSessId='') AND devicePort=?) OR (identifier IS NOT NULL && identifier=?) ) AND type=?)"
                                + " OR (time>=? AND time<=? AND connectionId=?))" );

					// Two branches. The first takes access-request rows from timeFromExtended up
					// to timeFrom that match acctSessId, or devicePort when the stored session is
					// empty, or identifier. The second takes rows of any type from
					// timeFromExtended to timeToExtended with the given connectionId. A null
					// acctSessId or identifier matches nothing in its comparison.
					ps.setInt( 1, deviceId );
					ps.setTimestamp( 2, TimeUtils.convertDateToTimestamp( timeFromExtended ));
					ps.setTimestamp( 3, TimeUtils.convertDateToTimestamp( timeFrom ));
					ps.setString( 4, acctSessId );
					ps.setInt( 5, devicePort );
					ps.setString( 6, identifier );
					ps.setInt( 7, ConnectionLogEntry.TYPE_RADIUS_ACCESS_REQUEST );
					ps.setTimestamp( 8, TimeUtils.convertDateToTimestamp( timeFromExtended ));
					ps.setTimestamp( 9, TimeUtils.convertDateToTimestamp( timeToExtended ));
					ps.setLong( 10, connectionId );
					
					ResultSet rs = ps.executeQuery();
					while( rs.next())
					{
						ConnectionLogEntry entry = getFromRS( rs );
						result.add( entry );
					}
					rs.close();
					ps.close();
				}
				calendar.add( Calendar.MONTH, 1 );
			}
			
			return result;
		}
		catch( SQLException e )
		{
			throw new BGException( e );
		}
	}
	
	/**
	 * Reads one month table picked by time; (deviceId, id) is the primary key, so at most one row
	 * matches and null means none. Unlike list it does not check the table first, so a missing
	 * table fails as a BGException.
	 */
	public ConnectionLogEntry get( int deviceId, Date time, int id )
		throws BGException
	{
		ConnectionLogEntry result = null;
		
		try
		{
			String tableName = ServerUtils.getModuleMonthTableName( "connection_log_entry", time, mid );
			Connection con = connectionSet.getTrashConnection( tableName, 2 );
			
			PreparedStatement ps = con.prepareStatement(
				"SELECT * FROM " + tableName + " WHERE deviceId=? AND id=?");
			ps.setInt( 1, deviceId );
			ps.setInt( 2, id );
			ResultSet rs = ps.executeQuery();
			while( rs.next())
			{
				result = getFromRS( rs );
			}
			rs.close();
			ps.close();
			return result;
		}
		catch( SQLException e )
		{
			throw new BGException( e );
		}
	}

	/**
	 * Searches only the table for the month of time, across all devices.
	 */
	public List<ConnectionLogEntry> getByConnectionId(Date time, int connectionId)
			throws BGException
	{
		List<ConnectionLogEntry> result = new ArrayList<>();

		try
		{
			String tableName = ServerUtils.getModuleMonthTableName("connection_log_entry", time, mid);
			Connection con = connectionSet.getTrashConnection(tableName, 2);

			PreparedStatement ps = con.prepareStatement(
					"SELECT * FROM " + tableName + " WHERE connectionId=?");
			ps.setLong(1, connectionId);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				ConnectionLogEntry entry = getFromRS(rs);
				result.add(entry);
			}
			rs.close();
			ps.close();
			return result;
		}
		catch (SQLException e)
		{
			throw new BGException(e);
		}
	}

	@Override
	public void close()
	{
		// Resets the insert cache so the next update prepares a new statement; the connection
		// reference is dropped without closing it, so the next insert asks connectionSet for one
		// again.
		updateLastTableName = null;
		if( updatePS != null )
		{
	        try
			{
				updatePS.close();
			}
			catch (SQLException e)
			{
				logger.error("error close ConnectionLogEntryDao", e);
			}
			updatePS = null;
		}
		con = null;
	}
}
