/*
 * Lists the services of one mid as a generic table: each service row, ordered by title, becomes a
 * "row" element holding id, title and isusing in attributes f0, f1 and f2.
 */
package seltevo.billing.server.service.action;

import seltevo.billing.server.service.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

public class ActionGetServices extends ActionBase
{
    public void doAction() throws SQLException, BGException
    {
        int mid = this.getIntParameter( "mid", -1 );
        // Without a positive mid no table element is emitted at all, not even an empty one.
        if ( mid > 0 )
        {
        	Element table = createElement(this.rootNode, "table");
        	Element data = createElement(table, "data");

            String query = "SELECT id, title, isusing FROM service WHERE mid = ? ORDER BY title";
            PreparedStatement ps = this.con.prepareStatement( query );
            ps.setInt( 1, mid );
            ResultSet rs = ps.executeQuery();
            while( rs.next() )
            {
            	Element row = createElement(data, "row");
                // The attribute names are positional, so changing the SELECT column order changes
                // what f0 to f2 hold.
                row.setAttribute( "f0", rs.getString( 1 ) );
                row.setAttribute( "f1", rs.getString( 2 ) );
                row.setAttribute( "f2", rs.getString( 3 ) );
            }
            rs.close();
            ps.close();
        }
    }
}
