package seltevo.billing.server.load.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.seltevo.test.TestDatabase;

/**
 * T8: data sources of the "load" module (module 2) as its actions store and list them.
 */
public class SourceManagerTest
{
    private Connection con;

    @BeforeEach
    public void setUp()
        throws Exception
    {
        con = TestDatabase.connection();
        try( Statement st = con.createStatement() )
        {
            st.executeUpdate( "DELETE FROM source" );
        }
    }

    @AfterEach
    public void tearDown()
        throws Exception
    {
        con.close();
    }

    private static Source source( String title, int type, GregorianCalendar date1, GregorianCalendar date2 )
    {
        Source source = new Source();
        source.setMid( 2 );
        source.setTitle( title );
        source.setType( type );
        source.setHostOrDir( "/var/flow" );
        source.setUser( "u" );
        source.setPswd( "p" );
        source.setConfig( "datalog.chunk.size=1024" );
        source.setDate1( date1 );
        source.setDate2( date2 );
        return source;
    }

    @Test
    public void sourceIsStoredAndListedForItsPeriod()
        throws Exception
    {
        SourceManager manager = new SourceManager( con );
        Source flow = source( "Коллектор", 2, new GregorianCalendar( 2026, 0, 1 ), null );
        manager.updateSource( flow );
        manager.updateSource( source( "Старый", 1, new GregorianCalendar( 2024, 0, 1 ), new GregorianCalendar( 2024, 11, 31 ) ) );

        Source read = manager.getSource( flow.getId() );
        assertEquals( "Коллектор", read.getTitle() );
        assertEquals( "/var/flow", read.getHostOrDir() );
        assertEquals( "dir", Source.typeToName( read.getType() ) );
        assertEquals( new GregorianCalendar( 2026, 0, 1 ).getTime(), read.getDate1().getTime() );

        assertEquals( 2, manager.getSourceList( 2 ).size() );
        List<Source> current = manager.getSourceList( 2, new GregorianCalendar( 2026, 4, 1 ) );
        assertEquals( 1, current.size() );
        assertEquals( "Коллектор", current.get( 0 ).getTitle() );
        assertEquals( "netflow", Source.typeToName( 99 ), "an unknown type is read as netflow" );
    }
}
