/*
 * Lists every user group ordered by name as grid rows under "table"/"data". Each row carries the
 * group code and name twice, once as f0/f1 and once as id/title.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

public class ActionGetGroupList
    extends ActionBase
{
    public void doAction()
    throws SQLException, BGException
    {
        Element table = createElement( rootNode, "table" );
        Element data = createElement( table, "data" );

        // A plain Statement is enough because the query takes no parameters.
        Statement st = con.createStatement();
        ResultSet rs = st.executeQuery( "SELECT gr_code, gr_name FROM user_group ORDER BY gr_name" );
        while( rs.next() )
        {
            Element element = createElement( data, "row" );
            element.setAttribute( "f0", rs.getString( 1 ) );
            element.setAttribute( "f1", rs.getString( 2 ) );
            element.setAttribute( "id", rs.getString( 1 ) );
            element.setAttribute( "title", rs.getString( 2 ) );
        }
        rs.close();
        st.close();
    }
}
