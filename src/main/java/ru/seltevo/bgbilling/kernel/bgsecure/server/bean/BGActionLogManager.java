/*
 * Writes action log entries into server_current_actions through a pooled connection taken in the
 * constructor. The instance holds that connection until closeConnection is called. Rows are only
 * inserted: updateImpl skips entries that already have an id. On insert it looks up the user's
 * name for the u_name column and then stores the generated id back on the entry.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionLogEntry;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractIdDao;

public class BGActionLogManager extends AbstractIdDao<ActionLogEntry> {

    private static final String TABLE = "server_current_actions";

    public BGActionLogManager()
	{
		super(Setup.getSetup().getDBTrashConnectionFromPool(TABLE, 0), 0, TABLE);
	}

    /**
     * Checks whether the table exists on this connection rather than only testing that the
     * connection is open.
     */
    public boolean isConnectionActive() {
        return ServerUtils.tableExists(con, TABLE);
    }

    @Override
	protected ActionLogEntry getFromRS(ResultSet rs) throws SQLException, BGException
	{
        ActionLogEntry qu = new ActionLogEntry();
        qu.setId(rs.getInt("id"));
        qu.setAction(rs.getString("action"));
        qu.setQuery(rs.getString("query"));
        qu.setUserId(rs.getInt("uid"));
        qu.setModuleId(rs.getInt("mid"));
        qu.setModuleTitle(rs.getString("m_title"));
		return qu;
	}

    @Override
	protected void updateImpl(ActionLogEntry qlm) throws BGException, SQLException
	{
       // An entry with an id is treated as already stored, so it is skipped instead of updated.
       if(qlm.getId() > 0) return; 
       String query = "INSERT INTO " + tableName + " (action, query, uid, u_name, m_title, dtime, mid ) VALUES(?, ?, ?, ?, ?, ?, ?)";
       PreparedStatement ps = con.prepareStatement(query);
       ps.setString(1, qlm.getAction());
       ps.setString(2, qlm.getQuery());
       ps.setInt(3, qlm.getUserId());
       // The user's name is resolved by id at write time and stored alongside the id. The bind
       // positions follow the column list order above.
       ps.setString(4, UserMap.getUser(qlm.getUserId()).getName());
       ps.setString(5, qlm.getModuleTitle());
       ps.setTimestamp(6, TimeUtils.convertDateToTimestamp(qlm.getDatetime()));
       ps.setInt(7, qlm.getModuleId());
       ps.executeUpdate();
       // The id comes from the last-insert id on this same connection, so no other insert may run
       // on it in between.
       qlm.setId(ServerUtils.lastInsertId(con));
       ps.close();
    }

    public void closeConnection() {
        ServerUtils.closeConnection(con);
    }
}
