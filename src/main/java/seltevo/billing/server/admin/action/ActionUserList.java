/*
 * Writes every row of the user table, sorted by name, into a "users" element under rootNode, one
 * "user" element each with id, login, name, descr, title and status attributes.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

public class ActionUserList
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        Element users = createElement( rootNode, "users" );

        String query = "SELECT id, login, name, descr, status FROM user ORDER BY name";
        Statement st = con.createStatement();
        ResultSet rs = st.executeQuery( query );
        while( rs.next() )
        {
            Element user = createElement( users, "user" );
            user.setAttribute( "id", rs.getString( 1 ) );
            user.setAttribute( "login", rs.getString( 2 ) );
            user.setAttribute( "name", rs.getString( 3 ) );
            user.setAttribute( "descr", rs.getString( 4 ) );
            // "title" repeats the name column (column 3).
            user.setAttribute( "title", rs.getString( 3 ) );
            user.setAttribute( "status", rs.getString( 5 ) );
        }

        rs.close();
        st.close();
    }
}
