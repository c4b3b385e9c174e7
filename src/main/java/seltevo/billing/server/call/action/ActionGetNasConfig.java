/*
 * Returns the title and text of one NAS configuration from the module's nas_config table. It
 * writes the title as an attribute of a config element and passes the config text to stringToLines
 * with that element.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

public class ActionGetNasConfig extends ActionBase
{

	public void doAction() throws SQLException
	{
		int mid = getIntParameter("mid", -1);
		
		int config_id = getIntParameter("config_id", 0);

		// A missing config_id defaults to 0 and still queries.
		if (mid >= 0 && config_id >= 0)
		{
			Element config = createElement(rootNode, "config");

			String query = "SELECT title, config FROM nas_config_" + mid + " WHERE id=? LIMIT 1";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, config_id);
			ResultSet rs = ps.executeQuery();
			// With LIMIT 1 the loop runs at most once. If no row matches, the config element stays
			// empty.
			while (rs.next())
			{
				config.setAttribute("title", rs.getString(1));
				stringToLines(config, rs.getString(2));
			}
			rs.close();
			ps.close();
		}

	}
}
