/*
 * Extends the id-based DAO so that deletes and changing updates also write an audit row into a
 * table named after the managed table plus "_log", and reads those rows back by contract id or
 * object id. Each row records the user id given at construction, the contract id for Contractable
 * objects (else 0), the object id, its toString text and an action code. The log table is checked
 * before first use, and a flag kept in the shared Setup lets later calls skip the check.
 */
package ru.seltevo.common.model;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.TimeUtils;

/**
 * Базовый класс для сервисов с логированием
 * 
 */
public abstract class LoggingAbstractManager<B extends Id> extends ru.seltevo.common.dao.AbstractIdDao<B>
{
	/**
	 * Ид пользователя, который изменил данный объект.
	 */
	protected int userId = 0; 

	/**
	 * @param userId - ид пользователя, для которого происходит изменение
	 */
	public LoggingAbstractManager(Connection con, int mid, String tableName, int userId)
	{
		this(con, mid, tableName, null, userId);
	}
	
	public LoggingAbstractManager(Connection con, int mid
			, String tableName, Date date, int userId)
	{

		super(con, mid, tableName, date);
		this.userId = userId;
	}

	/**
	 * MySQL-style DDL: uid is the acting user, cid the contract, oid the object, action the 0/1/2
	 * code, and dt the write time filled by NOW().
	 */
	private String getCreateLogTableQuery()
	{
		String query = "CREATE TABLE " + tableName + "_log" +
			" ( " +
			"id int  NOT NULL AUTO_INCREMENT, " +
			" `uid` INT  NOT NULL DEFAULT 0, "+
			" `cid` INT  NOT NULL DEFAULT 0, "+
			" `oid` INT  NOT NULL DEFAULT 0, "+
			" `description` TEXT , "+
			" `action` INT  NOT NULL DEFAULT 0, " +
			" `dt` TIMESTAMP, " +
			"  PRIMARY KEY (`id`)" +
			" )";
		return query;
	}

	/**
	 * Удаляет объект, предварительно сделав запись в лог.
	 * Тип действия в логе: 0 - добавление, 1 - обновление, 2 - удаление.
	 * 
	 * @param id - id объекта, для которого делается запись
	 * @throws BGException
	 */
	@Override
	public int delete(int id) throws BGException
	{
		// Read before deleting, while the object can still be loaded to describe it in the log.
		B b = get(id);
		LogEntry le = new LogEntry();

		le.setAction(2); 
		le.setContractId(b instanceof Contractable ? ((Contractable)b).getContractId() : 0);
		le.setDescription(b.toString());
		le.setUserId(userId);
		le.setObjectId(b.getId());
		
		makeLogEntry(le);
		
		// Logging runs first, so if it throws BGException the delete is not run.
		return super.delete(id);
	}

	@Override
	public void update(B b) throws BGException
	{
		// An id above zero means an existing object (action 1); otherwise it is a new one (action
		// 0).
		int action = b.getId() > 0 ? 1 : 0;
		B old = null;
		if (action == 1) {
			old = get(b.getId());
		}
		super.update(b);
		
		// A new object is logged only if super.update left it with an id above zero, and since it
		// is compared with null it counts as changed. An existing object equal to its old state
		// writes no row.
		if (b.getId() > 0 && !b.equals(old)) {
			LogEntry le = new LogEntry();
			
			le.setAction(action);
			le.setContractId(b instanceof Contractable ? ((Contractable)b).getContractId() : 0);
			le.setDescription(b.toString());
			le.setUserId(userId);
			le.setObjectId(b.getId());
			
			makeLogEntry(le);
		}
	}

	private void makeLogEntry(LogEntry le) throws BGException
	{
		try
		{
			// Once the per-table flag is set in Setup, the table check is skipped.
			if(!Setup.getSetup().getBoolean("created.log."+tableName, false))
			{
				ServerUtils.checkTable(con, tableName+"_log", getCreateLogTableQuery());
				Setup.getSetup().putObject("created.log."+tableName, true);
			}

			//make log
			StringBuilder insertLog = new StringBuilder();
			insertLog.append("INSERT INTO ");
			insertLog.append(tableName);
			insertLog.append("_log(dt, uid, cid, oid, description, action) VALUES(NOW(),?,?,?,?,?)");

			PreparedStatement ps = con.prepareStatement(insertLog.toString());
			ps.setInt(1, le.getUserId());
			ps.setInt(2, le.getContractId());
			ps.setInt(3, le.getObjectId());
			ps.setString(4, le.getDescription());
			ps.setInt(5, le.getAction());
			ps.executeUpdate();
			ps.close();
		}
		catch(SQLException ex)
		{
			throw new BGException(ex);
		}
	}
	
	public List<LogEntry> logListByCid( final int cid )
			throws BGException
	{
		return logEntryList( "cid=?", cid );
	}
	
	public List<LogEntry> logListByOid( final int oid )
			throws BGException
	{
		return logEntryList( "oid=?", oid );
	}
	
	/**
	 * where must contain one ? placeholder, which is bound to value; rows come newest first.
	 * Example: logListByOid(5) runs SELECT * FROM <table>_log WHERE oid=? ORDER BY dt DESC with 5
	 * bound.
	 */
	private List<LogEntry> logEntryList( final String where, final int value )
			throws BGException
	{
		List<LogEntry> result = new ArrayList<LogEntry>();
		try
		{
			if(!Setup.getSetup().getBoolean("created.log."+tableName, false))
			{
				ServerUtils.checkTable(con, tableName+"_log", getCreateLogTableQuery());
				Setup.getSetup().putObject("created.log."+tableName, true);
			}

			StringBuilder query = new StringBuilder(100);
			query.append("SELECT * FROM ");
			query.append(tableName);
			query.append("_log WHERE ");
			query.append(where);
			query.append(" ORDER BY dt DESC");
			PreparedStatement ps = con.prepareStatement(query.toString());
			ps.setInt(1, value);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				result.add(readLogEntryFromRS(rs));
			}
			rs.close();
			ps.close();
		}
		catch (SQLException ex)
		{
			throw new BGException(ex);
		}
		
		return result;
	}

	private LogEntry readLogEntryFromRS(ResultSet rs) throws SQLException
	{
		LogEntry le = new LogEntry();
		
		le.setId(rs.getInt("id"));
		le.setAction(rs.getInt("action"));
		le.setContractId(rs.getInt("cid"));
		le.setObjectId(rs.getInt("oid"));
		le.setDescription(rs.getString("description"));
		le.setUserId(rs.getInt("uid"));
		le.setDate(TimeUtils.convertTimestampToDate(rs.getTimestamp("dt")));

		// Each row's user name is looked up in UserMap by its uid.
		le.setUserName(UserMap.getUser(le.getUserId()).getName());

		return le;
	}

}
