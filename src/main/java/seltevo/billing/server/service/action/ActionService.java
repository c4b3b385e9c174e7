/*
 * Prepares the edit form for one service. It lists all modules as base-service choices, headed by
 * a placeholder with value 0. Unless id is "new", it also adds an "item" element with the stored
 * service's id, mid and title.
 */
package seltevo.billing.server.service.action;

import seltevo.billing.server.service.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

public class ActionService extends ActionBase
{
    public void doAction() throws SQLException, BGException
    {
    	String id = this.getParameter("id");

        // Without an id nothing is emitted, not even the choice list.
        if ( id == null ) return;

    	Element baseServices = createElement(this.rootNode, "baseServices");

    	addListItem(baseServices, "service", "0", "выберите базовую услугу");
    	String query = "SELECT id, title FROM module order by title";
        PreparedStatement ps = this.con.prepareStatement(query);
        ResultSet rs = ps.executeQuery();
        while(rs.next())
        {
        	addListItem(baseServices, "service", rs.getString(1), rs.getString(2));
        }
        rs.close();
        ps.close();

        // An id of "new" means a blank form, so only the choice list is returned.
        if ( !"new".equals( id ) )
        {
            query = "SELECT * FROM service where id=?";
            ps = this.con.prepareStatement(query);
            ps.setString(1, id);
            rs = ps.executeQuery();
            // The id is bound as a string, and an id that matches no row yields no item element.
            while(rs.next())
            {
            	Element service = createElement(this.rootNode, "item" );
            	service.setAttribute("id", rs.getString("id"));
                service.setAttribute("mid", rs.getString("mid"));
                service.setAttribute("name", rs.getString("title"));
            }
            rs.close();
            ps.close();
        }
    }
}
