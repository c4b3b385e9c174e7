/*
 * Duplicates one row of the service table: it reads the title and mid of the row given by the "id"
 * parameter, inserts a new row with those two values, and reports the new row's key as the id
 * attribute of a "service" element under the root node.
 */
package seltevo.billing.server.service.action;

import seltevo.billing.server.service.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;

public class ActionCopyService extends ActionBase
{
    public void doAction() throws SQLException, BGException
    {
    	int id = this.getIntParameter( "id", -1 );
    	// A missing or negative id ends the action before any query, and no output element is
    	// written.
    	if ( id < 0 ) return;

    	String title = "";
    	String mid = "0";
    	//получение данных по услуге
    	String query = "SELECT mid, title FROM service WHERE id=?";
    	PreparedStatement ps = this.con.prepareStatement( query );
        ps.setInt( 1, id );
        ResultSet rs = ps.executeQuery();
        // If no row matches the id, the defaults stay, so a row with an empty title and mid "0" is
        // still inserted.
        while( rs.next() )
        {
	        mid = rs.getString( 1 );
	        title = rs.getString( 2 );
        }
        rs.close();
        ps.close();

        //создание услуги
        query = "INSERT INTO service ( title, mid ) VALUES ( ?, ? )";
        ps = this.con.prepareStatement( query );
        ps.setString( 1, title );
        ps.setString( 2, mid );
        ps.executeUpdate();
        ps.close();

    	Element element = createElement(this.rootNode, "service");
        element.setAttribute( "id", String.valueOf( ServerUtils.lastInsertId( con ) ) );
    }
}
