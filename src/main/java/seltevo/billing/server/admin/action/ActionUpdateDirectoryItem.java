/*
 * Handles an admin request that creates, renames or moves an entry in a directory table picked
 * from the "mode" parameter by getTable. Modes 0 and 1 hold a tree of rows with title, flag, type
 * and parent (up) columns, and can also reparent a list of rows under a folder through move. Mode
 * 17 stores a title and a pattern and, after an edit, queues a CommentUpdater task. Mode 4 saves a
 * contract parameter group name through its DAO. Every other mode writes only the title, and mode
 * 8 also writes gid. All work runs on the inherited connection con.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.bean.CommentUpdater;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractParameterGroupName;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractParameterGroupNameDao;
import ru.seltevo.bgbilling.kernel.task.server.bean.RunTaskDataManager;
import ru.seltevo.common.Utils;

/**
 * Коррекция типа данных.
 * mode - тип данных
 * id - если = new, то создание нового данного
 * title - название
 */
public class ActionUpdateDirectoryItem extends ActionDirectoryBase
{
    /**
     * Every request needs both id and title, even a move, which never uses title. The statement
     * built depends on mode, on whether id means a new row, and on the "update" parameter.
     */
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        String id = getParameter( "id" );
        String title = getParameter( "title" );

        // In modes 0 and 1 this value goes into the flag column. It defaults to 0 when absent.
        int edit = getIntParameter( "edit", 0 );
        if( id == null || title == null )
        {
            throw new BGIllegalArgumentException();
        }

        // A missing mode gives -1, which is passed on to getTable like any other value. A null
        // table name stops the request with a message before any SQL runs.
        int mode = getIntParameter( "mode", -1 );

        // The table name is pasted into every query text below, so it comes only from getTable and
        // never straight from the request.
        String table = getTable( mode );
        if( table == null )
        {
            throw new BGMessageException( "Table not found, mode=" + mode );
        }

        if( mode == 0 || mode == 1 )
        {
            // For a move, id is the target node and "ids" is the comma list of nodes to place
            // under it. A non-numeric id becomes -1.
            if( "move".equals( getParameter( "update" ) ) )
            {
                move( getParameter( "ids" ), Utils.parseInt( id, -1 ), table );
            }
            else
            {
                int type = getIntParameter( "type", 0 );

                if( "new".equals( id ) )
                {
                    // A new row needs a parent id of 0 or more in "uid". Otherwise the method
                    // returns and writes nothing.
                    int up = getIntParameter( "uid", -1 );
                    if( up < 0 )
                    {
                        return;
                    }

                    // INSERT ... SET is MySQL syntax.
                    String query = "INSERT " + table + " SET title=?,flag=?, type=?, up=?";
                    PreparedStatement ps = con.prepareStatement( query );
                    ps.setString( 1, title );
                    ps.setInt( 2, edit );
                    ps.setInt( 3, type );
                    ps.setInt( 4, up );

                    ps.executeUpdate();
                    ps.close();
                }
                else
                {
                    // A non-numeric id parses to -1, and the method returns without writing
                    // anything.
                    int ID = Utils.parseInt( id, -1 );
                    if( ID < 0 )
                    {
                        return;
                    }

                    String query = "UPDATE " + table +
                            " SET title=?,flag=?,type=? WHERE id=?";
                    PreparedStatement ps = con.prepareStatement( query );
                    ps.setString( 1, title );
                    ps.setInt( 2, edit );
                    ps.setInt( 3, type );
                    ps.setInt( 4, ID );

                    ps.executeUpdate();
                    ps.close();
                }
            }
        }
        else
        {
            if( mode == 17 )
            {
                // In this mode a new row is signalled by id "-1", not by "new".
                boolean insert = "-1".equals( id );

                // For id "-1" this gives "INSERT t SET title=?, pat=?". For any other id it
                // appends " WHERE id=?", and the id is bound as a string at index 3.
                String query = (insert ? "INSERT " : "UPDATE ") + table + " SET title=?, pat=?" + (insert ? ""
                        : " WHERE id=?");
                PreparedStatement ps = con.prepareStatement( query );
                ps.setString( 1, title );
                ps.setString( 2, getParameter( "pattern", "" ) );
                if( !insert )
                {
                    ps.setString( 3, id );
                }

                ps.executeUpdate();
                ps.close();

                // Only an edit of an existing row queues a CommentUpdater task for that id. An
                // insert queues nothing.
                if( !insert )
                {
                    new RunTaskDataManager( con ).addTask( new CommentUpdater( Utils.parseInt( id ) ) );
                }
            }
            else if( mode == 4 )
            {
                // This mode has no insert path: the id is parsed and handed to the DAO's update.
                // Try-with-resources closes the DAO afterwards.
                ContractParameterGroupName contractParameterGroupName = new ContractParameterGroupName();
                contractParameterGroupName.setId( Utils.parseInt( id ) );
                contractParameterGroupName.setTitle( title );

                try (ContractParameterGroupNameDao contractParameterGroupNameDao = new ContractParameterGroupNameDao(
                        con ))
                {
                    contractParameterGroupNameDao.update( contractParameterGroupName );
                }
            }
            else if( "new".equals( id ) )
            {
                // Any other mode with id "new" inserts a row that has only a title.
                String query = "INSERT " + table + " SET title =?";
                PreparedStatement ps = con.prepareStatement( query );
                ps.setString( 1, title );
                ps.executeUpdate();
                ps.close();
            }
            else
            {
                int ID = Utils.parseInt( id, -1 );
                if( ID < 0 )
                {
                    return;
                }

                // Mode 8 rows also carry a gid, which defaults to 0.
                if( mode == 8 )
                {
                    int gid = getIntParameter( "gid", 0 );

                    String query = "UPDATE " + table +
                            " SET title=?, gid=? WHERE id=?";
                    PreparedStatement ps = con.prepareStatement( query );
                    ps.setString( 1, title );
                    ps.setInt( 2, gid );
                    ps.setInt( 3, ID );

                    ps.executeUpdate();
                    ps.close();
                }
                else
                {
                    String query = "UPDATE " + table +
                            " SET title=? WHERE id=?";
                    PreparedStatement ps = con.prepareStatement( query );
                    ps.setString( 1, title );
                    ps.setInt( 2, ID );

                    ps.executeUpdate();
                    ps.close();
                }
            }
        }
    }

    /**
     * Sets up=id for each node in ids, but only when the target node is a folder (type 1). The
     * method first walks up from the target and collects all its ancestors, then skips any listed
     * node found among them, so a node is never placed under its own descendant. Example: target 7
     * has up=3, 3 has up=0, and no row exists for 0, so parentIds={3,0}. For ids "3,5,7", 3 is
     * skipped, 5 gets up=7, and 7 is left alone by id!=7. An SQLException is printed and not
     * rethrown, so doAction goes on as if the move worked.
     */
    public void move( String ids, int id, String table )
    {
        List<Integer> idList = Utils.toIntegerList( ids );

        try
        {
            PreparedStatement ps = con.prepareStatement( "SELECT up, type FROM " + table + " WHERE id=?" );
            ps.setInt( 1, id );

            HashSet<Integer> parentIds = new HashSet<>();

            // проверяются парент-узлы на место перемещения
            ResultSet rs = ps.executeQuery();
            if( rs.next() )
            {
                // Column 2 is type. A target of any type other than 1 returns here and nothing is
                // moved.
                if( rs.getInt( 2 ) != 1 )
                {
                    rs.close();

                    // перемещать можно только в папки
                    ps.close();
                    return;
                }

                int parentId = rs.getInt( 1 );
                // The same statement is run again for each ancestor. The walk stops at the first
                // parent id that has no row.
                do
                {
                    parentIds.add( parentId );

                    ps.setInt( 1, parentId );

                    rs = ps.executeQuery();
                    if( !rs.next() )
                    {
                        break;
                    }

                    parentId = rs.getInt( 1 );
                }
                while( true );
                rs.close();
            }
            else
            {
                // If the target id has no row, the nodes go to the top level (up=0). parentIds
                // stays empty, so no node is skipped.
                id = 0; // top
            }
            rs.close();
            ps.close();

            // Parameters 1 and 2 stay fixed as the target id. Only parameter 3 changes for each
            // node.
            ps = con.prepareStatement( "UPDATE " + table + " SET up=? WHERE id!=? AND id=?" );
            ps.setInt( 1, id );
            ps.setInt( 2, id );
            for( Integer i : idList )
            {
                if( parentIds.contains( i ) )
                {
                    continue;
                }

                ps.setInt( 3, i );
                ps.executeUpdate();
            }
            ps.close();
        }
        catch( SQLException e )
        {
            e.printStackTrace();
        }
    }
}
