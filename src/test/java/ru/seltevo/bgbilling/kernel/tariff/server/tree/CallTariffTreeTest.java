/*
 * Makes a tariff plan, gives its tree a module 1 subtree with a root node, and adds call-cost
 * nodes to it as TariffTreeBuilder does. The kernel's AbstractTariffTreeBuilder then loads that
 * subtree and prices a single call. setUp leaves treeId, mtree and root in fields for callCost and
 * the test. callCost reloads the tree from the database on each call, so nodes added between calls
 * take effect.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import seltevo.billing.server.tariff.TariffTreeBuilder;

import ru.seltevo.bgbilling.kernel.base.phone.tariff.server.AbstractPhoneServiceCost;
import ru.seltevo.bgbilling.kernel.base.phone.tariff.server.AbstractPhoneTariffRequest;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffPlanDao;
import ru.seltevo.test.TestDatabase;

/**
 * A tariff tree of the "call" module built as the tree editor builds it (TariffTreeBuilder),
 * loaded by the kernel engine through the module's tariff.xml, and a call cost computed from it.
 */
public class CallTariffTreeTest
{
    private Connection con;
    private TariffTreeBuilder builder;
    private int treeId;
    private int root;
    private int mtree;

    @BeforeEach
    public void setUp()
        throws Exception
    {
        con = TestDatabase.connection();
        builder = new TariffTreeBuilder( con );
        try( TariffPlanDao dao = new TariffPlanDao( con ) )
        {
            TariffPlan plan = TariffPlan.builder().setTitle( "Звонки" ).build();
            dao.update( plan );
            treeId = dao.getTariffPlanTreeId( plan.getId() );
            // Module 1 gets its subtree here; the same module id has to be passed to
            // loadTariffModuleTree.
            builder.createMtree( treeId, 1, 0 );
            // The plan was just created with this single module subtree, so the first key of the
            // map is its id.
            mtree = dao.getModuleTrees( treeId ).keySet().iterator().next();
        }
        // The root node has parent 0; every other node in the test is created under it or under
        // its children.
        root = builder.createMtreeNode( mtree, 0, "root" );
    }

    @AfterEach
    public void tearDown()
        throws Exception
    {
        con.close();
    }

    private BigDecimal callCost()
        throws Exception
    {
        // Module 1 is loaded under the module name "call"; the loader returns null for a module
        // with no subtree.
        TariffModuleTree tree = new AbstractTariffTreeBuilder().loadTariffModuleTree( con, treeId, 1, "call" );
        assertNotNull( tree );
        AbstractPhoneTariffRequest<AbstractPhoneServiceCost> request = new AbstractPhoneTariffRequest<>( 1, 10, 0 );
        // Month 0 is January: the call starts on 10 January 2026 at 12:00.
        GregorianCalendar start = new GregorianCalendar( 2026, 0, 10, 12, 0 );
        request.serviceCost = new AbstractPhoneServiceCost( 1, start, start, start, start, 60 );
        // execute writes its result into request.serviceCost, which is read back on the next line.
        tree.execute( request, new TariffContext( new Date() ) );
        return request.serviceCost.getCost();
    }

    @Test
    public void aDefaultCostGivesWayToAFixedOneAndUnknownNodesAreDropped()
        throws Exception
    {
        int byDefault = builder.createMtreeNode( mtree, root, "call_cost" );
        // The node data sets a cost of 9 and marks it as the default.
        builder.updateMtreeNode( byDefault, "cost&9%default&true" );
        int unknown = builder.createMtreeNode( mtree, root, "no_such_type" );
        // A cost of 100 under a node of unknown type; if that branch were built it would show in
        // the result.
        int lost = builder.createMtreeNode( mtree, unknown, "call_cost" );
        builder.updateMtreeNode( lost, "cost&100" );

        // 9 comes back, so the unknown node and everything under it are left out of the loaded
        // tree.
        assertEquals( new BigDecimal( "9" ), callCost(), "the default cost, the branch under the unknown node is not built" );

        int fixed = builder.createMtreeNode( mtree, root, "call_cost" );
        // A fixed cost of 3 beside the default node; the next assertion shows it takes precedence
        // over the default 9.
        builder.updateMtreeNode( fixed, "cost&3" );
        assertEquals( new BigDecimal( "3" ), callCost() );
        // Module 2 was never given a subtree in this tree, so nothing is loaded for it.
        assertNull( new AbstractTariffTreeBuilder().loadTariffModuleTree( con, treeId, 2, "load" ), "a module without subtree has no tree" );
    }
}
