/*
 * Manages menu records in the bgs_menu table. Rows are mapped and saved through the base class's
 * ORM helpers, while getData and updateData read or replace the data column directly. Saving a
 * menu marked default clears the default flag on every other row, so after that save it is the
 * only default. setRoleCount fills in, for menus already loaded, how many role rows refer to each
 * one.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.MenuItem;
import ru.seltevo.common.dao.AbstractIdDao;

public class UserMenuDao
	extends AbstractIdDao<MenuItem>
{
	public UserMenuDao( Connection con )
	{
		super( con, 0, "bgs_menu" );
	}

	public List<MenuItem> list()
		throws BGException
	{
		List<MenuItem> list = new ArrayList<MenuItem>();

		try (Statement st = con.createStatement())
		{
			// Ordered by title.
			ResultSet rs = st.executeQuery ("SELECT "+"*"+" FROM "+tableName+" ORDER BY "+"title");
			while( rs.next() )
				list.add( getFromRS( rs ) );
			rs.close();
		}
		catch( Exception ex )
		{
			throw new BGException( ex );
		}

		return list;
	}

	public String getData( int webMenuItemId )
		throws BGException
	{
		String data = null;
		try (Statement st = con.createStatement())
		{
			// No matching row leaves the result null.
			ResultSet rs = st.executeQuery ("SELECT "+"data"+" FROM "+tableName+" WHERE "+"id="+webMenuItemId);
			while( rs.next() )
				data = rs.getString( 1 );
			rs.close();
		}
		catch( Exception ex )
		{
			throw new BGException( ex );
		}
		return data;
	}

	public void updateData( int webMenuItemId, String data )
		throws BGException
	{
		// Ids below 1 are ignored, so no update runs for them.
		if (webMenuItemId < 1)
			return;

		final String query = "UPDATE "+tableName+" SET "+"data"+"=?"+" WHERE "+"id"+"="+webMenuItemId;
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			ps.setString( 1, data );
			ps.executeUpdate();
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
	}

	@Override
	protected MenuItem getFromRS( ResultSet rs )
		throws SQLException, BGException
	{
		return ormFromResultSet(rs, MenuItem.class);
	}

	@Override
	protected void updateImpl( MenuItem menuItem )
		throws BGException, SQLException
	{
		// The row is saved first; the reset below then excludes this item's id.
		ormUpdateImpl(menuItem);

		if (menuItem.isDefault()) {
			// default is quoted with backticks because it is a reserved word in SQL.
			try (PreparedStatement ps = con.prepareStatement("UPDATE " + tableName + " SET `default`=0 WHERE id<>? ")) {
				ps.setInt(1, menuItem.getId());
				ps.executeUpdate();
			}
		}
	}

	public void setRoleCount( List<MenuItem> list )
		throws BGException
	{
		if( list == null || list.isEmpty() )
			return;

		try (Statement statement = con.createStatement()) {
			// A menu that no role refers to gets no group row and keeps its previous role count;
			// for example, two roles with menu_id 5 set a count of 2 on the item whose id is 5.
			try (ResultSet rs = statement.executeQuery("SELECT `menu_id`, count(*) FROM `role` GROUP BY `menu_id`")) {
				while (rs.next()) {
					final int menuId = rs.getInt(1);
					for (MenuItem menuItem : list) {
						if (menuItem.getId() == menuId) {
							// break stops at the first item with that id, so only that item gets
							// the count.
							menuItem.setRoleCount(rs.getInt(2)); break;
						}
					}
				}
			}
		} catch( SQLException e ) {
			throw new BGException( e );
		}
	}
}
