/*
 * Deletes the nas_config row with the given id from the module's table. A missing config_id
 * defaults to 0, which passes the check, so the delete runs with id 0.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ActionDeleteNasConfig extends ActionBase
{

	public void doAction() throws SQLException
	{
		int config_id = getIntParameter("config_id", 0);
		int mid = getIntParameter("mid", -1);
		
		if (config_id >= 0 && mid >= 0) {
			String query = "DELETE FROM nas_config_" + mid + " WHERE id=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, config_id);
			ps.executeUpdate();			
			ps.close();
		}
	}
}
