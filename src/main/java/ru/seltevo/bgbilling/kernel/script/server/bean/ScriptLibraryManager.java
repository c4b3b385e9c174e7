package ru.seltevo.bgbilling.kernel.script.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.script.common.bean.Revision;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptBackup;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptLibrary;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.dao.AbstractIdDao;

/**
 * DAO for the rows of script_library, one row per library; change_time is set by the database on every write.
 */
public class ScriptLibraryManager
	extends AbstractIdDao<ScriptLibrary>
{
	public ScriptLibraryManager( Connection con )
	{
		super( con, 0, "script_library" );
	}

	public List<ScriptLibrary> list()
		throws BGException
	{
		return list( "", "name" );
	}

	/**
	 * The list without the libraries' code.
	 */
	public List<ScriptLibrary> pureList()
		throws BGException
	{
		List<ScriptLibrary> result = list();
		// Only the returned objects lose their code; the stored rows keep it.
		result.forEach( library -> library.setScript( null ) );
		return result;
	}

	/**
	 * @return the library of this name or null
	 */
	public ScriptLibrary getByName( String name )
		throws BGException
	{
		return get( "name=?", name );
	}

	/**
	 * @return null for an unknown id
	 */
	public Revision getRevisionProperties( int id )
		throws BGException
	{
		ScriptLibrary library = get( id );
		if( library == null )
		{
			return null;
		}

		Revision result = library.getRevision();
		// The user name is not kept in script_library. It is looked up by user id each time
		// revision properties are read.
		result.setUserName( UserMap.getUser( result.getUserId() ).getName() );
		return result;
	}

	/**
	 * Deletes the library with its backups.
	 */
	public void deleteFull( int id )
		throws BGException
	{
		// Backups are removed first, so if that step throws, the library row stays.
		new ScriptBackupManager( con ).deleteBackups( id, ScriptBackup.LIBRARY );
		delete( id );
	}

	/**
	 * Inserts a library with an id of 0 or less, else updates it; then sets the stored id and change time on it.
	 */
	@Override
	protected void updateImpl( ScriptLibrary library )
		throws BGException, SQLException
	{
		// An id of 0 or less means a new row. Both queries bind the same first four parameters,
		// and executeUpdate gets 5 as the next free index.
		String query = library.getId() > 0
			? "UPDATE " + tableName + " SET name=?, title=?, script=?, user_id=? WHERE id=?"
			: "INSERT INTO " + tableName + " SET name=?, title=?, script=?, user_id=?";
		try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
		{
			ps.setString( 1, library.getName() );
			ps.setString( 2, library.getTitle() );
			ps.setString( 3, library.getScript() );
			ps.setInt( 4, library.getUserId() );
			executeUpdate( library, 5, ps );
		}

		// Re-reads the row because change_time is set by the database. Every save therefore costs
		// a second query.
		library.setTimeRevision( get( library.getId() ).getTimeRevision() );
	}

	@Override
	protected ScriptLibrary getFromRS( ResultSet rs )
		throws SQLException, BGException
	{
		ScriptLibrary result = new ScriptLibrary();
		result.setId( rs.getInt( "id" ) );
		result.setName( rs.getString( "name" ) );
		result.setTitle( rs.getString( "title" ) );
		result.setScript( rs.getString( "script" ) );
		result.setUserId( rs.getInt( "user_id" ) );
		result.setTimeRevision( rs.getTimestamp( "change_time" ) );
		return result;
	}
}
