package seltevo.billing.server.tariff.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.seltevo.test.TestDatabase;

/**
 * T2: time types that the tariff tree's time filters use (TimeTypeList/Get/Update/Delete actions).
 */
public class TimeTypeMangerTest
{
    private Connection con;

    @BeforeEach
    public void setUp()
        throws Exception
    {
        con = TestDatabase.connection();
        try( Statement st = con.createStatement() )
        {
            st.executeUpdate( "DELETE FROM time_type" );
        }
    }

    @AfterEach
    public void tearDown()
        throws Exception
    {
        con.close();
    }

    @Test
    public void timeTypesAreAddedChangedListedAndDeleted()
        throws Exception
    {
        TimeTypeManger manager = new TimeTypeManger( con );
        TimeType night = new TimeType();
        night.setTitle( "Ночь" );
        night.setData( "0-7" );
        manager.updateType( night );
        TimeType day = new TimeType();
        day.setTitle( "День" );
        day.setData( "8-23" );
        manager.updateType( day );

        night.setData( "0-6" );
        manager.updateType( night );
        assertEquals( "0-6", manager.getType( night.getId() ).getData() );
        assertEquals( "День", manager.getTypeList().get( 0 ).getTitle() );

        manager.deleteType( night.getId() );
        assertNull( manager.getType( night.getId() ) );
        assertEquals( 1, manager.getTypeList().size() );
    }
}
