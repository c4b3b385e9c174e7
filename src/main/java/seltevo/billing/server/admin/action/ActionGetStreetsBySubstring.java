/*
 * Finds streets whose title contains the given text and writes each match under "streetList" with
 * its id, title and city title. Results are sorted by street title, then city title. The text is
 * wrapped in "%" and bound as a parameter, so any % or _ inside it still acts as a LIKE wildcard.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

public class ActionGetStreetsBySubstring
    extends ActionBase
{

    @Override
    public void doAction()
        throws SQLException,
        BGException
    {
        String substr = getParameter( "streetSubstring", null );

        StringBuffer query = new StringBuffer();

        query.append( "SELECT street.id, street.title, city.title FROM " +
            "address_street as street JOIN address_city as city ON street.cityid=city.id " +
            "WHERE street.title LIKE ? " +
            "ORDER BY street.title, city.title " );

        PreparedStatement ps = con.prepareStatement( query.toString() );
        // With no streetSubstring the value is null, and string concatenation turns the pattern
        // into "%null%".
        ps.setString( 1, "%" + substr + "%" );
        ResultSet rs = ps.executeQuery();

        // streetList is created even when nothing matches, so callers always get the element.
        Element streetList = createElement( rootNode, "streetList" );

        while( rs.next() )
        {
            Element streetEl = createElement( streetList, "street" );

            // Columns are read by table-qualified labels, because both tables have a title column.
            streetEl.setAttribute( "streetId", rs.getString( "street.id" ) );
            streetEl.setAttribute( "streetTitle", rs.getString( "street.title" ) );
            streetEl.setAttribute( "cityTitle", rs.getString( "city.title" ) );
        }

        rs.close();
        ps.close();
    }

}
