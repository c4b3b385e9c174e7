/*
 * Keeps a log of unregistered requests in bgs_request_unregistration. It offers a paged,
 * newest-first listing, an upsert that refreshes matching rows or adds a new one, and several
 * deletes. Each method runs on the connection given to the constructor and wraps any failure in
 * BGException. Rows are matched by whichever of the record's key fields are non-null, so the same
 * null checks shape both the SQL text and the order in which parameters are bound.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UnregRequestRecord;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

public class UserRecordLogDao
    extends AbstractDao<UnregRequestRecord>
{
    private static final String TABLE_UNREGISTRATION = "bgs_request_unregistration";

    public UserRecordLogDao( Connection con )
    {
        super( con, 0, TABLE_UNREGISTRATION );
    }

    /**
     * Fills the caller's result in place. Rows are appended to its existing list, so earlier
     * entries stay. When a page is present, it limits the query and receives the total row count.
     */
    public void searchUnregRequestRecordList ( SearchResult<UnregRequestRecord> searchResult )
        throws BGException
    {
        Objects.requireNonNull( searchResult );

        List<UnregRequestRecord> list = searchResult.getList();
        Page page = searchResult.getPage();

        // SQL_CALC_FOUND_ROWS makes MySQL count every row the query would return without its
        // LIMIT, so the total is known even when only one page is fetched. With no page, all rows
        // are read.
        String query = "SELECT SQL_CALC_FOUND_ROWS * FROM " + TABLE_UNREGISTRATION
            + " ORDER BY last_time DESC" + ( page != null ? page.sqlLimit() : "" );

        try (PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ))
        {
            try (ResultSet rs = ps.executeQuery())
            {
                while( rs.next() )
                {
                    list.add( getFromRS( rs ) );
                }
            }

            // The found-rows value reflects the last query on this connection, so it is read right
            // after the select and before any other statement runs on con.
            if( page != null )
            {
                page.setRecordCount( ServerUtils.foundRows( con ) );
            }
        }
        catch( Exception ex )
        {
            throw new BGException( ex );
        }
    }

    @Override
    protected UnregRequestRecord getFromRS( ResultSet rs )
        throws SQLException, BGException
    {
        return ormFromResultSet( rs, UnregRequestRecord.class );
    }

    /**
     * Upsert: runs an UPDATE first and, only if no row was affected, an INSERT with the same seven
     * values. Example: action "a", service null and operation "o" give WHERE true AND action=? AND
     * operation=?, with parameters 1 to 7 for the SET list, 8 for action and 9 for operation. If
     * all three are null, the condition is just WHERE true and every row is updated.
     */
    @Override
    protected void updateImpl( UnregRequestRecord record )
        throws BGException, SQLException
    {
        Objects.requireNonNull( record );

        boolean update = false;
        String querySet = " SET module_id=?, action=?, service=?, operation=?,"
            + " contract_id=?, user_id=?, last_time=?";
        String query = "UPDATE " + TABLE_UNREGISTRATION + querySet + " WHERE true"
            + ( record.getAction() != null ? " AND action=?" : "" )
            + ( record.getService() != null ? " AND service=?" : "" )
            + ( record.getOperation() != null ? " AND operation=?" : "" );

        try (PreparedStatement ps = con.prepareStatement( query ))
        {
            int index = 1;
            ps.setString( index++, record.getModuleId() );
            ps.setString( index++, record.getAction() );
            ps.setString( index++, record.getService() );
            ps.setString( index++, record.getOperation() );
            ps.setInt( index++, record.getContractId() );
            ps.setInt( index++, record.getUserId() );
            ps.setTimestamp( index++, TimeUtils.convertLocalDateTimeToTimestamp( record.getLastTime() ) );

            // These binds must follow the same order and null checks as the clauses appended to
            // the WHERE text, or the indexes stop matching the placeholders.
            if( record.getAction() != null )
            {
                ps.setString( index++, record.getAction() );
            }

            if( record.getService() != null )
            {
                ps.setString( index++, record.getService() );
            }

            if( record.getOperation() != null )
            {
                ps.setString( index++, record.getOperation() );
            }

            update = ps.executeUpdate() > 0;
        }
        catch( Exception ex )
        {
            throw new BGException( ex );
        }

        if( !update )
        {
            query = "INSERT INTO " + TABLE_UNREGISTRATION + querySet;

            try (PreparedStatement ps = con.prepareStatement( query ))
            {
                int index = 1;
                ps.setString( index++, record.getModuleId() );
                ps.setString( index++, record.getAction() );
                ps.setString( index++, record.getService() );
                ps.setString( index++, record.getOperation() );
                ps.setInt( index++, record.getContractId() );
                ps.setInt( index++, record.getUserId() );
                ps.setTimestamp( index++, TimeUtils.convertLocalDateTimeToTimestamp( record.getLastTime() ) );

                ps.executeUpdate();
            }
            catch( Exception ex )
            {
                throw new BGException( ex );
            }
        }
    }

    public void clearUnregRequestRecordList ()
        throws BGException
    {
        String query = "DELETE FROM " + TABLE_UNREGISTRATION;

        try (Statement st = con.createStatement())
        {
            st.executeUpdate( query );
        }
        catch( Exception ex )
        {
            throw new BGException( ex );
        }
    }

    /**
     * Deletes rows matching each non-null field among action, moduleName, service and operation,
     * bound in that order. If all four are null, the condition is WHERE true and the whole table
     * is emptied.
     */
    public void deleteUnregRequestRecord (UnregRequestRecord record)
        throws BGException
    {
        String query = "DELETE FROM " + TABLE_UNREGISTRATION + " WHERE true"
            + ( record.getAction() != null ? " AND action=?" : "" )
            + ( record.getModuleName() != null ? " AND moduleName=?" : "" )
            + ( record.getService() != null ? " AND service=?" : "" )
            + ( record.getOperation() != null ? " AND operation=?" : "" );

        try (PreparedStatement ps = con.prepareStatement( query ))
        {
            int index = 1;

            if( record.getAction() != null )
            {
                ps.setString( index++, record.getAction() );
            }

            if( record.getModuleName() != null )
            {
                ps.setString( index++, record.getModuleName() );
            }

            if( record.getService() != null )
            {
                ps.setString( index++, record.getService() );
            }

            if( record.getOperation() != null )
            {
                ps.setString( index++, record.getOperation() );
            }

            ps.executeUpdate();
        }
        catch( Exception ex )
        {
            throw new BGException( ex );
        }
    }

    /**
     * Both public clears share one private loop and differ only in the two columns the id parts
     * are matched against.
     */
    public void clearUnregRequestActionRecord (List<String> recordIds)
        throws BGException
    {
        String query = "DELETE FROM " + TABLE_UNREGISTRATION + " WHERE module_id=? AND action=?";
        clearUnregRequestServiceRecord( query, recordIds );
    }

    public void clearUnregRequestServiceRecord(List<String> recordIds)
        throws BGException
    {
        String query = "DELETE FROM " + TABLE_UNREGISTRATION + " WHERE service=? AND operation=?";
        clearUnregRequestServiceRecord( query, recordIds );
    }

    /**
     * Runs one delete per id on a single prepared statement; an empty list deletes nothing.
     * Example: "x_m1_start" binds m1 and start, and any parts beyond the third are ignored. An id
     * with fewer than three parts throws inside the loop and is wrapped in BGException, and the
     * deletes already run for earlier ids are not undone here.
     */
    private void clearUnregRequestServiceRecord(String query, List<String> recordIds)
        throws BGException
    {
        try (PreparedStatement ps = con.prepareStatement( query ))
        {
            for( String recordId : recordIds )
            {
                // the second and third "_"-separated parts of the id are the two key values
                String[] data = recordId.split( "_" );
                int index = 1;
                ps.setString( index++, data[1] );
                ps.setString( index++, data[2] );
                ps.executeUpdate();
            }
        }
        catch( Exception ex )
        {
            throw new BGException( ex );
        }
    }
}
