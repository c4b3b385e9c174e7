/*
 * Deletes one limit of a module together with the condition rows attached to it. It reads the ids
 * of the user_login_limit rows with the given lid and deletes the conditions whose llid matches
 * each id. Only then does it delete the limit rows themselves.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Удаление лимита.
 */
public class ActionDeleteLimit extends ActionBase
{

	public void doAction() throws SQLException, BGException
	{	
		int mid = getIntParameter("mid", -1);
		int lid = getIntParameter("lid", -1);
		
		// A missing parameter yields -1 and skips all work, while 0 is accepted.
		if (mid>=0 && lid>=0)
		{
			String query = "DELETE FROM user_login_condition_"+mid+" where llid=?";
			PreparedStatement psDeleteLoginCondition = con.prepareStatement(query);

			// The condition rows are removed first because their keys come from the limit rows,
			// which are deleted only at the end.
			query = "SELECT id FROM user_login_limit_"+mid+" where lid=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, lid);
			ResultSet rs = ps.executeQuery();
			while(rs.next())
			{
				psDeleteLoginCondition.setInt(1, rs.getInt("id"));
				psDeleteLoginCondition.executeUpdate();
			}
			rs.close();			
			ps.close();
			
			psDeleteLoginCondition.close();
			
			query = "DELETE FROM user_login_limit_"+mid+" where lid=?";
			ps = con.prepareStatement(query);
			ps.setInt(1, lid);
			ps.executeUpdate();
			ps.close();
		}		
	}
}
