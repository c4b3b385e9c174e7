/*
 * Reads the stored requests text of one RADIUS log entry and returns each line of it as a row
 * element. The log table is chosen per module and per month of the date parameter. It is read
 * through its own pooled connection, not the action's connection.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.ActionConType;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.XMLUtils;

/**
 * Выбор информации о сессии авторизации.
 * входные параметры
 * 		mid
 * 		id - идентификтор сообщения
 * 		date - дата сообщения	
 * выходные параметры
 * 		rootNode - строки содержат информацию.
 */ 
@ActionConType(ActionConType.MODE_SLAVE)
public class ActionGetRadiusLogInfo extends ActionBase
{
	public void doAction() throws SQLException
	{
		int id = getIntParameter("id", -1);
		int mid = getIntParameter("mid", 0);
		Date date = getDateParameter("date", new Date());
		// With mid 3, the name is "log_server_3_" followed by the date formatted as yyyyMM.
		// Without a date parameter, the current month is used.
		String tableName = "log_server_"+mid+"_"+TimeUtils.format(date, "yyyyMM");
		// This connection is obtained for the specific table and is closed in the finally block.
		Connection con = setup.getDBTrashOrSlaveConnectionFromPool(tableName);
		try
		{
			// A month without a log table produces no rows rather than an error.
			if (ServerUtils.tableExists(con, tableName))
			{
				String query = "SELECT requests FROM "+tableName+" WHERE id=?";
				PreparedStatement ps = con.prepareStatement(query);
				ps.setInt(1, id);
				ResultSet rs = ps.executeQuery();
				while(rs.next())
				{
					StringTokenizer st = new StringTokenizer(rs.getString(1), "\n");
					while (st.hasMoreTokens())
					{
						// Each line is trimmed, and StringTokenizer skips empty lines, so blank
						// lines do not become rows.
						String rowText = st.nextToken().trim();
						Element row = createElement(rootNode, "row");
						XMLUtils.createTextNode(row, rowText);
					}
				}
				rs.close();
				ps.close();
			}
		}
		catch (Exception e)
		{
			// Errors are only logged. The caller receives whatever rows were created before the
			// failure.
			log.error(e.getMessage(), e);
		}
		finally
		{
			ServerUtils.closeConnection(con);
		}
		ServerUtils.prepareElementToSerialize(rootNode);
	}
}
