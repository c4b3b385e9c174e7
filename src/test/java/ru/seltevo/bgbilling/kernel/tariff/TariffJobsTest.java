/*
 * Exercises tariff plans, their trees, options, call costs, module services and the "call" and
 * "load" modules on the started test server, as the client does. connect runs once before the
 * tests and makes the test server the active one, so TransferManager requests and ClientContext
 * ports both go there as admin. action builds an old request from name/value pairs, ok fails on an
 * "error" status, and first and rows read attributes from the XML answer. plan, callTree and node
 * build a plan and its call-module subtree in steps, each step using ids returned by the one
 * before. All tests work on contract 1 and share its database, so some of them delete rows by SQL
 * that other tests leave behind.
 */
package ru.seltevo.bgbilling.kernel.tariff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import seltevo.billing.module.admin.DBInfo;
import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.common.DBInfoManager;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.base.phone.client.OperatorDirectory;
import ru.seltevo.bgbilling.kernel.base.phone.tariff.server.AbstractPhoneServiceCost;
import ru.seltevo.bgbilling.kernel.base.phone.tariff.server.AbstractPhoneTariffRequest;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMap;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMapItem;
import ru.seltevo.bgbilling.kernel.base.phone.common.service.RangeMapService;
import ru.seltevo.bgbilling.kernel.config.common.bean.ConfigData;
import ru.seltevo.bgbilling.kernel.config.common.service.ConfigService;
import ru.seltevo.bgbilling.kernel.module.common.bean.Service;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOptionData;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;
import ru.seltevo.bgbilling.kernel.tariff.option.common.service.TariffOptionService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractTariffService;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffLabelItem;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffLabelService;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.bgbilling.kernel.tariff.client.directory.ModuleNasDirectory;
import ru.seltevo.bgbilling.kernel.tariff.client.directory.TimeRangeDirectory;
import ru.seltevo.bgbilling.kernel.tariff.client.directory.TimeTypeDirectory;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffContext;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffModuleTreeSet;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffModuleTreeSetDao;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.test.TestDatabase;
import ru.seltevo.test.TestServer;

/**
 * Tariff plans, trees, options, costs, module services and the "call" and "load" modules through the started server,
 * called as the client calls it: web services through ClientContext ports, old actions through TransferManager (the
 * client's request to the Executer) with the test server as the active one.
 */
public class TariffJobsTest
{
    /**
     * Set once in connect; every web-service port in the tests is taken from it.
     */
    private static ClientContext kernel;

    @BeforeAll
    public static void connect()
        throws Exception
    {
        // The client setup is loaded before the DB info is built, and the DB info is made active
        // before the kernel context is taken, so the context is obtained while the test server is
        // the active one.
        ClientSetup.initSetup( ClientSetup.class.getResource( "/client.properties" ) );
        DBInfo server = new DBInfo();
        server.setDbServerKey( "test" );
        // The Executer URL of the test server with the administrator's login and password.
        server.setDbServerURL( TestServer.url() + "/executer" );
        server.setDbServerLogin( "admin" );
        server.setDbServerPassword( "admin" );
        DBInfoManager.getManager().setActiveDBInfo( server );
        kernel = ClientContext.getKernelContext();
    }

    /** An old action as the client sends it; attrs are name, value pairs. */
    private static Element action( String module, int mid, String action, Object... attrs )
    {
        // Describes one old action; the module id is set only when given.
        Request request = new Request();
        request.setModule( module );
        request.setAction( action );
        // A mid of 0 or less leaves the module id unset, as for the kernel "tariff" actions called
        // with 0.
        if( mid > 0 )
        {
            request.setModuleId( mid );
        }
        // attrs are read in pairs: a String name, then a value turned to text by String.valueOf,
        // so ("tpid", 5) sets tpid="5". An odd count throws ArrayIndexOutOfBoundsException when
        // the last name is reached.
        for( int i = 0; i < attrs.length; i += 2 )
        {
            request.setAttribute( (String)attrs[i], String.valueOf( attrs[i + 1] ) );
        }
        Document doc = TransferManager.getDocument( request );
        // A missing document fails the test with the action's name.
        assertTrue( doc != null, action + " answered nothing" );
        return doc.getDocumentElement();
    }

    private static Element ok( Element answer )
    {
        // The answer's text content is used as the failure message, so the server's error text
        // shows in the report.
        assertNotEquals( "error", answer.getAttribute( "status" ), answer.getTextContent() );
        return answer;
    }

    private static Element first( Element parent, String tag )
    {
        // Takes the first element with that tag anywhere under parent; with no match, item(0) is
        // null and null is returned.
        return (Element)parent.getElementsByTagName( tag ).item( 0 );
    }

    private static List<String> titles( List<? extends IdTitle> list )
    {
        return list.stream().map( IdTitle::getTitle ).collect( Collectors.toList() );
    }

    /** SQL on the test server's database, for rows that no screen of this program writes. */
    private static Connection database()
        throws Exception
    {
        // Connects as root with an empty password to the same database the test server uses.
        return DriverManager.getConnection( "jdbc:mariadb://" + TestDatabase.HOST + "/" + TestServer.DB, "root", "" );
    }

    private static List<String> rows( Element answer, String tag, String attribute )
    {
        List<String> result = new ArrayList<>();
        // Collects the attribute of every element with the tag anywhere under answer, in document
        // order. An element without the attribute adds "" because DOM getAttribute returns an
        // empty string.
        for( int i = 0; i < answer.getElementsByTagName( tag ).getLength(); i++ )
        {
            result.add( ((Element)answer.getElementsByTagName( tag ).item( i )).getAttribute( attribute ) );
        }
        return result;
    }

    private static void contractTariff( int planId )
        throws Exception
    {
        // Puts the plan on contract 1; later tests delete or add to these rows.
        kernel.getPort( ContractTariffService.class ).contractTariffUpdate( ContractTariff.builder().setContractId( 1 ).setTariffPlanId( planId ).build() );
    }

    private static int plan( String title )
        throws Exception
    {
        // Creates a plan with the title, marked used, and returns the id the service gives it.
        return kernel.getPort( TariffService.class ).tariffPlanUpdate( TariffPlan.builder().setTitle( title ).setUsed( true ).build() );
    }

    /** The call module's subtree of a plan with its root, as the tree editor creates it. */
    private static int[] callTree( int planId )
    {
        // The plan's tree id is the tree_id attribute of the tariffPlan element in the
        // TariffPlanInfo answer.
        int treeId = Integer.parseInt( first( ok( action( "tariff", 0, "TariffPlanInfo", "tpid", planId ) ), "tariffPlan" ).getAttribute( "tree_id" ) );
        // Creates the subtree for module 1 with parent_tree 0; a second call for the same tree
        // fails, as treeNodesAreMovedAndDeletedAndTimeTypesKept checks.
        ok( action( "tariff", 1, "CreateMtree", "tree", treeId, "parent_tree", 0 ) );
        // The subtree id is the id attribute of the GetMtree answer's root element; this answer is
        // not passed through ok.
        int mtree = Integer.parseInt( action( "tariff", 0, "GetMtree", "tree_id", treeId, "mid", 1 ).getAttribute( "id" ) );
        // The root node has parent 0 and no data.
        int root = node( mtree, 0, "root", null );
        // Tests index the result as 0 for the plan's tree, 1 for the module subtree and 2 for the
        // root node.
        return new int[] { treeId, mtree, root };
    }

    private static int node( int mtree, int parent, String type, String data )
    {
        // A node is made in two requests: create returns its id, and then update sets its data
        // only when data is not null.
        int id = Integer.parseInt( ok( action( "tariff", 0, "ModifTariffNode", "command", "create", "mtree_id", mtree, "parent", parent, "type", type ) ).getAttribute( "id" ) );
        if( data != null )
        {
            ok( action( "tariff", 0, "ModifTariffNode", "command", "update", "id", id, "data", data ) );
        }
        return id;
    }

    @Test
    public void plansAreAddedCopiedWithTheirTreeLabelledAndKeptWhileAContractUsesThem()
        throws Exception
    {
        TariffService tariffs = kernel.getPort( TariffService.class );
        int base = plan( "Базовый" );
        int night = plan( "Ночной" );
        int[] tree = callTree( base );
        // One call_cost node with data "cost&1" under the root of base's subtree.
        node( tree[1], tree[2], "call_cost", "cost&1" );

        // The copy's id is the id attribute of the tariffPlan element in the CopyTariffPlan
        // answer.
        int copy = Integer.parseInt( first( ok( action( "tariff", 0, "CopyTariffPlan", "tpid", base ) ), "tariffPlan" ).getAttribute( "id" ) );
        assertEquals( "Базовый (копия)", tariffs.tariffPlanGet( copy ).getTitle() );
        int copyTree = Integer.parseInt( first( ok( action( "tariff", 0, "TariffPlanInfo", "tpid", copy ) ), "tariffPlan" ).getAttribute( "tree_id" ) );
        // The copy must get a tree of its own, not share the original's.
        assertNotEquals( tree[0], copyTree );
        // Empty data values, such as the root's, are filtered out, leaving only the copied cost
        // node.
        assertEquals( List.of( "cost&1" ), rows( ok( action( "tariff", 0, "GetMtree", "tree_id", copyTree, "mid", 1 ) ), "item", "data" ).stream()
                                                .filter( d -> !d.isEmpty() ).collect( Collectors.toList() ), "the copy has a tree of its own with the nodes" );

        TariffLabelService labels = kernel.getPort( TariffLabelService.class );
        TariffLabelItem label = new TariffLabelItem();
        label.setTitle( "Ночные" );
        // The label is created first, and the id the service returns is stored on it before it is
        // linked.
        label.setId( labels.updateTariffLabelTreeItem( label ) );
        label.setSelected( true );
        // The label, marked selected, is set on the night plan only, so a search by it finds that
        // plan alone.
        labels.setTariffLabelTreeItemList( night, List.of( label ) );
        assertEquals( List.of( "Ночной" ), titles( tariffs.searchTariffPlans( List.of( label.getId() ), null, 2, new Page() ).getList() ) );

        contractTariff( base );
        // base is now on contract 1, so its deletion must answer with the error status; the copy
        // is on no contract and is deleted.
        assertEquals( "error", action( "tariff", 0, "DeleteTariffPlan", "tpid", base ).getAttribute( "status" ), "a plan on a contract stays" );
        ok( action( "tariff", 0, "DeleteTariffPlan", "tpid", copy ) );
        List<String> left = titles( tariffs.searchTariffPlans( null, null, 2, new Page() ).getList() );
        assertTrue( left.contains( "Базовый" ) && !left.contains( "Базовый (копия)" ), left.toString() );
    }

    @Test
    public void treeNodesAreMovedAndDeletedAndTimeTypesKept()
        throws Exception
    {
        int[] tree = callTree( plan( "Дерево" ) );
        int folder = node( tree[1], tree[2], "folder", null );
        int cost = node( tree[1], folder, "call_cost", "cost&1.5" );
        // The filter node is a sibling of the folder under the root.
        int night = node( tree[1], tree[2], "time_type_filter", null );
        // change_parent moves the cost node under the filter, so the folder is left empty before
        // it is deleted.
        ok( action( "tariff", 0, "ModifTariffNode", "command", "change_parent", "id", cost, "value", night ) );
        ok( action( "tariff", 0, "ModifTariffNode", "command", "delete", "id", folder ) );

        Element items = ok( action( "tariff", 0, "GetMtree", "tree_id", tree[0], "mid", 1 ) );
        // After the move and the delete, exactly root, call_cost and time_type_filter remain; the
        // types are sorted so the order of the answer does not matter.
        assertEquals( List.of( "call_cost", "root", "time_type_filter" ), rows( items, "item", "type" ).stream().sorted().collect( Collectors.toList() ) );
        // Exactly one item has the filter as its parent, and that item is the moved cost node.
        assertEquals( List.of( String.valueOf( night ) ), rows( items, "item", "parent" ).stream().filter( p -> p.equals( String.valueOf( night ) ) )
                                                                                      .collect( Collectors.toList() ), "the cost moved under the filter" );
        // The plan's tree already has a subtree for module 1, so a second CreateMtree must fail.
        assertEquals( "error", action( "tariff", 1, "CreateMtree", "tree", tree[0], "parent_tree", 0 ).getAttribute( "status" ),
                      "one subtree a module" );

        // An id of 0 creates a new time type titled "Ночь" with the data "0-7".
        ok( action( "tariff", 0, "TimeTypeUpdate", "id", 0, "title", "Ночь", "data", "0-7" ) );
        assertTrue( rows( ok( action( "tariff", 0, "TimeTypeList" ) ), "item", "title" ).contains( "Ночь" ) );

        // the node editors' directories (admin/PairsFromTable)
        TimeTypeDirectory types = new TimeTypeDirectory();
        // The directories read their items from the server in init, so init is called again after
        // each change to see it.
        types.init( 1 );
        assertTrue( titles( types.getItems() ).contains( "Ночь" ) );
        TimeRangeDirectory ranges = new TimeRangeDirectory();
        ranges.init( 1 );
        // addValue returns the new entry's id, which is then used to rename the entry, reload it
        // and remove it.
        int day = ranges.addValue( "День" );
        ranges.renameValue( day, "Будни" );
        ranges.init( 1 );
        assertEquals( "Будни", ranges.getValue( day ) );
        ranges.removeValue( day );
        ranges.init( 1 );
        // After the removal and a reload, the removed id has no value.
        assertNull( ranges.getValue( day ) );
        // "user" is not accepted as a directory table, so PairsFromTable answers with the error
        // status.
        assertEquals( "error", action( "admin", 0, "PairsFromTable", "table", "user" ).getAttribute( "status" ), "no directory table" );
    }

    @Test
    public void anOptionOfThePlanIsActivatedOnceOnAContractAndDeactivated()
        throws Exception
    {
        int planId = plan( "С опциями" );
        contractTariff( planId );
        TariffOptionService options = kernel.getPort( TariffOptionService.class );
        // A free activation mode with a period of 3 days.
        TariffOptionActivateMode mode = new TariffOptionActivateMode();
        mode.setTitle( "На 3 дня" );
        mode.setPeriodMode( TariffOptionActivateMode.MODE_DAYS );
        mode.setPeriodCol( 3 );
        mode.setChargeSumma( BigDecimal.ZERO );
        TariffOption option = new TariffOption();
        option.setTitle( "Турбо" );
        // The option is offered only on this plan, which is on contract 1 from the line above.
        option.setTariffIdSet( Set.of( planId ) );
        option.setActivateModeList( List.of( mode ) );
        options.tariffOptionUpdate( option );

        // The option is taken from the list that is available to contract 1 now, so it is offered
        // there.
        TariffOption available = options.tariffOptionListAvailable( 1, new Date(), null, true, false ).stream()
                                        .filter( o -> "Турбо".equals( o.getTitle() ) ).findFirst().get();
        ContractTariffOptionData data = new ContractTariffOptionData();
        data.setContractId( 1 );
        data.setOptionId( available.getId() );
        // The first activation mode the service lists for the option is used.
        data.setModeId( options.tariffOptionActivateModeList( available.getId(), new Date() ).get( 0 ).getId() );
        options.contractTariffOptionActivate( data );
        List<ContractTariffOption> active = options.contractTariffOptionList( 1, new Date() );
        assertEquals( List.of( "Турбо" ), active.stream().map( ContractTariffOption::getOptionTitle ).collect( Collectors.toList() ) );
        // Activating the same data again while the option is active must throw.
        assertThrows( Exception.class, () -> options.contractTariffOptionActivate( data ), "an active option is not activated again" );

        // Deactivating by the activation's id empties the list of active options and leaves one
        // history entry.
        options.contractTariffOptionDeactivate( 1, active.get( 0 ).getId() );
        assertEquals( 0, options.contractTariffOptionList( 1, new Date() ).size() );
        assertEquals( 1, options.contractTariffOptionHistory( 1, new Date(), false ).size() );
    }

    @Test
    public void anOptionForLabelledContractsIsNotOfferedToAContractWithoutLabels()
        throws Exception
    {
        int planId = plan( "С метками" );
        contractTariff( planId );
        try( Connection con = database(); Statement st = con.createStatement() )
        {
            // Removes all labels of contract 1, so it cannot carry label 1.
            st.executeUpdate( "DELETE FROM contract_label_link WHERE contract_id=1" );
        }
        TariffOptionService options = kernel.getPort( TariffOptionService.class );
        TariffOption option = new TariffOption();
        option.setTitle( "Для своих" );
        option.setTariffIdSet( Set.of( planId ) );
        // The option is limited to contracts with label 1, so contract 1 does not see it even
        // though it is on the plan.
        option.setContractLabels( Set.of( 1 ) );
        options.tariffOptionUpdate( option );

        assertTrue( options.tariffOptionListAvailable( 1, new Date(), null, true, false ).stream().noneMatch( o -> "Для своих".equals( o.getTitle() ) ) );
    }

    @Test
    public void theCostOfAContractsCallComesFromTheTreeOfItsPlan()
        throws Exception
    {
        int planId = plan( "Звонки" );
        int[] tree = callTree( planId );
        int folder = node( tree[1], tree[2], "folder", null );
        // The cost of 2.5 sits under a folder, so it is found below the root and not directly on
        // it.
        node( tree[1], folder, "call_cost", "cost&2.5" );
        try( Connection con = database(); Statement st = con.createStatement() )
        {
            // the plans that other tests put on the contract would price the call too
            st.executeUpdate( "DELETE FROM contract_tariff WHERE cid=1" );
        }
        contractTariff( planId );

        try( Connection con = database();
             TariffModuleTreeSetDao dao = new TariffModuleTreeSetDao( con ) )
        {
            // A tariff request that the call module's trees of contract 1 are run on; its cost is
            // written into serviceCost.
            AbstractPhoneTariffRequest<AbstractPhoneServiceCost> request = new AbstractPhoneTariffRequest<>( 1, 1, 0 );
            GregorianCalendar start = new GregorianCalendar();
            // All four times are the same start calendar, with 60 as the last value.
            request.serviceCost = new AbstractPhoneServiceCost( 1, start, start, start, start, 60 );
            // Runs, in the order given, each tree of module "call" that the DAO finds for contract
            // 1 today; with only this plan on the contract, the folder's cost node sets the cost.
            for( TariffModuleTreeSet.Entry entry : dao.getTariffTreeSetForDay( 1, LocalDate.now(), "call", 1, 0, 0 ).getTreeList( System.currentTimeMillis() ) )
            {
                entry.getTree().execute( request, new TariffContext( new Date() ) );
            }
            assertEquals( new BigDecimal( "2.5" ), request.serviceCost.getCost() );
        }
    }

    @Test
    public void codesZoneMapsAndRangeMapsOfTheCallModule()
        throws Exception
    {
        // Imports two tab-separated rows, code 7 (Россия) and code 7495 (Москва), each followed by
        // two zeros, with add and update both on.
        ok( action( "tariff.voice", 1, "GeographicCodeImport", "data", "7\tРоссия\t0\t0\n7495\tМосква\t0\t0", "prefix", "", "add", 1, "update", 1 ) );
        assertEquals( List.of( "7 x000A Россия x000A 0 x000A 0", "7495 x000A Москва x000A 0 x000A 0" ),
                      rows( ok( action( "tariff.voice", 1, "GeographicCodeExport", "from_prefix", "" ) ), "row", "text" ) );
        // A code given without its destination fields must be rejected.
        assertEquals( "error", action( "tariff.voice", 1, "GeographicCodeUpdate", "code", "7812" ).getAttribute( "status" ), "a code needs its destination" );

        // An id of 0 creates a new map titled "Город".
        ok( action( "tariff.voice", 1, "MapUpdate", "id", 0, "title", "Город" ) );
        Element maps = ok( action( "tariff.voice", 1, "Map" ) );
        assertEquals( List.of( "Город" ), rows( maps, "row", "title" ) );
        // The map's id is taken from the first row of the Map answer, which lists only this map.
        int mapId = Integer.parseInt( first( maps, "row" ).getAttribute( "id" ) );
        // Puts code 7495 in the map with zone 0, starting at level 1.
        ok( action( "tariff.voice", 1, "ZoneMapItemUpdate", "map_id", mapId, "codes", "7495", "zone_id", 0, "level_start", 1 ) );
        assertEquals( List.of( "1" ), rows( ok( action( "tariff.voice", 1, "ZoneMapItemExport", "map_id", mapId ) ), "start_level", "name" ) );
        // The code tree of the map lists the root "" and then 7 and 7495 along the path.
        assertEquals( List.of( "", "7", "7495" ), rows( ok( action( "tariff.voice", 1, "GeographicCodeTree", "map_id", mapId ) ), "n", "c" ) );

        RangeMapService ranges = kernel.getPort( RangeMapService.class, 1 );
        RangeMap map = new RangeMap();
        map.setTitle( "Местные" );
        ranges.rangeMapUpdate( map );
        // The saved map is found by its title, because rangeMapUpdate's result is not used.
        RangeMap stored = ranges.rangeMapList( null ).stream().filter( m -> "Местные".equals( m.getTitle() ) ).findFirst().get();
        RangeMapItem item = new RangeMapItem();
        item.setRangeFrom( "4950000000" );
        item.setRangeTo( "4959999999" );
        ranges.rangeMapItemUpdate( stored.getId(), item );
        // The stored item covers 4950000000 to 4959999999, so 4951234567 falls inside it.
        assertTrue( ranges.rangeMapItemList( stored.getId(), new Date() ).get( 0 ).matches( "4951234567" ) );

        // A UDP socket on loopback at a free port receives the module's radius commands.
        DatagramSocket radius = new DatagramSocket( 0, InetAddress.getLoopbackAddress() );
        ConfigService config = kernel.getPort( ConfigService.class );
        // Saves and activates a module 1 config that names operator 1 and points radius.location
        // at the socket's port.
        config.moduleConfigActiveSet( 1, config.moduleConfigUpdate( 1, ConfigData.builder().setModuleId( 1 ).setTitle( "Операторы" )
            .setConfig( "operator.1.title=Межгород\nradius.location=127.0.0.1:" + radius.getLocalPort() ).build() ) );
        OperatorDirectory operators = new OperatorDirectory();
        // the server takes the new config when its event comes
        for( long until = System.currentTimeMillis() + 10000; operators.getItems().isEmpty() && System.currentTimeMillis() < until; Thread.sleep( 200 ) )
        {
            operators.init( 1 );
        }
        assertEquals( List.of( "Межгород" ), titles( operators.getItems() ) );

        // a radius command goes to radius.location of the module, and the answer comes back line by line
        new Thread( () -> {
            try
            {
                DatagramPacket command = new DatagramPacket( new byte[100], 100 );
                radius.receive( command );
                radius.send( new DatagramPacket( "ok\nhello".getBytes(), 8, command.getSocketAddress() ) );
            }
            catch( Exception e )
            {
            }
        } ).start();
        // The two lines of the answer come back as separate line elements, in order.
        assertEquals( List.of( "ok", "hello" ), rows( ok( action( "call", 1, "ExecuteRadiusCommand", "command", "hello" ) ), "line", "text" ) );
        radius.close();
    }

    @Test
    public void servicesOfAModule()
        throws Exception
    {
        ModuleService modules = kernel.getPort( ModuleService.class, 0 );
        // The service built with 1 must then show up in serviceList(1) and in GetServices for mid
        // 1.
        Service service = new Service( 1 );
        service.setTitle( "Доступ" );
        int id = modules.serviceUpdate( service );
        assertTrue( titles( modules.serviceList( 1 ) ).contains( "Доступ" ) );
        // In GetServices the f0 column holds the service's id.
        assertTrue( rows( ok( action( "service", 0, "GetServices", "mid", 1 ) ), "row", "f0" ).contains( String.valueOf( id ) ) );
        assertTrue( rows( ok( action( "service", 1, "GetServiceList" ) ), "item", "title" ).contains( "Доступ" ) );
        // A service with mid -1 and no title must be rejected.
        assertEquals( "error", action( "service", 0, "UpdateService", "id", "new", "mid", -1 ).getAttribute( "status" ), "a service needs a title and module" );
    }

    @Test
    public void nasAndLoginsOfTheCallModule()
        throws Exception
    {
        // The NAS is valid: it has an address, a start date and an empty end date.
        ok( action( "call", 1, "UpdateNasInfo", "id", 0, "title", "nas1", "secret", "s", "addr", "10.0.0.1", "date1", "01.01.2026", "date2", "",
                    "comment", "", "config", 0, "vendor", 0 ) );
        // "bad" is not an address, and the request has no dates either, so it must be rejected.
        assertEquals( "error", action( "call", 1, "UpdateNasInfo", "id", 0, "title", "nas2", "secret", "s", "addr", "bad", "comment", "" ).getAttribute( "status" ),
                      "a NAS needs its address" );
        Element list = ok( action( "call", 1, "NASList" ) );
        assertEquals( List.of( "nas1" ), rows( list, "row", "f1" ) );
        // In NASList, f0 is the NAS id and f1 is its title.
        int nas = Integer.parseInt( first( list, "row" ).getAttribute( "f0" ) );
        assertEquals( "10.0.0.1", first( ok( action( "call", 1, "NasInfo", "id", nas ) ), "nas" ).getAttribute( "addr" ) );
        ModuleNasDirectory nases = new ModuleNasDirectory();
        nases.init( 1 );
        assertEquals( List.of( "nas1" ), titles( nases.getItems() ) );
        ok( action( "call", 1, "DeleteNas", "id", nas ) );
        // After the delete the NAS list is empty.
        assertEquals( List.of(), rows( ok( action( "call", 1, "NASList" ) ), "row", "f1" ) );

        try( Connection con = database(); Statement st = con.createStatement() )
        {
            // Login 1 is open from 2026; login 2 was closed on 2025-06-30, before the datefrom
            // used below.
            st.executeUpdate( "INSERT INTO user_login_1 (id, cid, login, pswd, date1, date2) VALUES (1, 1, 'ivanov', 'x', '2026-01-01', NULL),"
                              + " (2, 1, 'old', 'x', '2025-01-01', '2025-06-30')" );
            // Gives login 1 one alias and one limit row, which DeleteLogin must remove along with
            // it.
            st.executeUpdate( "INSERT INTO user_alias_1 VALUES (1, 'ivan')" );
            st.executeUpdate( "INSERT INTO user_login_limit_1 (id, lid, type_con) VALUES (11, 1, 2)" );
            assertEquals( List.of( "ivanov" ), rows( ok( action( "call", 1, "GetLogins", "cid", 1, "datefrom", "01.01.2026" ) ), "item", "title" ),
                          "the login closed in 2025 is left out" );
            ok( action( "call", 1, "UpdatePassword", "lid", 1, "value", "secret" ) );
            // Changing the password writes one entry to the password log.
            assertEquals( 1, rows( ok( action( "call", 1, "PasswordLog", "lid", 1 ) ), "row", "user" ).size() );

            ok( action( "call", 1, "DeleteLogin", "id", 1 ) );
            try( ResultSet rs = st.executeQuery( "SELECT (SELECT COUNT(*) FROM user_login_1), (SELECT COUNT(*) FROM user_alias_1), (SELECT COUNT(*) FROM user_login_limit_1)" ) )
            {
                rs.next();
                // Only login 2 remains, and no alias or limit row is left.
                assertEquals( List.of( 1, 0, 0 ), List.of( rs.getInt( 1 ), rs.getInt( 2 ), rs.getInt( 3 ) ), "the login goes with its alias and limits" );
            }
        }
    }

    @Test
    public void sourcesOfTheLoadModule()
        throws Exception
    {
        // Type 2 takes a path, and is open from January 2026 with no end date.
        ok( action( "load", 2, "UpdateSource", "id", 0, "mid", 2, "title", "Коллектор", "type", 2, "path", "/var/flow", "login", "", "passwd", "",
                    "date1", "01.01.2026", "date2", "", "config", "", "comment", "" ) );
        // Type 1 takes a host; this source is closed at the end of 2024.
        ok( action( "load", 2, "UpdateSource", "id", 0, "mid", 2, "title", "Старый", "type", 1, "host", "ftp", "login", "u", "passwd", "p",
                    "date1", "01.01.2024", "date2", "31.12.2024" ) );
        // Without date1 and date2 the source is rejected.
        assertEquals( "error", action( "load", 2, "UpdateSource", "id", 0, "mid", 2, "title", "Без дат", "type", 1, "host", "h", "login", "", "passwd", "" )
                                   .getAttribute( "status" ), "a source needs its period" );

        Element list = ok( action( "load", 2, "SourceList" ) );
        assertEquals( List.of( "Коллектор", "Старый" ), rows( list, "item", "title" ).stream().sorted().collect( Collectors.toList() ) );
        // Only the source open in January 2026 is listed; the one closed in 2024 is not.
        assertEquals( List.of( "Коллектор" ), rows( ok( action( "load", 2, "SourceManagerInfo", "month", 1, "year", 2026 ) ), "item", "title" ),
                      "the sources of January 2026" );
        // The id is taken at the same position as the title, since both lists come from the same
        // items in the same order.
        String id = rows( list, "item", "id" ).get( rows( list, "item", "title" ).indexOf( "Коллектор" ) );
        // For the type 2 source, GetSource gives its path in host_or_dir.
        assertEquals( "/var/flow", first( ok( action( "load", 2, "GetSource", "id", id ) ), "source" ).getAttribute( "host_or_dir" ) );
    }
}
