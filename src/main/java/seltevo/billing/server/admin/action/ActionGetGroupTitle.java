/*
 * Looks up the name of the user group given by the "id" parameter (default -1) and sets it as the
 * "title" attribute of a "group" element.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

public class ActionGetGroupTitle
    extends ActionBase
{
    public void doAction()
        throws SQLException, BGException
    {
        Element group = createElement( rootNode, "group" );
        PreparedStatement ps = con.prepareStatement("select gr_name from user_group where gr_code=?");
        ps.setInt( 1, getIntParameter( "id", -1 ) );
        ResultSet rs = ps.executeQuery();
        // If no row matches, the element has no title; if several rows match, the last name read
        // remains.
        while( rs.next() ) {
            group.setAttribute( "title", rs.getString( 1 ) );
        }
        rs.close();
        ps.close();
    }
}
