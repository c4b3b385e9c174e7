/*
 * Reads and replaces action permissions in bgs_user_action, where each row holds a module id and
 * an action id for either a user (uid) or an action group (bgs_action_group_id). getActions
 * selects by one of these owner columns. updateUserActions replaces an owner's whole set by
 * deleting its rows and then batch-inserting the new ones. All SQL runs on the connection given to
 * the constructor.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGSAction;

public class UserPermitionsManager
{
	private final static Logger logger = LogManager.getLogger( UserPermitionsManager.class.getSimpleName() );

	private Connection con;

	private static final String TABLE_NAME = "bgs_user_action";


	public UserPermitionsManager( Connection con )
	{
		this.con = con;
	}

	public List<BGSAction> getUserActions( int userId )
	{
		// Selects by the user column.
		return getActions( userId, true );
	}

	public List<BGSAction> getActions(int id, boolean byUserId )
	{
		// The flag only picks the column; id is always bound as the single parameter.
		String where = byUserId ? " WHERE uid=?" : " WHERE bgs_action_group_id=?";
		List<BGSAction> result = new ArrayList<BGSAction>();
		try (PreparedStatement ps = con.prepareStatement( "SELECT * FROM " + TABLE_NAME + where ) )
		{
			ps.setInt( 1, id );
			ResultSet rs = ps.executeQuery();
			while( rs.next() )
			{
				BGSAction action = new BGSAction();
				loadFromRS( rs, action );
				result.add( action );
			}
			rs.close();
		}
		catch( Exception e )
		{
			// Errors are only logged, so a failed read returns the rows gathered so far, possibly
			// none.
			logger.error( e.getMessage() );
		}
		return result;
	}

	public void updateUserActions( int id, List<BGSAction> values, boolean updateByUser )
	{
		String condition = updateByUser ? "uid=?" : "bgs_action_group_id=?";
		// The delete runs only for positive ids; with 0 or less the existing rows stay and the new
		// ones are added to them.
		if(id > 0 )
			try (PreparedStatement ps = con.prepareStatement( "DELETE FROM " + TABLE_NAME + " WHERE " + condition ))
			{
				ps.setInt( 1, id );
				ps.executeUpdate();
			}
			catch( Exception e ) {
				logger.error( e.getMessage() );
				throw new IllegalStateException( e );
			}

		// A failed delete stops the update before the insert runs.
		// Without a transaction a failed insert leaves the old actions deleted.
		try (PreparedStatement ps = con.prepareStatement("INSERT INTO " + TABLE_NAME + " SET " + condition + ", mid=?, aid=?") )
		{
			// The owner id is bound once and kept for every batched row; only mid and aid change
			// per action.
			ps.setInt( 1, id );
			for( BGSAction action : values )
			{
				ps.setString( 2, action.mid );
				ps.setString( 3, action.actionID );
				ps.addBatch();
			}
			// With an empty values list no row is added, so after the delete the owner has no
			// actions.
			ps.executeBatch();
		}
		catch(Exception e)
		{
			logger.error( e.getMessage() );
			throw new IllegalStateException( e );
		}

	}

	/**
	 * Maps only mid and aid; the owner column is not read.
	 */
	private void loadFromRS(ResultSet rs, BGSAction action ) throws SQLException {
		action.mid = rs.getString( "mid" );
		action.actionID = rs.getString( "aid" );
	}

}
