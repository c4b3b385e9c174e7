/*
 * Runs TariffPlanDao against the shared test database. setUp empties the plan, tree, label and
 * contract-tariff tables, then opens one DAO on one connection, and tearDown closes the DAO before
 * that connection. The plan helper saves plans through the DAO and execute writes raw SQL beside
 * it. The tests check which plans a contract is offered and how contracts are counted per plan.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import seltevo.billing.server.tariff.TariffTreeBuilder;

import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.test.TestDatabase;

/**
 * The rules of TariffPlanDao that the plan screens rest on: the plans a contract may take, contract counts.
 */
public class TariffPlanDaoTest
{
    private Connection con;
    private TariffPlanDao dao;

    @BeforeEach
    public void setUp()
        throws Exception
    {
        con = TestDatabase.connection();
        try( Statement st = con.createStatement() )
        {
            // The tables are emptied before each test because the assertions count rows:
            // getTariffPlanMap must see exactly the five plans made here.
            for( String table : new String[] { "tariff_plan", "tariff_tree", "module_tariff_tree", "mtree_node", "tariff_label_link", "contract_tariff" } )
            {
                st.executeUpdate( "DELETE FROM " + table );
            }
        }
        dao = new TariffPlanDao( con );
    }

    @AfterEach
    public void tearDown()
        throws Exception
    {
        // The DAO is closed before the connection it was built on.
        dao.close();
        con.close();
    }

    private TariffPlan plan( String title, boolean used, int face, String mask, List<Integer> contractLabels )
        throws Exception
    {
        // The face filter, title mask and contract labels set here decide, in getTariffPlanList,
        // which contracts are offered the plan.
        TariffPlan plan = TariffPlan.builder().setTitle( title ).setUsed( used ).setFilterFace( face ).setFilterMask( mask )
                                    .setFilterContractLabelIds( contractLabels ).build();
        // update gives the plan its id; the tests read it back through getId on the same object.
        dao.update( plan );
        return plan;
    }

    private void execute( String sql )
        throws Exception
    {
        try( Statement st = con.createStatement() )
        {
            st.executeUpdate( sql );
        }
    }

    private static List<String> titles( List<TariffPlan> plans )
    {
        // Order is kept, so the expected lists also check the order the DAO returns; each one
        // given is in title order.
        return plans.stream().map( IdTitle::getTitle ).collect( Collectors.toList() );
    }

    @Test
    public void plansForAContractFollowItsLabelsFaceAndTitle()
        throws Exception
    {
        TariffPlan any = plan( "Любой", true, 0, null, List.of() );
        TariffPlan legal = plan( "Юр", true, 2, null, List.of() );
        TariffPlan labelled = plan( "С меткой", true, 0, null, List.of( 5, 6 ) );
        // The mask is a regular expression matched against the contract title; "^A-" fits "A-100"
        // but not "B-1".
        TariffPlan masked = plan( "По маске", true, 0, "^A-", List.of() );
        // A mask that is not a valid regular expression: this plan is in none of the lists below,
        // yet it is one of the five in the map.
        plan( "Плохая маска", true, 0, "(", List.of() );

        // Label 6 is one of the plan's labels 5 and 6, which is enough; "Юр" is left out because
        // filter face 2 does not fit face 0.
        assertEquals( List.of( "Любой", "По маске", "С меткой" ), titles( dao.getTariffPlanList( 0, List.of( 6 ), 0, "A-100" ) ),
                      "a person (face 0) with label 6 and title A-100" );
        // With face 1, "Юр" is offered; "С меткой" drops out for lack of labels and "По маске"
        // because "B-1" does not fit its mask.
        assertEquals( List.of( "Любой", "Юр" ), titles( dao.getTariffPlanList( 0, List.of(), 1, "B-1" ) ) );
        // The first argument is the plan the contract already has; label 1 fits none of its
        // labels, yet it is still listed.
        assertEquals( List.of( "Любой", "С меткой" ), titles( dao.getTariffPlanList( labelled.getId(), List.of( 1 ), 0, "B-1" ) ),
                      "the plan already on the contract is always listed" );
        // The map is not filtered, so it holds all five plans, the one with the bad mask included.
        assertEquals( 5, dao.getTariffPlanMap().size() );
        assertEquals( legal.getId(), dao.get( "Юр" ).getId() );
        assertTrue( any.getId() > 0 && masked.getId() > 0 );
    }

    @Test
    public void contractCountsCountActiveAndChildTrees()
        throws Exception
    {
        TariffPlan parent = plan( "Родитель", true, 0, null, List.of() );
        TariffPlan child = plan( "Потомок", true, 0, null, List.of() );
        // The child plan's tree gets a module 1 subtree whose last argument is the parent plan's
        // tree; this is what countChild counts for the parent.
        new TariffTreeBuilder( con ).createMtree( dao.getTariffPlanTreeId( child.getId() ), 1, dao.getTariffPlanTreeId( parent.getId() ) );
        // Contract 1 has the parent plan with no end date; contract 2 had it until 1 February
        // 2000, long past, so only contract 1 is active.
        execute( "INSERT INTO contract_tariff (cid, tpid, date1, date2) VALUES (1, " + parent.getId() + ", '2000-01-01', NULL),"
                 + " (2, " + parent.getId() + ", '2000-01-01', '2000-02-01')" );

        Map<Integer, TariffPlanDao.TariffPlanCounts> counts = dao.getTariffContractCount( List.of( parent.getId(), child.getId() ) );
        // countAll counts both contract rows, the ended one included.
        assertEquals( 2, counts.get( parent.getId() ).countAll );
        assertEquals( 1, counts.get( parent.getId() ).countActive );
        assertEquals( 1, counts.get( parent.getId() ).countChild );
        // The child plan has no contract rows, yet its entry exists with zero, so get does not
        // return null here.
        assertEquals( 0, counts.get( child.getId() ).countAll );
    }
}
