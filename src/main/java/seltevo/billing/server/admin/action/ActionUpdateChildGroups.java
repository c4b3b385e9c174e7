/*
 * Replaces the set of child groups allowed for a user group. All existing user_group_entry rows
 * with the given parent are deleted, then one row is inserted per comma-separated child code.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.StringTokenizer;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Установка доступных дочерних групп для группы
 */
public class ActionUpdateChildGroups extends ActionBase {

    public void doAction()throws SQLException, BGException {
        int gid = getIntParameter("gid", -1);
        String childs = getParameter("childs");

        // Both a positive gid and a childs parameter are needed; otherwise nothing changes. An
        // empty childs string clears the children without inserting any.
        if(gid > 0 && childs != null){

	        String query = "DELETE FROM user_group_entry WHERE parent_gr_code=?";

	        PreparedStatement ps = con.prepareStatement(query);

	        ps.setInt(1, gid);

	        ps.executeUpdate();
	        ps.close();

	        query = "INSERT INTO user_group_entry SET gr_code=?, parent_gr_code=?";

	        ps = con.prepareStatement(query);

	        // The parent is bound once, and only the child code is rebound in the loop for each
	        // insert.
	        ps.setInt(2, gid);

	        StringTokenizer st = new StringTokenizer(childs, ",");

	        while(st.hasMoreTokens()){
		        String childCode = st.nextToken().trim();

		        // A token that is not an integer throws NumberFormatException after the delete has
		        // already run. Blank entries between commas are skipped by StringTokenizer.
		        ps.setInt(1, Integer.parseInt(childCode));

		        ps.executeUpdate();
	        }

	        ps.close();
        }
    }
}
