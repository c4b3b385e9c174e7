/*
 * Reads, edits and deletes notification rows over a connection owned by the caller. Every query
 * starts from the shared column list in SELECT and maps rows through getFromRS, and every
 * SQLException is rethrown wrapped in a BGException. Nothing here inserts rows.
 */
package ru.seltevo.bgbilling.plugins.notification.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.plugins.notification.common.bean.ContractNotification;

/**
 * The notifications of contracts (table contract_notification), newest first.
 */
public class ContractNotificationDao
    implements AutoCloseable
{
    /**
     * Ends with a space so that a WHERE clause can be appended directly.
     */
    private static final String SELECT = "SELECT id, cid, dt, title, text, is_read FROM contract_notification ";

    private final Connection con;

    public ContractNotificationDao( Connection con )
    {
        this.con = con;
    }

    public List<ContractNotification> list( int contractId )
        throws BGException
    {
        List<ContractNotification> result = new ArrayList<>();
        // Notifications with equal times are ordered by id, highest first, so the order stays
        // stable.
        try( PreparedStatement ps = con.prepareStatement( SELECT + "WHERE cid=? ORDER BY dt DESC, id DESC" ) )
        {
            ps.setInt( 1, contractId );
            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    result.add( getFromRS( rs ) );
                }
            }
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
        return result;
    }

    public ContractNotification get( int id )
        throws BGException
    {
        try( PreparedStatement ps = con.prepareStatement( SELECT + "WHERE id=?" ) )
        {
            ps.setInt( 1, id );
            try( ResultSet rs = ps.executeQuery() )
            {
                // Returns null, not an exception, when no row has the id.
                return rs.next() ? getFromRS( rs ) : null;
            }
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }

    /**
     * Stores the read flag, title and text of a notification that exists.
     */
    public void update( ContractNotification notification )
        throws BGException
    {
        // The contract and date are not written, so they keep their stored values; an id with no
        // row changes nothing and raises no error.
        try( PreparedStatement ps = con.prepareStatement( "UPDATE contract_notification SET title=?, text=?, is_read=? WHERE id=?" ) )
        {
            ps.setString( 1, notification.getTitle() );
            ps.setString( 2, notification.getText() );
            // Written as 1 or 0, the values that getFromRS maps back.
            ps.setInt( 3, notification.isRead() ? 1 : 0 );
            ps.setInt( 4, notification.getId() );
            ps.executeUpdate();
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }

    public void delete( int id )
        throws BGException
    {
        try( PreparedStatement ps = con.prepareStatement( "DELETE FROM contract_notification WHERE id=?" ) )
        {
            ps.setInt( 1, id );
            // Deleting an id that has no row is not an error.
            ps.executeUpdate();
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }

    private ContractNotification getFromRS( ResultSet rs )
        throws SQLException
    {
        ContractNotification result = new ContractNotification();
        result.setId( rs.getInt( "id" ) );
        result.setContractId( rs.getInt( "cid" ) );
        result.setDate( rs.getTimestamp( "dt" ) );
        result.setTitle( rs.getString( "title" ) );
        result.setText( rs.getString( "text" ) );
        // Only the value 1 counts as read; any other stored value reads as unread.
        result.setRead( rs.getInt( "is_read" ) == 1 );
        return result;
    }

    /**
     * Does nothing: the connection stays open for the caller, so using this DAO in
     * try-with-resources does not close it.
     */
    @Override
    public void close()
    {
    }
}
