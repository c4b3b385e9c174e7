/*
 * Reads, writes, activates and deletes licence rows over JDBC on a connection handed in from
 * outside. Both readers map a row through getFromRS, which marks each result as stored in the
 * database. Only the read by id adds the plain and encrypted texts. Every SQLException is wrapped
 * in BGException. activateLicenseData rewrites the active flag of every row in one statement, so
 * afterwards only rows with the given id are active.
 */
package ru.seltevo.bgbilling.kernel.admin.license.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.license.common.bean.LicenseData;
import ru.seltevo.bgbilling.kernel.admin.license.common.bean.Storage;
import ru.seltevo.common.TimeUtils;

/**
 * Licences kept in the database (table license_data). The connection belongs to the caller.
 */
public class LicenseLocalDao
    implements AutoCloseable
{
    private final Connection con;

    public LicenseLocalDao( Connection con )
    {
        this.con = con;
    }

    /**
     * The stored licences without their texts, newest id first.
     */
    public List<LicenseData> getLicenseDataList()
        throws BGException
    {
        List<LicenseData> list = new ArrayList<>();
        // The texts are left out of the select list, so the listed beans carry no plain or
        // encrypted data; load a licence by id to get them.
        try( PreparedStatement ps = con.prepareStatement( "SELECT id, active, create_date, count, hash FROM license_data ORDER BY id DESC" );
             ResultSet rs = ps.executeQuery() )
        {
            while( rs.next() )
            {
                list.add( getFromRS( rs ).build() );
            }
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
        return list;
    }

    /**
     * A stored licence with its texts, null when there is none with this id.
     */
    public LicenseData getLicenseData( int id )
        throws BGException
    {
        try( PreparedStatement ps = con.prepareStatement( "SELECT * FROM license_data WHERE id=?" ) )
        {
            ps.setInt( 1, id );
            try( ResultSet rs = ps.executeQuery() )
            {
                if( rs.next() )
                {
                    // The two text columns are added on top of the shared columns, and the first
                    // matching row is used.
                    return getFromRS( rs ).setPlainData( rs.getString( "plain_data" ) ).setEncryptData( rs.getString( "encrypt_data" ) ).build();
                }
            }
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
        return null;
    }

    /**
     * Shared by both readers. It returns the builder unbuilt so that the read by id can add the
     * text columns before build.
     */
    private LicenseData.Builder getFromRS( ResultSet rs )
        throws SQLException
    {
        return LicenseData.builder()
            .setId( rs.getInt( "id" ) )
            .setActive( rs.getBoolean( "active" ) )
            .setCreateDate( TimeUtils.convertTimestampToDate( rs.getTimestamp( "create_date" ) ) )
            .setCount( rs.getInt( "count" ) )
            .setHash( rs.getString( "hash" ) )
            .setStorage( Storage.DATABASE );
    }

    /**
     * Stores a licence under its own id (the licence server's), replacing a stored one with that id.
     */
    public void update( LicenseData data )
        throws BGException
    {
        // REPLACE INTO, a MySQL form, removes the row with the same key and inserts the new one.
        // Every column is therefore overwritten, a null text included, rather than merged.
        try( PreparedStatement ps = con.prepareStatement( "REPLACE INTO license_data (id, active, create_date, count, hash, encrypt_data, plain_data) VALUES (?, ?, ?, ?, ?, ?, ?)" ) )
        {
            ps.setInt( 1, data.getId() );
            ps.setBoolean( 2, data.isActive() );
            ps.setTimestamp( 3, TimeUtils.convertDateToTimestamp( data.getCreateDate() ) );
            ps.setInt( 4, data.getCount() );
            ps.setString( 5, data.getHash() );
            ps.setString( 6, data.getEncryptData() );
            ps.setString( 7, data.getPlainData() );
            ps.executeUpdate();
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }

    /**
     * Marks this licence the active one and every other stored licence inactive.
     */
    public void activateLicenseData( int id )
        throws BGException
    {
        // The comparison id=? gives true for the matching row and false for the rest. With ids 3,
        // 5 and 7 and id 5 given, only 5 ends up active; an id that is not stored leaves every row
        // inactive.
        try( PreparedStatement ps = con.prepareStatement( "UPDATE license_data SET active=(id=?)" ) )
        {
            ps.setInt( 1, id );
            ps.executeUpdate();
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }

    /**
     * Deleting an id that is not stored changes nothing and throws nothing.
     */
    public void deleteLicenseData( int id )
        throws BGException
    {
        try( PreparedStatement ps = con.prepareStatement( "DELETE FROM license_data WHERE id=?" ) )
        {
            ps.setInt( 1, id );
            ps.executeUpdate();
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }

    /**
     * Closing does nothing, so try-with-resources on the DAO leaves the connection open for its
     * owner.
     */
    @Override
    public void close()
    {
    }
}
