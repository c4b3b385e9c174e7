/*
 * Provides user names as a Directory of UserInfo backed by the user table, plus two built-in
 * entries that exist only in code, with ids 0 and -1. get(int) answers those two without a query
 * and looks up any other id in the table. list puts both built-in entries first and then appends
 * every table row. The other Directory operations do nothing or return fixed values.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;

public class UserInfoDao
    implements Directory<UserInfo>
{
    private final Connection con;

    public UserInfoDao( Connection con )
    {
        this.con = con;
    }

    @Override
    public UserInfo get( int id )
        throws BGException
    {
        // Ids 0 and -1 are answered before any query, so a table row with either id is never
        // returned here.
        if (id == 0) {
            return new UserInfo(0, "Сервер");
        } else if (id == -1) {
            return new UserInfo(-1, "Пользователь");
        }
        String query = "SELECT id, name FROM user WHERE id=?";
        try (PreparedStatement ps = con.prepareStatement( query ))
        {
            ps.setInt( 1, id );
            try (ResultSet rs = ps.executeQuery())
            {
                if( rs.next() )
                {
                    return getFromRSImpl( rs );
                }
            }
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }
        // An id with no matching row gives null, not an exception.
        return null;
    }

    @Override
    public UserInfo get( String title )
        throws BGException
    {
        return null;
    }

    @Override
    public List<UserInfo> list()
        throws BGException
    {
        List<UserInfo> list = new ArrayList<>();
        list.add(new UserInfo( 0, "Сервер" ) );
        list.add( new UserInfo( -1, "Пользователь") );
        String query = "SELECT id,name FROM user";
        try (PreparedStatement ps = con.prepareStatement( query );
             ResultSet rs = ps.executeQuery())
        {
            while( rs.next() )
            {
                list.add( getFromRSImpl( rs ) );
            }
        }
        catch( SQLException ex )
        {
            // Unlike get, a failed query is only logged, so callers still receive the two built-in
            // entries and any rows read before the failure.
            LogManager.getLogger().error( ex );
        }
        return list;
    }

    @Override
    public void update( UserInfo k )
        throws BGException
    {
    }

    @Override
    public int delete( int id )
        throws BGException
    {
        return 0;
    }

    /**
     * Row mapper shared by get and list; it expects id and name columns.
     */
    UserInfo getFromRSImpl( ResultSet rs )
        throws SQLException
    {
        UserInfo result = new UserInfo();
        result.setId( rs.getInt( "id" ));
        result.setName( rs.getString( "name") );
        return result;
    }
}
