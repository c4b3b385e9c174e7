/*
 * Deletes a user group by its gr_code, then removes every membership row that names it as the
 * group or as the parent group.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;

public class ActionDeleteGroup extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        int id = getIntParameter("id", -1);
    	// Ids of 0 or below, including the -1 default for a missing parameter, do nothing and
    	// raise no error.
    	if(id > 0)
    	{
	        PreparedStatement ps = con.prepareStatement("DELETE FROM user_group WHERE gr_code=?");
	        ps.setInt(1, id);
	        ps.executeUpdate();
	        ps.close();
	        
	        String query = "DELETE FROM user_group_entry WHERE gr_code=? OR parent_gr_code=?";
	        ps = con.prepareStatement(query);
	        ps.setInt(1, id);
	        ps.setInt(2, id);
	        
	        ps.executeUpdate();
	        ps.close();
    	}
    }
}
