/*
 * Answers with a services element under rootNode that holds one list item per service row of the
 * module mid, in title order; the id and title columns are both read as strings and passed to
 * addListItem.
 */
package seltevo.billing.server.service.action;

import seltevo.billing.server.service.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Услуги модуля mid: элемент services с item id/title.
 */
public class ActionGetServiceList extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        // Created before the query runs, so the element is present even when mid has no services.
        Element services = createElement( rootNode, "services" );
        try( PreparedStatement ps = con.prepareStatement( "SELECT id, title FROM service WHERE mid=? ORDER BY title" ) )
        {
            ps.setInt( 1, mid );
            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    addListItem( services, rs.getString( 1 ), rs.getString( 2 ) );
                }
            }
        }
    }
}
