/*
 * Stores and returns per-user table layouts (column widths, positions and hidden columns) in
 * user_tables, keyed by user, module and table. A reset parameter deletes the user's row, and a
 * width parameter replaces the row. With neither, the stored layout is returned as a table_param
 * element. Rows stored under user 0 act as a shared default that a user without a row of their own
 * reads back.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

public class ActionBGTable extends ActionBase {
	
	public void doAction() throws SQLException, BGException {
		
		String module = getParameter("table_module");
		String table = getParameter("table");
		
		// Without both keys there is no row to address, so the response stays empty.
		if( module == null || table == null )
			return;
		
		String width = getParameter("width");
		String positions = getParameter("positions");
		String hiddens = getParameter("hiddens");
		
		String reset = getParameter("reset");
		
		boolean asDefault = getBooleanParameter("as_default", false);
		
		if( reset != null ){
			PreparedStatement ps = con.prepareStatement( "DELETE FROM user_tables WHERE userId=? AND table_module=? AND table_id=?" );
			ps.setInt( 1, userId );
			ps.setString( 2, module );
			ps.setString( 3, table );
			ps.executeUpdate();
			ps.close();
		}else if( width != null ){
			
			// With as_default set, the layout is saved under user 0, which becomes the fallback
			// for every user without a row of their own.
			int saveUserId = userId; 
			
			if( asDefault ) saveUserId = 0;
			
			// Deleting before inserting replaces any earlier row, so this path leaves at most one
			// row per user, module and table.
			PreparedStatement ps = con.prepareStatement( "DELETE FROM user_tables WHERE userId=? AND table_module=? AND table_id=?" );
			ps.setInt( 1, saveUserId );
			ps.setString( 2, module );
			ps.setString( 3, table );
			ps.executeUpdate();
			ps.close();

			ps = con.prepareStatement( "INSERT INTO user_tables (userId, table_module, table_id, widths, positions, hiddens) VALUES (?, ?, ?, ?, ?, ?)" );
			ps.setInt( 1, saveUserId );
			ps.setString( 2, module );
			ps.setString( 3, table );
			ps.setString( 4, width );
			ps.setString( 5, positions );
			ps.setString( 6, hiddens );
			ps.executeUpdate();
			ps.close();
			
		}else{
			PreparedStatement ps = con.prepareStatement( "SELECT widths, positions, hiddens FROM user_tables WHERE userId=? AND table_module=? AND table_id=?" );
			ps.setInt( 1, userId );
			ps.setString( 2, module );
			ps.setString( 3, table );
			ResultSet rs = ps.executeQuery();
			
			if( rs.next() ){
				width = rs.getString(1);
				positions = rs.getString(2);
				hiddens = rs.getString(3);
			}
			
			rs.close();
			
			// Nothing was found for the user, so the same statement runs again with only the user
			// parameter rebound to 0, reading the shared default.
			if( width == null && positions == null && hiddens == null ){
				
				ps.setInt( 1, 0 );
				rs = ps.executeQuery();
				
				if( rs.next() ){
					width = rs.getString(1);
					positions = rs.getString(2);
					hiddens = rs.getString(3);
				}

				rs.close();
				
				if( width != null || positions != null || hiddens != null ){
					Element param = createElement( rootNode, "table_param" );
					if( width != null ) param.setAttribute( "width", width );
					if( positions != null ) param.setAttribute( "positions", positions );
					if( hiddens != null ) param.setAttribute( "hiddens", hiddens );
				}
			}else{
				Element param = createElement( rootNode, "table_param" );
				if( width != null ) param.setAttribute( "width", width );
				if( positions != null ) param.setAttribute( "positions", positions );
				if( hiddens != null ) param.setAttribute( "hiddens", hiddens );
			}
			ps.close();
		}
	}
}
