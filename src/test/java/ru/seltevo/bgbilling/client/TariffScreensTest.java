package ru.seltevo.bgbilling.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.service.TariffOptionService;
import ru.seltevo.test.AdminClient;
import ru.seltevo.test.TestServer;

/**
 * T1-T3, T5-T8 from the client: the started server (TestServer) with a plan whose tree has a node of the call
 * module, an option, a NAS, a zone map and a data source, and the client (BGClient, driven by TariffScreensDriver in
 * its own JVM on an Xvfb display); the screens open from the menu, show what the server sent and store one edit.
 */
public class TariffScreensTest
{
    private static Element ok( Element answer )
    {
        assertTrue( !"error".equals( answer.getAttribute( "status" ) ), answer.getTextContent() );
        return answer;
    }

    private static String query( Statement st, String sql )
        throws Exception
    {
        try( ResultSet rs = st.executeQuery( sql ) )
        {
            return rs.next() ? rs.getString( 1 ) : null;
        }
    }

    @Test
    void tariffScreensFromTheMenu()
        throws Exception
    {
        String url = TestServer.url() + "/executer";
        int plan = AdminClient.port( TariffService.class ).tariffPlanUpdate( TariffPlan.builder().setTitle( "Экранный" ).setUsed( true ).build() );
        String tree = ((Element)ok( AdminClient.action( "tariff", "TariffPlanInfo", "tpid", String.valueOf( plan ) ) ).getElementsByTagName( "tariffPlan" ).item( 0 ))
            .getAttribute( "tree_id" );
        ok( AdminClient.action( "tariff", "CreateMtree", "mid", "1", "tree", tree, "parent_tree", "0" ) );
        String mtree = AdminClient.action( "tariff", "GetMtree", "tree_id", tree, "mid", "1" ).getAttribute( "id" );
        String root = ok( AdminClient.action( "tariff", "ModifTariffNode", "command", "create", "mtree_id", mtree, "parent", "0", "type", "root" ) ).getAttribute( "id" );
        String cost = ok( AdminClient.action( "tariff", "ModifTariffNode", "command", "create", "mtree_id", mtree, "parent", root, "type", "call_cost" ) ).getAttribute( "id" );
        ok( AdminClient.action( "tariff", "ModifTariffNode", "command", "update", "id", cost, "data", "cost&1" ) );
        TariffOption option = new TariffOption();
        option.setTitle( "Экранная опция" );
        option.setTariffIdSet( java.util.Set.of( plan ) );
        AdminClient.port( TariffOptionService.class ).tariffOptionUpdate( option );
        ok( AdminClient.action( "call", "UpdateNasInfo", "mid", "1", "id", "0", "title", "nas-экран", "secret", "s", "addr", "10.0.0.9", "date1", "01.01.2026",
            "comment", "", "config", "0", "vendor", "0" ) );
        ok( AdminClient.action( "tariff.voice", "GeographicCodeImport", "mid", "1", "data", "8\tЭкран\t0\t0", "prefix", "", "add", "1", "update", "1" ) );
        ok( AdminClient.action( "tariff.voice", "MapUpdate", "mid", "1", "id", "0", "title", "Экранная карта" ) );
        ok( AdminClient.action( "load", "UpdateSource", "mid", "2", "id", "0", "title", "Экранный источник", "type", "2", "path", "/var/screen", "login", "", "passwd", "",
            "date1", "01.01.2026" ) );

        int n = 160;
        while( new File( "/tmp/.X11-unix/X" + n ).exists() || new File( "/tmp/.X" + n + "-lock" ).exists() )
            n++;
        Process xvfb = new ProcessBuilder( "Xvfb", ":" + n, "-screen", "0", "1280x1024x24" ).redirectErrorStream( true )
            .redirectOutput( ProcessBuilder.Redirect.DISCARD ).start();
        try( Connection con = AdminClient.db(); Statement st = con.createStatement() )
        {
            st.executeUpdate( "INSERT INTO range_map_1 (title) VALUES ('Экранные диапазоны')" );
            while( !new File( "/tmp/.X11-unix/X" + n ).exists() )
            {
                assertTrue( xvfb.isAlive(), "Xvfb :" + n );
                Thread.sleep( 200 );
            }
            Path dir = Files.createTempDirectory( "tariff-client" );
            Files.createDirectories( dir.resolve( ".bgbilling" ) );
            Files.writeString( dir.resolve( ".bgbilling/config" ), "db.server.0.url=" + url + "\n" );
            ProcessBuilder builder = new ProcessBuilder( Paths.get( System.getProperty( "java.home" ), "bin", "java" ).toString(), "-Duser.home=" + dir,
                "-cp", System.getProperty( "java.class.path" ), TariffScreensDriver.class.getName() );
            builder.environment().put( "DISPLAY", ":" + n );
            Process client = builder.directory( dir.toFile() ).redirectErrorStream( true ).redirectOutput( dir.resolve( "client.out" ).toFile() ).start();
            if( !client.waitFor( 4, TimeUnit.MINUTES ) )
                client.destroyForcibly().waitFor();
            String out = Files.readString( dir.resolve( "client.out" ), StandardCharsets.UTF_8 );
            assertEquals( 0, client.exitValue(), out );
            assertTrue( out.contains( "PLANS: " ) && out.contains( "Экранный" ), out );
            assertTrue( out.contains( "TREE: JLabel,MainTariffTreeNode,CallCostTariffTreeNode" ), out );
            assertTrue( out.contains( "NODE EDITOR: CallCostTariffTreeNode 1" ), out );
            assertTrue( out.contains( "CODES: " ) && out.contains( ",Экран" ) || out.contains( "CODES: Экран" ), out );
            assertTrue( out.contains( "FREE LOGINS: 6" ), out );
            assertTrue( out.contains( "TAB Карты диапазонов: Экранные диапазоны" ), out );
            assertEquals( "Экранный 2", query( st, "SELECT title FROM tariff_plan WHERE id=" + plan ) );
            assertTrue( query( st, "SELECT data FROM mtree_node WHERE id=" + cost ).contains( "cost&2.5" ) );
            assertEquals( "Опция правка", query( st, "SELECT title FROM tariff_option WHERE title LIKE 'Опция%'" ) );
            assertEquals( "nas-правка", query( st, "SELECT identifier FROM nas_1 WHERE identifier LIKE 'nas-%'" ) );
            assertEquals( "Карта правка", query( st, "SELECT title FROM zone_map_1 WHERE title='Карта правка'" ) );
            assertEquals( "Источник правка", query( st, "SELECT title FROM source WHERE title='Источник правка'" ) );
        }
        finally
        {
            xvfb.destroyForcibly();
            // the module tables as the server's tests of these modules expect them
            try( Connection con = AdminClient.db(); Statement st = con.createStatement() )
            {
                st.executeUpdate( "DELETE FROM nas_1 WHERE identifier LIKE 'nas-%'" );
                st.executeUpdate( "DELETE FROM geographic_code_1 WHERE code='8'" );
                st.executeUpdate( "DELETE FROM dest_1 WHERE title='Экран'" );
                st.executeUpdate( "DELETE FROM zone_map_1 WHERE title IN ('Экранная карта', 'Карта правка')" );
                st.executeUpdate( "DELETE FROM range_map_1 WHERE title='Экранные диапазоны'" );
                st.executeUpdate( "DELETE FROM source WHERE title IN ('Экранный источник', 'Источник правка')" );
            }
        }
    }
}
