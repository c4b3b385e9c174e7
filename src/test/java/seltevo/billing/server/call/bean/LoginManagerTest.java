package seltevo.billing.server.call.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import ru.seltevo.common.XMLUtils;
import ru.seltevo.test.TestDatabase;

/**
 * T7: logins of the "call" module (module 1) as its actions read and delete them.
 */
public class LoginManagerTest
{
    private Connection con;

    @BeforeEach
    public void setUp()
        throws Exception
    {
        con = TestDatabase.connection();
        try( Statement st = con.createStatement() )
        {
            for( String table : new String[] { "user_login_1", "user_alias_1", "user_login_limit_1", "user_login_condition_1" } )
            {
                st.executeUpdate( "DELETE FROM " + table );
            }
            st.executeUpdate( "INSERT INTO user_login_1 (id, cid, login, pswd, date1, date2, session, status) VALUES"
                              + " (1, 7, 'ivanov', 'secret', '2026-01-01', NULL, 2, 0), (2, 7, 'old', 'x', '2025-01-01', '2025-06-30', 0, 1),"
                              + " (3, 8, 'petrov', 'y', NULL, NULL, 0, 0)" );
            st.executeUpdate( "INSERT INTO user_alias_1 VALUES (1, 'ivan')" );
            st.executeUpdate( "INSERT INTO user_login_limit_1 (id, lid, type_con) VALUES (11, 1, 2)" );
            st.executeUpdate( "INSERT INTO user_login_condition_1 (llid, hh) VALUES (11, 255)" );
        }
    }

    @AfterEach
    public void tearDown()
        throws Exception
    {
        con.close();
    }

    private static int count( Statement st, String query )
        throws Exception
    {
        try( ResultSet rs = st.executeQuery( query ) )
        {
            rs.next();
            return rs.getInt( 1 );
        }
    }

    @Test
    public void loginIsReadListedForAPeriodAndDeletedWithItsLimits()
        throws Exception
    {
        LoginManager manager = new LoginManager( con, 1 );
        Login login = manager.getLoginById( 1 );
        assertEquals( 7, login.getContractId() );
        assertEquals( "secret", login.getPswd() );
        assertEquals( LocalDate.of( 2026, 1, 1 ), login.getDate1() );
        assertEquals( 2, login.getMaxSession() );
        assertTrue( login.getStatus(), "status 0 lets the login in" );
        assertFalse( manager.getLoginById( 2 ).getStatus() );

        Element logins = XMLUtils.newDocument().createElement( "logins" );
        manager.loginsList( logins, 7, new GregorianCalendar( 2026, 0, 1 ).getTime(), null );
        assertEquals( 1, logins.getElementsByTagName( "item" ).getLength(), "the login closed in 2025 is left out" );
        assertEquals( "ivanov", ((Element)logins.getElementsByTagName( "item" ).item( 0 )).getAttribute( "title" ) );
        manager.loginsList( logins, 7, null, null );
        assertEquals( 3, logins.getElementsByTagName( "item" ).getLength() );

        manager.deleteLogin( 1 );
        assertNull( manager.getLoginById( 1 ) );
        try( Statement st = con.createStatement() )
        {
            assertEquals( 0, count( st, "SELECT COUNT(*) FROM user_alias_1" ) );
            assertEquals( 0, count( st, "SELECT COUNT(*) FROM user_login_limit_1" ) );
            assertEquals( 0, count( st, "SELECT COUNT(*) FROM user_login_condition_1" ) );
            assertEquals( 2, count( st, "SELECT COUNT(*) FROM user_login_1" ) );
        }
    }
}
