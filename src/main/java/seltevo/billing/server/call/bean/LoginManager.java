/*
 * Reads, lists and deletes the call module's logins for one module id. Each query builds its table
 * names by appending mid to a fixed prefix, so one manager works on only one module's tables. The
 * connection comes from the caller, is used for every statement and is never closed here.
 */
package seltevo.billing.server.call.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.w3c.dom.Element;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.XMLUtils;

/**
 * Логины модуля "call" в таблице user_login_&lt;mid&gt;, их псевдонимы (user_alias_&lt;mid&gt;)
 * и ограничения (user_login_limit_&lt;mid&gt;, user_login_condition_&lt;mid&gt;).
 */
public class LoginManager
{
    private final Connection con;
    /**
     * This suffix picks the table set; for mid 3 the queries run against user_login_3,
     * user_alias_3 and the related tables.
     */
    private final int mid;

    public LoginManager( Connection con, int mid )
    {
        this.con = con;
        this.mid = mid;
    }

    /**
     * Логин по id или null.
     */
    public Login getLoginById( int id )
        throws SQLException
    {
        try( PreparedStatement ps = con.prepareStatement( "SELECT * FROM user_login_" + mid + " WHERE id=?" ) )
        {
            ps.setInt( 1, id );
            try( ResultSet rs = ps.executeQuery() )
            {
                // An id with no row gives null rather than an exception, so callers must check the
                // result.
                if( !rs.next() )
                {
                    return null;
                }
                Login login = new Login();
                login.setId( rs.getInt( "id" ) );
                login.setContractId( rs.getInt( "cid" ) );
                login.setLogin( rs.getString( "login" ) );
                login.setPswd( rs.getString( "pswd" ) );
                login.setDate1( TimeUtils.convertDateToLocalDate( rs.getDate( "date1" ) ) );
                login.setDate2( TimeUtils.convertDateToLocalDate( rs.getDate( "date2" ) ) );
                login.setMaxSession( rs.getInt( "session" ) );
                // Status 0 becomes true; any other stored value, for example 1, becomes false.
                login.setStatus( rs.getInt( "status" ) == 0 );
                return login;
            }
        }
    }

    /**
     * Удаляет логин вместе с его псевдонимами и ограничениями.
     */
    public void deleteLogin( int id )
        throws SQLException
    {
        // The order matters. Conditions are found through the limit ids by a subquery, so deleting
        // the limits first would leave their conditions unreachable. The login row itself goes
        // last.
        String[] queries = {
            "DELETE FROM user_login_condition_" + mid + " WHERE llid IN (SELECT id FROM user_login_limit_" + mid + " WHERE lid=?)",
            "DELETE FROM user_login_limit_" + mid + " WHERE lid=?",
            "DELETE FROM user_alias_" + mid + " WHERE login_id=?",
            "DELETE FROM user_login_" + mid + " WHERE id=?" };
        for( String query : queries )
        {
            // Each delete runs as its own statement with no transaction handling here, so if a
            // later one fails, the earlier deletes remain done as far as this method is concerned.
            try( PreparedStatement ps = con.prepareStatement( query ) )
            {
                ps.setInt( 1, id );
                ps.executeUpdate();
            }
        }
    }

    /**
     * Добавляет в element по элементу item (id, title - логин) на каждый логин договора cid,
     * действующий в периоде dateFrom-dateTo (null - без ограничения с этой стороны).
     */
    public void loginsList( Element element, int cid, Date dateFrom, Date dateTo )
        throws SQLException
    {
        // Each bound is bound twice, once for the IS NULL test and once for the comparison. A
        // login is dropped only when its date2 is before dateFrom or its date1 is after dateTo; a
        // null column on either side keeps it.
        String query = "SELECT id, login FROM user_login_" + mid + " WHERE cid=?"
                       + " AND (? IS NULL OR date2 IS NULL OR date2>=?) AND (? IS NULL OR date1 IS NULL OR date1<=?) ORDER BY login";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            java.sql.Date from = TimeUtils.convertDateToSqlDate( dateFrom );
            java.sql.Date to = TimeUtils.convertDateToSqlDate( dateTo );
            ps.setInt( 1, cid );
            ps.setDate( 2, from );
            ps.setDate( 3, from );
            ps.setDate( 4, to );
            ps.setDate( 5, to );
            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    // One item is added per matching row, in login order; with no match the
                    // element stays unchanged.
                    Element item = XMLUtils.createElement( element, "item" );
                    item.setAttribute( "id", rs.getString( 1 ) );
                    item.setAttribute( "title", rs.getString( 2 ) );
                }
            }
        }
    }
}
