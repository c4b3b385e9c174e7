/*
 * Inserts one limit row for login lid into user_login_limit_<mid> from the request parameters. It
 * then passes the new row's generated id, with the kr parameter, to insertLimitCondition.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;

public class ActionUpdateLimitService extends ActionBase
{
    @Override
    public void doAction()
	    throws SQLException, BGException
    {
	int mid = getIntParameter("mid", -1);
	String lid = getParameter("lid");

	int type = getIntParameter("type", 0);
	int num = getIntParameter("num", 0);
	String param1 = getParameter("param1");
	String param2 = getParameter("param2");
	Date date1 = getDateParameter("date1");
	Date date2 = getDateParameter("date2");
	String sid = getParameter("sid");
	String comment = getParameter("comment");
	String kr = getParameter("kr");

	// Only a missing mid or a missing lid stops the insert. Other absent values are written as
	// given, and type and num default to 0.
	if (mid == -1 || lid == null)
	    return;
	{
	    String query = "INSERT INTO user_login_limit_" + mid + " ( lid, sid, type_con, param1, param2, date1, date2, comment, num ) VALUES ( ?, ?,  ?, ?, ?, ?, ?, ?, ? )";
	    PreparedStatement ps = con.prepareStatement(query);
	    ps.setString(1, lid);
	    ps.setString(2, sid);
	    ps.setInt(3, type);
	    ps.setString(4, param1);
	    ps.setString(5, param2);
	    ps.setDate(6, TimeUtils.convertDateToSqlDate(date1));
	    ps.setDate(7, TimeUtils.convertDateToSqlDate(date2));
	    // A missing comment is stored as an empty string, and a given one is trimmed.
	    ps.setString(8, comment == null ? "" : comment.trim());
	    ps.setInt(9, num);
	    ps.executeUpdate();
	    ps.close();

	    // The generated id is read on the same connection right after the insert and before any
	    // other statement runs, so the condition is tied to the row just written.
	    insertLimitCondition(String.valueOf(ServerUtils.lastInsertId(con)), kr);
	}
    }
}
