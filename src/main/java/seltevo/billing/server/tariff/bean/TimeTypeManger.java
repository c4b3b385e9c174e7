/*
 * Reads and writes the time_type table through the connection given at construction, one statement
 * per call. The lookups map each row through getFromRS, which reads columns by position, so every
 * SELECT must keep the order id, title, data. updateType chooses insert or update from the bean's
 * id and, on insert, writes the new id back into the same bean. SQL errors go to the caller.
 */
package seltevo.billing.server.tariff.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.server.util.ServerUtils;

/**
 * Типы времени в таблице time_type (id, title, data).
 */
public class TimeTypeManger
{
    private final Connection con;

    public TimeTypeManger( Connection con )
    {
        this.con = con;
    }

    public List<TimeType> getTypeList()
        throws SQLException
    {
        List<TimeType> result = new ArrayList<>();
        try( PreparedStatement ps = con.prepareStatement( "SELECT id, title, data FROM time_type ORDER BY title" );
             ResultSet rs = ps.executeQuery() )
        {
            while( rs.next() )
            {
                result.add( getFromRS( rs ) );
            }
        }
        return result;
    }

    /**
     * Тип по id или null.
     */
    public TimeType getType( int id )
        throws SQLException
    {
        try( PreparedStatement ps = con.prepareStatement( "SELECT id, title, data FROM time_type WHERE id=?" ) )
        {
            ps.setInt( 1, id );
            try( ResultSet rs = ps.executeQuery() )
            {
                return rs.next() ? getFromRS( rs ) : null;
            }
        }
    }

    /**
     * id меньше 1 - новый тип, ему присваивается id из базы.
     */
    public void updateType( TimeType type )
        throws SQLException
    {
        // For example, id 0 or -1 inserts and id 5 updates row 5; title and data fill the same
        // first two placeholders in both statements.
        boolean insert = type.getId() < 1;
        String query = insert ? "INSERT INTO time_type (title, data) VALUES (?, ?)" : "UPDATE time_type SET title=?, data=? WHERE id=?";
        // Generated keys are requested for both statements, but only the insert branch reads them
        // back.
        try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
        {
            ps.setString( 1, type.getTitle() );
            ps.setString( 2, type.getData() );
            if( !insert )
            {
                ps.setInt( 3, type.getId() );
            }
            ps.executeUpdate();
            if( insert )
            {
                // Set only after executeUpdate has succeeded, so a failed insert leaves the bean's
                // id below 1.
                type.setId( ServerUtils.lastInsertId( ps ) );
            }
        }
    }

    public void deleteType( int id )
        throws SQLException
    {
        try( PreparedStatement ps = con.prepareStatement( "DELETE FROM time_type WHERE id=?" ) )
        {
            ps.setInt( 1, id );
            ps.executeUpdate();
        }
    }

    private TimeType getFromRS( ResultSet rs )
        throws SQLException
    {
        TimeType type = new TimeType();
        type.setId( rs.getInt( 1 ) );
        type.setTitle( rs.getString( 2 ) );
        type.setData( rs.getString( 3 ) );
        return type;
    }
}
