/*
 * Stores and reads script backup rows in the script_backup table through the AbstractIdDao base,
 * which supplies the connection, the table name and the get, list and delete calls used here.
 * updateImpl writes a backup with an INSERT when its id is -1 and with an UPDATE otherwise, then
 * reads the row back to copy its change_time onto the object. getFromRS maps a result row to a
 * ScriptBackup, covering the columns written by updateImpl plus id and change_time. list selects
 * the backups of one script and type, and deleteBackups deletes exactly those.
 */
package ru.seltevo.bgbilling.kernel.script.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptBackup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.dao.AbstractIdDao;

public class ScriptBackupManager
    extends AbstractIdDao<ScriptBackup>
{
    public ScriptBackupManager( Connection con )
    {
        super( con, 0, "script_backup" );
    }

    @Override
    protected void updateImpl( ScriptBackup backup )
        throws BGException, SQLException
    {
        try
        {
            PreparedStatement ps;
            // An id of -1 marks an unsaved backup; any other id is treated as an existing row and
            // updated by that id, so an id with no row updates nothing.
            if( backup.getId() == -1 )
            {
                ps = con.prepareStatement( "INSERT INTO " + tableName + " (script_id, title, script, user_id, comment, type) VALUES (?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS );
            }
            else
            {
                ps = con.prepareStatement( "UPDATE " + tableName + " SET script_id=?, title=?, script=?, user_id=?, comment=?, type=? WHERE id=?" );
                ps.setInt( 7, backup.getId() );
            }

            ps.setInt( 1, backup.getScriptId() );
            ps.setString( 2, backup.getTitle() );
            ps.setString( 3, backup.getScript() );
            ps.setInt( 4, backup.getUserId() );
            ps.setString( 5, backup.getComment() );
            ps.setInt( 6, backup.getType() );

            ps.executeUpdate();
            if( backup.getId() == -1 )
            {
                // The generated key is read from this same statement, which is why the insert was
                // prepared with RETURN_GENERATED_KEYS.
                backup.setId( ServerUtils.lastInsertId( ps ) );
            }
            // change_time is not among the written columns, so its stored value is fetched with a
            // separate get to keep the object in step with the row.
            backup.setTimeRevision( get( backup.getId() ).getTimeRevision() );
            ps.close();
        }
        catch( SQLException e )
        {
            // SQLState class 23 is an integrity constraint violation, which is shown to the user
            // as "a backup with this name already exists"; other SQL errors are rethrown
            // unchanged.
            if( e.getSQLState() != null && e.getSQLState().startsWith( "23" ) )
            {
                throw new BGMessageException( "Резервная копия с таким именем уже существует." );
            }
            throw e;
        }
    }

    public List<ScriptBackup> list( int scriptId, int type )
        throws BGException
    {
        // The two placeholders are bound to scriptId and type in that order, and change_time is
        // passed to the base list along with them.
        return list( "script_id=? AND type=?", "change_time", scriptId, type );
    }

    public void deleteBackups( int scriptId, int type )
        throws BGException
    {
        // Each matched backup is removed with its own delete call by id; when nothing matches,
        // nothing is deleted.
        for( ScriptBackup backup : list( scriptId, type ) )
            delete( backup.getId() );
    }

    @Override
    protected ScriptBackup getFromRS( ResultSet rs )
        throws SQLException, BGException
    {
        ScriptBackup result = new ScriptBackup();
        result.setId( rs.getInt( "id" ) );
        result.setScriptId( rs.getInt( "script_id" ) );
        result.setTitle( rs.getString( "title" ) );
        result.setScript( rs.getString( "script" ) );
        result.setUserId( rs.getInt( "user_id" ) );
        result.setTimeRevision( rs.getTimestamp( "change_time" ) );
        result.setComment( rs.getString( "comment" ) );
        result.setType( rs.getInt( "type" ) );
        return result;
    }
}
