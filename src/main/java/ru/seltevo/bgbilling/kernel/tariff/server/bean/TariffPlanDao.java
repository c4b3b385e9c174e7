/*
 * Reads and writes tariff plans and the tables around them: label links, the module subtrees of a
 * plan's tree with their nodes, and contract links for counting. Single plans go through
 * AbstractIdDao, with getFromRS and updateImpl mapping columns. searchTariffPlans builds its WHERE
 * clause from optional filters, while getTariffPlanList loads every plan and filters in memory.
 * copyTariffPlan ties these together: update inserts the copy, updateImpl gives it a new empty
 * tree, and the old tree's subtrees and nodes are then copied into it. SQL errors in the catching
 * methods are passed to processException.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import seltevo.billing.server.tariff.TariffTreeBuilder;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.SearchResult;

/**
 * Тарифные планы (таблица tariff_plan). У каждого плана своё дерево (tariff_tree), в котором
 * у каждого модуля своё поддерево (module_tariff_tree) с узлами (mtree_node).
 */
public class TariffPlanDao
    extends AbstractIdDao<TariffPlan>
    implements Directory<TariffPlan>
{
    /**
     * Число договоров с тарифным планом: всего, действующих сегодня, и число планов,
     * деревья которых наследуют дерево этого плана.
     */
    public static class TariffPlanCounts
    {
        /**
         * Stay 0 for a plan without matching rows, since getTariffContractCount fills in only what
         * its queries return.
         */
        public Integer countAll = 0;
        public Integer countActive = 0;
        public Integer countChild = 0;
    }

    public TariffPlanDao( Connection con )
    {
        super( con, 0, "tariff_plan" );
    }

    @Override
    public TariffPlan get( String title )
        throws BGException
    {
        return super.get( "title=?", title );
    }

    @Override
    public List<TariffPlan> list()
        throws BGException
    {
        return super.list( null, "title" );
    }

    public Map<Integer, TariffPlan> getTariffPlanMap()
        throws BGException
    {
        // LinkedHashMap keeps the title order of list(), keyed by plan id.
        Map<Integer, TariffPlan> result = new LinkedHashMap<>();
        for( TariffPlan plan : list() )
        {
            result.put( plan.getId(), plan );
        }
        return result;
    }

    /**
     * Поиск планов для списка: showUsed 0 - неиспользуемые, 1 - используемые, иначе все;
     * moduleIds - планы, в дереве которых есть поддерево одного из модулей; labelIds - планы
     * с одной из меток; titleMask - часть названия. Пустой фильтр не ограничивает.
     */
    public void searchTariffPlans( SearchResult<TariffPlan> searchResult, int showUsed, List<Integer> moduleIds, List<Integer> labelIds,
                                   String titleMask )
        throws BGException
    {
        List<String> filter = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        // Any other showUsed value adds no condition.
        if( showUsed == 0 || showUsed == 1 )
        {
            filter.add( "used=?" );
            params.add( showUsed );
        }
        // Each filter's SQL and its parameters are appended in the same order, which keeps
        // placeholders and values aligned in the joined AND clause; e.g. moduleIds [3, 7] adds IN
        // (?,?) and binds 3 and 7.
        if( moduleIds != null && !moduleIds.isEmpty() )
        {
            filter.add( "tree_id IN (SELECT tree_id FROM module_tariff_tree WHERE mid IN (" + placeholders( moduleIds.size() ) + "))" );
            params.addAll( moduleIds );
        }
        if( labelIds != null && !labelIds.isEmpty() )
        {
            filter.add( "id IN (SELECT tariff_id FROM tariff_label_link WHERE label_id IN (" + placeholders( labelIds.size() ) + "))" );
            params.addAll( labelIds );
        }
        if( Utils.notBlankString( titleMask ) )
        {
            filter.add( "title LIKE ?" );
            // The trimmed mask is wrapped in % for a substring match, e.g. " gold " becomes
            // "%gold%"; any % or _ in it keep their LIKE meaning.
            params.add( "%" + titleMask.trim() + "%" );
        }
        try
        {
            // With no filters the joined condition is an empty string; paging comes from
            // searchResult's page.
            searchResult.setList( listImpl( searchResult.getPage(), SQL_CALC_FOUND_ROWS + "*", null, String.join( " AND ", filter ), "title",
                                            params.toArray() ) );
        }
        catch( SQLException e )
        {
            processException( e );
        }
    }

    /**
     * Планы, которые можно подключить договору: с меткой договора из contractLabelIds (или без
     * ограничения по меткам), с типом лица face (-1 - любой) и маской, которой соответствует
     * название договора title. План defaultId входит в список всегда.
     */
    public List<TariffPlan> getTariffPlanList( int defaultId, List<Integer> contractLabelIds, int face, String title )
        throws BGException
    {
        List<TariffPlan> result = new ArrayList<>();
        for( TariffPlan plan : list() )
        {
            // The default plan skips every filter; the others must pass labels, face and mask
            // together. Plan face 0 accepts any contract. Otherwise the stored face is one above
            // the contract's, e.g. plan face 2 matches contract face 1. A negative face skips this
            // test.
            if( plan.getId() == defaultId
                || (labelsMatch( plan, contractLabelIds )
                    && (face < 0 || plan.getFilterFace() == 0 || plan.getFilterFace() - 1 == face)
                    && maskMatches( plan.getFilterMask(), title )) )
            {
                result.add( plan );
            }
        }
        return result;
    }

    private boolean labelsMatch( TariffPlan plan, List<Integer> contractLabelIds )
    {
        List<Integer> planLabels = plan.getFilterContractLabelIds();
        // A plan without labels, or null contract labels, passes; an empty contract list against a
        // plan with labels shares nothing and fails.
        if( planLabels == null || planLabels.isEmpty() || contractLabelIds == null )
        {
            return true;
        }
        return !Collections.disjoint( planLabels, contractLabelIds );
    }

    private boolean maskMatches( String mask, String title )
    {
        if( Utils.isBlankString( mask ) || title == null )
        {
            return true;
        }
        try
        {
            // find() matches anywhere in the title, so mask VIP passes a title such as "Old VIP
            // 2"; the pattern is compiled on each call.
            return Pattern.compile( mask ).matcher( title ).find();
        }
        catch( PatternSyntaxException e )
        {
            // An invalid regular expression is logged and excludes only this plan instead of
            // failing the whole list.
            getLogger().error( "Bad tariff plan mask: " + mask, e );
            return false;
        }
    }

    /**
     * Есть ли в дереве плана tpId поддерево модуля mid.
     */
    public boolean usesModule( int tpId, int mid )
        throws BGException
    {
        try( PreparedStatement ps = con.prepareStatement( "SELECT 1 FROM tariff_plan AS tp INNER JOIN module_tariff_tree AS mt ON mt.tree_id=tp.tree_id"
                                                          + " WHERE tp.id=? AND mt.mid=? LIMIT 1" ) )
        {
            ps.setInt( 1, tpId );
            ps.setInt( 2, mid );
            try( ResultSet rs = ps.executeQuery() )
            {
                // LIMIT 1 is enough because only existence matters.
                return rs.next();
            }
        }
        catch( SQLException e )
        {
            processException( e );
            // Reached only if processException returns without throwing; the same holds for the
            // fallbacks in the methods below.
            return false;
        }
    }

    /**
     * id дерева плана, 0 - нет такого плана.
     */
    public int getTariffPlanTreeId( int tpId )
        throws BGException
    {
        try( PreparedStatement ps = con.prepareStatement( "SELECT tree_id FROM tariff_plan WHERE id=?" ) )
        {
            ps.setInt( 1, tpId );
            try( ResultSet rs = ps.executeQuery() )
            {
                return rs.next() ? rs.getInt( 1 ) : 0;
            }
        }
        catch( SQLException e )
        {
            processException( e );
            return 0;
        }
    }

    /**
     * Поддеревья модулей дерева treeId: id поддерева => id модуля.
     */
    public Map<Integer, Integer> getModuleTrees( int treeId )
        throws BGException
    {
        Map<Integer, Integer> result = new LinkedHashMap<>();
        try( PreparedStatement ps = con.prepareStatement( "SELECT id, mid FROM module_tariff_tree WHERE tree_id=? ORDER BY id" ) )
        {
            ps.setInt( 1, treeId );
            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    // LinkedHashMap keeps the subtrees in the id order of the query.
                    result.put( rs.getInt( 1 ), rs.getInt( 2 ) );
                }
            }
        }
        catch( SQLException e )
        {
            processException( e );
        }
        return result;
    }

    /**
     * Модули, для которых строятся тарифные деревья.
     */
    public List<IdTitle> getModuleList()
        throws BGException
    {
        List<IdTitle> result = new ArrayList<>();
        try( PreparedStatement ps = con.prepareStatement( "SELECT id, title FROM module ORDER BY title" );
             ResultSet rs = ps.executeQuery() )
        {
            while( rs.next() )
            {
                result.add( new IdTitle( rs.getInt( 1 ), rs.getString( 2 ) ) );
            }
        }
        catch( SQLException e )
        {
            processException( e );
        }
        return result;
    }

    public Map<Integer, TariffPlanCounts> getTariffContractCount( List<Integer> tariffIds )
        throws BGException
    {
        Map<Integer, TariffPlanCounts> result = new HashMap<>();
        // Returns at once because IN () with no values is not valid SQL.
        if( tariffIds.isEmpty() )
        {
            return result;
        }
        for( Integer id : tariffIds )
        {
            // Every requested id gets a zeroed entry first, so ids without contracts or children
            // still appear, and the lookups below always hit because both queries are limited to
            // these ids.
            result.put( id, new TariffPlanCounts() );
        }
        String in = placeholders( tariffIds.size() );
        try
        {
            // A contract link is active when today, by the database's CURDATE, lies within
            // date1..date2 inclusive, null meaning open; a date2 equal to today still counts.
            try( PreparedStatement ps = con.prepareStatement( "SELECT tpid, COUNT(*),"
                                                              + " SUM(IF((date1 IS NULL OR date1<=CURDATE()) AND (date2 IS NULL OR date2>=CURDATE()), 1, 0))"
                                                              + " FROM contract_tariff WHERE tpid IN (" + in + ") GROUP BY tpid" ) )
            {
                setParams( ps, tariffIds );
                try( ResultSet rs = ps.executeQuery() )
                {
                    while( rs.next() )
                    {
                        TariffPlanCounts counts = result.get( rs.getInt( 1 ) );
                        counts.countAll = rs.getInt( 2 );
                        counts.countActive = rs.getInt( 3 );
                    }
                }
            }
            // Counts distinct trees whose module subtrees name this plan's tree as parent_tree,
            // that is, trees inheriting from it.
            try( PreparedStatement ps = con.prepareStatement( "SELECT tp.id, COUNT(DISTINCT mt.tree_id) FROM tariff_plan AS tp"
                                                              + " INNER JOIN module_tariff_tree AS mt ON mt.parent_tree=tp.tree_id"
                                                              + " WHERE tp.id IN (" + in + ") GROUP BY tp.id" ) )
            {
                // Both queries share one placeholder string, so the ids are bound again from
                // position 1.
                setParams( ps, tariffIds );
                try( ResultSet rs = ps.executeQuery() )
                {
                    while( rs.next() )
                    {
                        result.get( rs.getInt( 1 ) ).countChild = rs.getInt( 2 );
                    }
                }
            }
        }
        catch( SQLException e )
        {
            processException( e );
        }
        return result;
    }

    /**
     * Копирует план с его метками и деревом (поддеревья модулей с узлами); возвращает id копии.
     */
    public int copyTariffPlan( int tpId )
        throws BGException
    {
        TariffPlan plan = get( tpId );
        if( plan == null )
        {
            throw new BGMessageException( "Тарифный план не найден: " + tpId );
        }
        // Read before the id is reset, since afterwards plan.getId() names the copy.
        int oldTreeId = getTariffPlanTreeId( tpId );
        // Id 0 makes updateImpl insert and create a new empty tree; the copy's id is then read
        // back from plan.
        plan.setId( 0 );
        plan.setTitle( plan.getTitle() + " (копия)" );
        update( plan );
        int newTreeId = getTariffPlanTreeId( plan.getId() );
        try
        {
            try( PreparedStatement ps = con.prepareStatement( "INSERT INTO tariff_label_link (tariff_id, label_id) SELECT ?, label_id FROM tariff_label_link WHERE tariff_id=?" ) )
            {
                ps.setInt( 1, plan.getId() );
                ps.setInt( 2, tpId );
                ps.executeUpdate();
            }
            try( PreparedStatement select = con.prepareStatement( "SELECT id, mid, parent_tree FROM module_tariff_tree WHERE tree_id=?" );
                 PreparedStatement insert = con.prepareStatement( "INSERT INTO module_tariff_tree (tree_id, mid, parent_tree) VALUES (?, ?, ?)",
                                                                  Statement.RETURN_GENERATED_KEYS ) )
            {
                select.setInt( 1, oldTreeId );
                try( ResultSet rs = select.executeQuery() )
                {
                    while( rs.next() )
                    {
                        insert.setInt( 1, newTreeId );
                        insert.setInt( 2, rs.getInt( 2 ) );
                        // parent_tree is copied unchanged, so each copied subtree inherits from
                        // the same tree as its source.
                        insert.setInt( 3, rs.getInt( 3 ) );
                        insert.executeUpdate();
                        // Copying starts at parent_node 0 in both subtrees, where the top nodes
                        // sit.
                        copyNodes( rs.getInt( 1 ), ServerUtils.lastInsertId( insert ), 0, 0 );
                    }
                }
            }
        }
        catch( SQLException e )
        {
            processException( e );
        }
        return plan.getId();
    }

    /**
     * Копирует потомков узла oldParent поддерева oldMtree под узел newParent поддерева newMtree.
     */
    private void copyNodes( int oldMtree, int newMtree, int oldParent, int newParent )
        throws SQLException
    {
        // A level's children are all read and their statement closed before any insert or
        // recursion, so only one result set of this method is open at a time; each row is {id,
        // type, data, pos}.
        List<Object[]> nodes = new ArrayList<>();
        try( PreparedStatement ps = con.prepareStatement( "SELECT id, type, data, pos FROM mtree_node WHERE mtree_id=? AND parent_node=? ORDER BY pos" ) )
        {
            ps.setInt( 1, oldMtree );
            ps.setInt( 2, oldParent );
            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    nodes.add( new Object[] { rs.getInt( 1 ), rs.getString( 2 ), rs.getString( 3 ), rs.getInt( 4 ) } );
                }
            }
        }
        for( Object[] node : nodes )
        {
            int newId;
            try( PreparedStatement ps = con.prepareStatement( "INSERT INTO mtree_node (parent_node, mtree_id, type, data, pos) VALUES (?, ?, ?, ?, ?)",
                                                              Statement.RETURN_GENERATED_KEYS ) )
            {
                ps.setInt( 1, newParent );
                ps.setInt( 2, newMtree );
                ps.setString( 3, (String)node[1] );
                ps.setString( 4, (String)node[2] );
                // pos is kept, so siblings stay in their order.
                ps.setInt( 5, (Integer)node[3] );
                ps.executeUpdate();
                newId = ServerUtils.lastInsertId( ps );
            }
            // Depth-first: the new id becomes the parent for this node's own children, so
            // recursion goes as deep as the subtree.
            copyNodes( oldMtree, newMtree, (Integer)node[0], newId );
        }
    }

    @Override
    protected TariffPlan getFromRS( ResultSet rs )
        throws SQLException
    {
        // contract_label_ids is stored as text and parsed into a list here; updateImpl writes it
        // back with Utils.toString, and a null list as an empty string.
        return TariffPlan.builder()
                         .setId( rs.getInt( "id" ) )
                         .setTitle( rs.getString( "title" ) )
                         .setTitleWeb( rs.getString( "title_web" ) )
                         .setUseTitleInWeb( rs.getBoolean( "use_title_in_web" ) )
                         .setUsed( rs.getBoolean( "used" ) )
                         .setFilterFace( rs.getInt( "face" ) )
                         .setFilterMask( rs.getString( "mask" ) )
                         .setFilterContractLabelIds( Utils.toIntegerList( rs.getString( "contract_label_ids" ) ) )
                         .setConfig( rs.getString( "config" ) )
                         .setComment( rs.getString( "comment" ) )
                         .setDescription( rs.getString( "description" ) )
                         .build();
    }

    /**
     * Новому плану (id меньше 1) создаётся пустое дерево.
     */
    @Override
    protected void updateImpl( TariffPlan plan )
        throws SQLException
    {
        boolean insert = plan.getId() < 1;
        // The INSERT ... SET form lets insert and update share one column list; only insert sets
        // tree_id, so an update never moves a plan to another tree.
        String query = (insert ? "INSERT INTO " : "UPDATE ") + tableName
                       + " SET title=?, title_web=?, use_title_in_web=?, used=?, face=?, mask=?, contract_label_ids=?, config=?, comment=?, description=?"
                       + (insert ? ", tree_id=?" : " WHERE id=?");
        try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
        {
            int index = 1;
            ps.setString( index++, plan.getTitle() );
            ps.setString( index++, plan.getTitleWeb() );
            ps.setBoolean( index++, plan.isUseTitleInWeb() );
            ps.setBoolean( index++, plan.isUsed() );
            ps.setInt( index++, plan.getFilterFace() );
            ps.setString( index++, plan.getFilterMask() );
            ps.setString( index++, plan.getFilterContractLabelIds() == null ? "" : Utils.toString( plan.getFilterContractLabelIds() ) );
            ps.setString( index++, plan.getConfig() );
            ps.setString( index++, plan.getComment() );
            ps.setString( index++, plan.getDescription() );
            if( insert )
            {
                // A new plan gets a fresh tree from TariffTreeBuilder on the same connection.
                ps.setInt( index++, new TariffTreeBuilder( con ).createTree() );
            }
            // index is now the next free position: 11 on update, where WHERE id=? sits, and 12 on
            // insert, after tree_id.
            executeUpdate( plan, index, ps );
        }
    }

    private static String placeholders( int count )
    {
        // Count 3 gives ?,?,? and count 0 an empty string.
        return String.join( ",", Collections.nCopies( count, "?" ) );
    }

    private static void setParams( PreparedStatement ps, List<Integer> values )
        throws SQLException
    {
        for( int i = 0; i < values.size(); i++ )
        {
            // Binds in list order from position 1, matching a placeholders string of the same
            // size.
            ps.setInt( i + 1, values.get( i ) );
        }
    }
}
