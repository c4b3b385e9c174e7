/*
 * Saves a service from form parameters. An id of "new" inserts a row and any other id updates that
 * row, and in both cases title, mid and isusing are written.
 */
package seltevo.billing.server.service.action;

import seltevo.billing.server.service.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;

public class ActionUpdateService extends ActionBase
{
    public void doAction() throws SQLException, BGException
    {
        String id = this.getParameter( "id" );
        String title = this.getParameter( "title" );
        int mid = this.getIntParameter( "mid", -1 );
        boolean isusing = this.getBooleanParameter("isusing", false);

        // A missing id or title, or a missing or negative mid, aborts with a message exception
        // before any write, and the message text shows the values received.
        if(id==null || title==null || mid<0)
        {
            throw new BGMessageException("id ("+id+") == null || title ("+title+") == null || mid ("+mid+") < 0");
        }
        // A blank or whitespace-only title is stored as a fixed placeholder text; any other title
        // is stored trimmed.
        title = title.trim().length() == 0 ? "не определенно" : title.trim();

        if ( "new".equals( id ) )
        {
            // Unlike the copy action, this insert does not report the new row's key back in the
            // output.
            String query = "INSERT INTO service SET title=?, mid=?, isusing=?";
            PreparedStatement ps = this.con.prepareStatement( query );
            ps.setString( 1, title );
            ps.setInt( 2, mid );
            ps.setBoolean( 3, isusing );
            ps.executeUpdate();
            ps.close();
        }
        else
        {
	    	String query = "UPDATE service SET title=?, mid=?, isusing=? WHERE id=?";
	        PreparedStatement ps = this.con.prepareStatement( query );
	        ps.setString( 1, title );
	        ps.setInt( 2, mid );
            ps.setBoolean( 3, isusing );
	        // The id stays a string in the WHERE clause, and an id that matches no row updates
	        // nothing and raises no error.
	        ps.setString( 4, id );
	        ps.executeUpdate();
	        ps.close();
        }
    }
}
