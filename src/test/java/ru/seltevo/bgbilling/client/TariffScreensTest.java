/*
 * Builds fixtures on the server through AdminClient ports, XML actions and direct SQL, then starts
 * an Xvfb display that the client JVMs draw on. Each test starts TariffScreensDriver in a fresh
 * JVM with a step name, waits for it to exit with 0, and checks its printed lines and the database
 * rows its edits left. The static fields hold the state start fills in and the tests and stop
 * read, so start must run before any client call. After all tests, stop shuts down Xvfb and
 * deletes the module rows added by the fixtures and the edits.
 */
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
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.module.common.bean.Service;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;
import ru.seltevo.bgbilling.kernel.tariff.option.common.service.TariffOptionService;
import ru.seltevo.test.AdminClient;
import ru.seltevo.test.TestServer;

/**
 * The tariff and module screens from the client: the started server (TestServer) with a plan whose tree has a node of
 * the call module, a tariff group, an option, a NAS, a geographic code, a zone map, a range map and a data source, and
 * the client (BGClient, driven by TariffScreensDriver in its own JVM on an Xvfb display); each screen opens from the
 * menu, shows what the server sent and stores one edit.
 */
public class TariffScreensTest
{
    /**
     * Destroyed in stop; stays null if start failed before launching it, which is why stop checks
     * it.
     */
    private static Process xvfb;
    /**
     * The first free X display number at or above 160; every client gets it as DISPLAY.
     */
    private static int display;
    private static int plan;
    /**
     * Id of the call_cost node as a string, spliced into the SQL of plans() to find the node and
     * its module tree.
     */
    private static String cost;

    /**
     * Passes an answer whose status attribute is anything but "error" (absent included), fails
     * with the answer's text otherwise, and returns the same element so a call can read attributes
     * from it.
     */
    private static Element ok( Element answer )
    {
        assertTrue( !"error".equals( answer.getAttribute( "status" ) ), answer.getTextContent() );
        return answer;
    }

    private static String query( String sql )
        throws Exception
    {
        try( Connection con = AdminClient.db(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery( sql ) )
        {
            // Only the first row's first column is read, and null stands for no rows, so each
            // query here must match at most one row to be meaningful.
            return rs.next() ? rs.getString( 1 ) : null;
        }
    }

    @BeforeAll
    static void start()
        throws Exception
    {
        plan = AdminClient.port( TariffService.class ).tariffPlanUpdate( TariffPlan.builder().setTitle( "Экранный" ).setUsed( true ).build() );
        // The plan's tree id is read from the first tariffPlan element of the info answer; the
        // module tree below hangs off it.
        String tree = ((Element)ok( AdminClient.action( "tariff", "TariffPlanInfo", "tpid", String.valueOf( plan ) ) ).getElementsByTagName( "tariffPlan" ).item( 0 ))
            .getAttribute( "tree_id" );
        // Creates the tree of module 1 under this plan's tree, then reads its id back with
        // GetMtree.
        ok( AdminClient.action( "tariff", "CreateMtree", "mid", "1", "tree", tree, "parent_tree", "0" ) );
        String mtree = AdminClient.action( "tariff", "GetMtree", "tree_id", tree, "mid", "1" ).getAttribute( "id" );
        // A root node, then a call_cost child under it; the child's id is kept because plans()
        // locates the module tree through it.
        String root = ok( AdminClient.action( "tariff", "ModifTariffNode", "command", "create", "mtree_id", mtree, "parent", "0", "type", "root" ) ).getAttribute( "id" );
        cost = ok( AdminClient.action( "tariff", "ModifTariffNode", "command", "create", "mtree_id", mtree, "parent", root, "type", "call_cost" ) ).getAttribute( "id" );
        // Starts the node data at cost&1, so plans() can see the client's edit turn it into
        // cost&2.5.
        ok( AdminClient.action( "tariff", "ModifTariffNode", "command", "update", "id", cost, "data", "cost&1" ) );
        TariffGroup group = new TariffGroup();
        group.setId( -1 );
        group.setTitle( "Экранная группа" );
        AdminClient.port( TariffService.class ).tariffGroupUpdate( group );
        TariffOption option = new TariffOption();
        option.setTitle( "Экранная опция" );
        // Binds the option to the screen plan so the option editor lists it.
        option.setTariffIdSet( Set.of( plan ) );
        TariffOptionActivateMode mode = new TariffOptionActivateMode();
        mode.setTitle( "Экранный режим" );
        // The single activation mode lets options() check that renaming the option keeps the mode.
        option.setActivateModeList( java.util.List.of( mode ) );
        AdminClient.port( TariffOptionService.class ).tariffOptionUpdate( option );
        // The identifier begins with "nas-", matching the LIKE pattern that callModule checks and
        // stop deletes.
        ok( AdminClient.action( "call", "UpdateNasInfo", "mid", "1", "id", "0", "title", "nas-экран", "secret", "s", "addr", "10.0.0.9", "date1", "01.01.2026",
            "comment", "", "config", "0", "vendor", "0" ) );
        // One tab-separated row with code 8 and direction Экран; stop removes both the code row
        // and the dest row.
        ok( AdminClient.action( "tariff.voice", "GeographicCodeImport", "mid", "1", "data", "8\tЭкран\t0\t0", "prefix", "", "add", "1", "update", "1" ) );
        ok( AdminClient.action( "tariff.voice", "MapUpdate", "mid", "1", "id", "0", "title", "Экранная карта" ) );
        ok( AdminClient.action( "load", "UpdateSource", "mid", "2", "id", "0", "title", "Экранный источник", "type", "2", "path", "/var/screen", "login", "", "passwd", "",
            "date1", "01.01.2026" ) );
        try( Connection con = AdminClient.db(); Statement st = con.createStatement() )
        {
            // Added with plain SQL; callModule expects this title on the range maps tab.
            st.executeUpdate( "INSERT INTO range_map_1 (title) VALUES ('Экранные диапазоны')" );
        }

        display = 160;
        // Skips any display that already has a socket or a lock file, e.g. 160 taken moves on to
        // 161.
        while( new File( "/tmp/.X11-unix/X" + display ).exists() || new File( "/tmp/.X" + display + "-lock" ).exists() )
            display++;
        xvfb = new ProcessBuilder( "Xvfb", ":" + display, "-screen", "0", "1280x1024x24" ).redirectErrorStream( true )
            .redirectOutput( ProcessBuilder.Redirect.DISCARD ).start();
        // Polls every 200 ms until Xvfb has created its socket, failing at once if the process has
        // died.
        while( !new File( "/tmp/.X11-unix/X" + display ).exists() )
        {
            assertTrue( xvfb.isAlive(), "Xvfb :" + display );
            Thread.sleep( 200 );
        }
    }

    @AfterAll
    static void stop()
        throws Exception
    {
        if( xvfb != null )
            xvfb.destroy();
        // the module tables as the server's tests of these modules expect them
        try( Connection con = AdminClient.db(); Statement st = con.createStatement() )
        {
            st.executeUpdate( "DELETE FROM nas_1 WHERE identifier LIKE 'nas-%'" );
            st.executeUpdate( "DELETE FROM geographic_code_1 WHERE code='8'" );
            st.executeUpdate( "DELETE FROM dest_1 WHERE title='Экран'" );
            st.executeUpdate( "DELETE FROM zone_map_1 WHERE title IN ('Экранная карта', 'Карта правка')" );
            st.executeUpdate( "DELETE FROM range_map_1 WHERE title='Экранные диапазоны'" );
            st.executeUpdate( "DELETE FROM source WHERE title IN ('Экранный источник', 'Источник правка')" );
            // Drops the contract rows refusedDelete attached to the Занятый plan.
            st.executeUpdate( "DELETE FROM contract_tariff WHERE tpid IN (SELECT id FROM tariff_plan WHERE title='Занятый')" );
        }
    }

    /** The output of the client driven through the steps; it exits 0. */
    private static String client( String... steps )
        throws Exception
    {
        // A fresh home for each client, whose config points it at the test server's executer URL.
        Path dir = Files.createTempDirectory( "tariff-client" );
        Files.createDirectories( dir.resolve( ".bgbilling" ) );
        Files.writeString( dir.resolve( ".bgbilling/config" ), "db.server.0.url=" + TestServer.url() + "/executer\n" );
        // Same java binary and class path as this JVM; user.home set to the temp dir so the client
        // reads that config.
        ProcessBuilder builder = new ProcessBuilder( Paths.get( System.getProperty( "java.home" ), "bin", "java" ).toString(), "-Duser.home=" + dir,
            "-cp", System.getProperty( "java.class.path" ), TariffScreensDriver.class.getName() );
        // Each step becomes an argument of the driver's main.
        builder.command().addAll( java.util.List.of( steps ) );
        builder.environment().put( "DISPLAY", ":" + display );
        // Standard output and error go together into client.out, which is returned and shown on
        // any failed assertion.
        Process client = builder.directory( dir.toFile() ).redirectErrorStream( true ).redirectOutput( dir.resolve( "client.out" ).toFile() ).start();
        // After three minutes the client is killed and reaped, so exitValue below cannot throw; a
        // killed client's exit code is not 0 and the assertion fails with its output.
        if( !client.waitFor( 3, TimeUnit.MINUTES ) )
            client.destroyForcibly().waitFor();
        String out = Files.readString( dir.resolve( "client.out" ), StandardCharsets.UTF_8 );
        assertEquals( 0, client.exitValue(), out );
        return out;
    }

    /** The plan in the list, opened with the call module's tree; a malformed branch file refused; its node edited in place and its title saved. */
    @Test
    void plans()
        throws Exception
    {
        String out = client( "plans" );
        assertTrue( out.contains( "PLANS: " ) && out.contains( "Экранный" ), out );
        assertTrue( out.contains( "TREE: JLabel,MainTariffTreeNode,CallCostTariffTreeNode" ), out );
        assertTrue( out.contains( "ADD: " ) && out.contains( "Папка" ) && out.contains( "Стоимость звонка" ), out );
        assertTrue( out.contains( "BAD LOAD: Ошибка" ), out );
        // Exactly one folder node in the cost node's module tree, the one the client added.
        assertEquals( "1", query( "SELECT COUNT(*) FROM mtree_node WHERE type='folder' AND mtree_id=(SELECT mtree_id FROM mtree_node WHERE id=" + cost + ")" ) );
        assertTrue( out.contains( "NODE EDITOR: CallCostTariffTreeNode 1" ), out );
        // The client saves the title with " 2" appended.
        assertEquals( "Экранный 2", query( "SELECT title FROM tariff_plan WHERE id=" + plan ) );
        assertTrue( query( "SELECT data FROM mtree_node WHERE id=" + cost ).contains( "cost&2.5" ) );
    }

    /** Deleting a plan that a contract uses is refused, and the plan keeps its labels. */
    @Test
    void refusedDelete()
        throws Exception
    {
        // A separate plan, so the screen plan stays free to edit and delete attempts target only
        // this one.
        int used = AdminClient.port( TariffService.class ).tariffPlanUpdate( TariffPlan.builder().setTitle( "Занятый" ).setUsed( true ).build() );
        try( Connection con = AdminClient.db(); Statement st = con.createStatement() )
        {
            // Contract 2 on the new plan is what makes the server refuse the delete.
            st.executeUpdate( "INSERT INTO contract_tariff (cid, tpid, date1) VALUES (2, " + used + ", '2026-01-01')" );
            st.executeUpdate( "INSERT INTO tariff_label (title) VALUES ('Экранная метка')" );
            // Links the plan to the label just inserted, taken as the highest label id.
            st.executeUpdate( "INSERT INTO tariff_label_link (tariff_id, label_id) SELECT " + used + ", MAX(id) FROM tariff_label" );
        }
        String out = client( "refusedDelete" );
        assertTrue( out.contains( "DELETE REFUSED: " ) && out.contains( "Тарифный план не может быть удален" ), out );
        // The single label link survives the refused delete.
        assertEquals( "1", query( "SELECT COUNT(*) FROM tariff_label_link WHERE tariff_id=" + used ) );
    }

    /** The group in the group editor (its domains from the domain directory), renamed. */
    @Test
    void groups()
        throws Exception
    {
        client( "groups" );
        // Only one title starting with Группа is expected, renamed from the group the fixture
        // created.
        assertEquals( "Группа правка", query( "SELECT title FROM tariff_group WHERE title LIKE 'Группа%'" ) );
    }

    /** The option in the option editor, renamed; its activation mode stays. */
    @Test
    void options()
        throws Exception
    {
        client( "options" );
        assertEquals( "Опция правка", query( "SELECT title FROM tariff_option WHERE title LIKE 'Опция%'" ) );
        // Joins the mode to its option by option_id, to show the mode is still tied to the renamed
        // option.
        assertEquals( "Экранный режим", query( "SELECT m.title FROM tariff_option_activate_mode m JOIN tariff_option o ON o.id=m.option_id WHERE o.title='Опция правка'" ) );
    }

    /** The tabs of the call module: NAS (edited), free logins, codes, zone maps (edited), range maps. */
    @Test
    void callModule()
        throws Exception
    {
        String out = client( "callModule" );
        assertTrue( out.contains( "FREE LOGINS: 6" ), out );
        // The CODES line must end in Экран, either as its only entry or after a comma.
        assertTrue( out.matches( "(?s).*CODES: ([^\n]*,)?Экран\n.*" ), out );
        // The range maps tab line must end with the title inserted in start.
        assertTrue( out.matches( "(?s).*TAB Карты диапазонов: [^\n]*Экранные диапазоны\n.*" ), out );
        assertEquals( "nas-правка", query( "SELECT identifier FROM nas_1 WHERE identifier LIKE 'nas-%'" ) );
        assertEquals( "Карта правка", query( "SELECT title FROM zone_map_1 WHERE title='Карта правка'" ) );
    }

    /** The source of the load module, renamed. */
    @Test
    void loadModule()
        throws Exception
    {
        client( "loadModule" );
        assertEquals( "Источник правка", query( "SELECT title FROM source WHERE title='Источник правка'" ) );
    }

    /** The modules and a service of the call module in the modules and services editor; a service added there. */
    @Test
    void modules()
        throws Exception
    {
        // A service made on the server for module 1 before the client runs, so the services list
        // has an entry to show.
        AdminClient.port( ModuleService.class ).serviceUpdate( Service.builder().setModuleId( 1 ).setTitle( "Услуга сервера" ).build() );
        String out = client( "modules" );
        assertTrue( out.contains( "MODULES: " ) && out.contains( "Dial-Up" ) && out.contains( "Загрузка данных" ), out );
        assertTrue( out.matches( "(?s).*SERVICES: [^\n]*Услуга сервера.*" ), out );
        assertTrue( out.contains( "SELECTED: Экранная услуга" ), out );
        // The service added in the client is stored under module 1.
        assertEquals( "1", query( "SELECT mid FROM service WHERE title='Экранная услуга'" ) );
    }
}
