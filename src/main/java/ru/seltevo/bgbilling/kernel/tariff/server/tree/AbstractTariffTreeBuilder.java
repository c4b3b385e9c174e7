/*
 * Builds a server-side tariff tree for one tariff tree and module from the database, then turns it
 * into TariffTreeNodeHolder objects. addMTreeItems walks up the chain of parent trees and appends
 * each level's node rows as "item" elements into one XML element, parents first, with deeper
 * levels marked by a larger deep value. loadTariffModuleTree reads those items back, groups them
 * by parent id and passes the parent-0 item to loadChild. loadChild recurses down and instantiates
 * each node through the class that the module's tariff.xml maps to its type. That type-to-class
 * map is loaded once per module and cached in _typesClasses.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public class AbstractTariffTreeBuilder
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Holder for one item element read back from the XML; parent 0 marks the root, and deep counts
     * how many parent-tree levels above the requested tree the item came from.
     */
    protected class TreeNode
    {
        int id;
        int parent;
        int deep;
        String type;
        Map<String, String> data;
    }

    //<module, <Type, Class>>
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, Class<?>>> _typesClasses = new ConcurrentHashMap<>();

    /**
     * The path is built from the module name, so module "m" gives
     * "/ru/seltevo/bgbilling/modules/m/common/tariff.xml". Returns null when no such resource
     * exists.
     */
    public InputStream getModuleTariffConfigIS( String module )
    {
        return AbstractTariffTreeBuilder.class.getResourceAsStream( "/ru/seltevo/bgbilling/modules/" + module + "/common/tariff.xml" );
    }

    /**
     * Returns the cached type-to-class map for the module and loads it on first use. When
     * tariff.xml is missing, nothing is cached and null is returned, so the next call tries again.
     * An IOException is logged, not rethrown.
     */
    protected ConcurrentHashMap<String, Class<?>> getTypesClasses( final String module)
    {
        ConcurrentHashMap<String, Class<?>> result = _typesClasses.get( module );

        if( result == null )
        {
            try (InputStream inputStream = getModuleTariffConfigIS( module ))
            {
                if( inputStream != null )
                {
                    result = loadChildsClasses( module, XMLUtils.parseDocument( new InputSource( inputStream ) ) );

                    _typesClasses.put( module, result );
                }
                else
                    log.error( "inputStream is null for module={}", module );
            }
            catch( IOException e )
            {
                log.error( e );
            }
        }

        return result;
    }

    /**
     * Maps the type attribute of each /data/tree/node element to the class named in its class2
     * attribute. A class that cannot be loaded is logged and left out, so nodes of that type later
     * get no instance and drop out of the tree with their subtrees. If two elements share a type,
     * the later one wins, and a null document gives an empty map.
     */
    private ConcurrentHashMap<String, Class<?>> loadChildsClasses( String module, Document doc )
    {
        ConcurrentHashMap<String, Class<?>> result = new ConcurrentHashMap<>();

        if( doc != null )
        {
            for( Element item : XMLUtils.selectElements( doc, "/data/tree/node" ) )
            {
                String type = item.getAttribute( "type" );
                String className = item.getAttribute( "class2" );

                try
                {
                    result.put( type, Class.forName( className ) );
                }
                catch( Exception ex )
                {
                    log.error( ex.getMessage(), ex );
                }
            }
        }

        return result;
    }

    /**
     * Appends the node rows of tariff tree treeId for module moduleId to tree as "item" elements,
     * after first appending those of its parent tree through a recursive call. Returns true only
     * when a module_tariff_tree row exists for the pair, and the recursive call's result is
     * ignored. Example: requested tree 10 whose parent is 4 gives tree 4's items first, with
     * editable=false and deep=1, then tree 10's items with editable=true and deep=0.
     */
    protected boolean addMTreeItems( Connection con, int treeId, int moduleId, Element tree, boolean editable, int deep ) throws BGException
    {
        if( log.isDebugEnabled() )
            log.debug( "addMTreeItems: treeId={}; moduleId={}", treeId, moduleId );

        int mtree = 0;
        int mtreeParent = 0;
        boolean result = false;

        String query = "SELECT id, parent_tree FROM module_tariff_tree WHERE mid=? AND tree_id=?";
        try (PreparedStatement ps = con.prepareStatement( query ))
        {
            ps.setInt( 1, moduleId );
            ps.setInt( 2, treeId );

            try (ResultSet rs = ps.executeQuery())
            {
                // Only the first matching row is read; with no row mtree stays 0 and nothing is
                // appended.
                if( rs.next() )
                {
                    mtree = rs.getInt( 1 );
                    mtreeParent = rs.getInt( 2 );
                }
            }
        }
        catch( Exception ex )
        {
            throw new BGException( ex );
        }

        if( log.isDebugEnabled() )
            log.debug( "addMTreeItems: mtree={}; mtreeParent={}", mtree, mtreeParent );

        if( mtree > 0 )
        {
            // A module tree row with no parent of its own falls back to the parent recorded for
            // the tariff tree itself.
            if( mtreeParent == 0 )
            {
                query = "SELECT parent_tree FROM tariff_tree WHERE id=?";
                try (PreparedStatement ps = con.prepareStatement( query ))
                {
                    ps.setInt( 1, treeId );

                    try (ResultSet rs = ps.executeQuery())
                    {
                        if( rs.next() )
                            mtreeParent = rs.getInt( 1 );
                    }
                }
                catch( Exception ex )
                {
                    throw new BGException( ex );
                }
            }

            if( log.isDebugEnabled() )
                log.debug( "addMTreeItems: mtreeParent={}", mtreeParent );

            // The parent chain is walked before this level's items are added, so inherited items
            // precede the tree's own; the walk stops at a level whose parent is 0.
            if( mtreeParent != 0 )
                addMTreeItems( con, mtreeParent, moduleId, tree, false, deep + 1 );

            // Each level sets this attribute, but the outermost call sets it last, so the final
            // value is the module tree id of the requested tree.
            tree.setAttribute( "id", String.valueOf( mtree ) );

            // Rows come in pos order, which becomes the order of children under each parent when
            // loadTariffModuleTree groups the items.
            query = "SELECT id, type, parent_node, data FROM mtree_node WHERE mtree_id=? ORDER BY pos";
            try (PreparedStatement ps = con.prepareStatement( query ))
            {
                ps.setInt( 1, mtree );

                try (ResultSet rs = ps.executeQuery())
                {
                    while( rs.next() )
                    {
                        Element item = XMLUtils.createElement( tree, "item" );
                        item.setAttribute( "id", rs.getString( 1 ) );
                        item.setAttribute( "type", rs.getString( 2 ) );
                        item.setAttribute( "parent", rs.getString( 3 ) );
                        item.setAttribute( "data", rs.getString( 4 ) );
                        item.setAttribute( "editable", String.valueOf( editable ) );
                        item.setAttribute( "deep", String.valueOf( deep ) );
                    }
                }
            }
            catch( Exception ex )
            {
                throw new BGException( ex );
            }

            result = true;
        }

        return result;
    }

    /**
     * Parses data made of key&value pairs separated by %, so "a&1%b&2" gives {a=1, b=2}. A token
     * that does not split into exactly two parts, such as "x", is dropped. StringTokenizer skips
     * empty tokens, so "a&&1" still gives a=1.
     */
    protected final HashMap<String, String> getDataInHash( String _data )
    {
        HashMap<String, String> result = new HashMap<>();

        StringTokenizer pairsSt = new StringTokenizer( _data, "%" );
        while( pairsSt.hasMoreTokens() )
        {
            String pair = pairsSt.nextToken();

            StringTokenizer key_value = new StringTokenizer( pair, "&" );
            if( key_value.countTokens() == 2 )
            {
                String key = key_value.nextToken();
                String value = key_value.nextToken();

                result.put( key, value );
            }
        }

        // The whole raw string is also kept under the empty key, which ModuleServiceTariffTreeNode
        // reads as its last fallback for the service id.
        result.put( "", _data );

        return result;
    }

    /**
     * Creates a fresh document whose root "tree" element collects all items; returns null when the
     * requested tree has no module tree row.
     */
    private Element getTreeElement( Connection con, int treeId, int moduleId ) throws BGException
    {
        Document doc = XMLUtils.newDocument();
        Element tree = doc.createElement( "tree" );
        doc.appendChild( tree );

        return addMTreeItems( con, treeId, moduleId, tree, true, 0 ) ? tree : null;
    }

    /**
     * Returns null in four cases: there is no module tree row, there is no item with parent 0, the
     * type map is unavailable, or the root node itself cannot be instantiated.
     */
    protected TariffModuleTree loadTariffModuleTree( Connection con, int treeId, int moduleId, String module ) throws BGException
    {
        Element tree = getTreeElement( con, treeId, moduleId );

        if( log.isDebugEnabled() )
        {
            log.debug( "module = {}; moduleId = {}; treeId = {}", module, moduleId, treeId );
            log.debug( "tree = {}", tree );
        }

        TariffTreeNodeHolder root = null;

        if( tree != null )
        {
            Map<Integer, List<TreeNode>> childsByParents = new HashMap<>();
            TreeNode rootNode = null;

            NodeList nodeList = tree.getElementsByTagName( "item" );
            int size = nodeList.getLength();
            for( int i = 0; i < size; i++ )
            {
                Element item = (Element) nodeList.item( i );

                TreeNode node = new TreeNode();
                node.id = Utils.parseInt( item.getAttribute( "id" ), -1 );
                node.type = item.getAttribute( "type" );
                node.data = getDataInHash( item.getAttribute( "data" ) );
                node.deep = Integer.parseInt( item.getAttribute( "deep" ) );
                node.parent = Integer.parseInt( item.getAttribute( "parent" ) );

                // If several items have parent 0, only the last one in document order is kept as
                // root.
                if( node.parent == 0 )
                    rootNode = node;
                else
                {
                    List<TreeNode> childs = childsByParents.get( node.parent );
                    if( childs == null )
                    {
                        childs = new ArrayList<>();
                        childsByParents.put( node.parent, childs );
                    }

                    childs.add( node );
                }
            }

            if( log.isDebugEnabled() )
                log.debug( "rootNode={}; childsByParents.size()={}", rootNode, childsByParents.size() );

            if( rootNode != null )
            {
                ConcurrentHashMap<String, Class<?>> typesClasses = getTypesClasses( module );
                if( typesClasses != null )
                    root = loadChild( treeId, typesClasses, rootNode, childsByParents, con, moduleId );
                else
                    log.error( "typesClasses = null for module = {}", module );
            }
        }

        if( root == null )
        {
            if( log.isDebugEnabled() )
                log.debug( "Root of tree not found for treeId: " + treeId + "; moduleId: " + moduleId );
            return null;
        }

        return new TariffModuleTree( root, treeId, moduleId, module );
    }

    /** Рекурсивная загрузка узла дерева тарификации
     *
     * @param typesClasses {@link Map< String, Class<?> >} - таблица {тип узла, класс узла}
     * @param node - {@link TreeNode} - описание узла
     * @param childsByParents - {@link Map< Integer, List< TreeNode >>} - таблица {id узла, список его дочерних узлов}
     * @param con - {@link Connection} - соединение с БД
     * @return - {@link TariffTreeNodeHolder} - загруженный узел дерева тарификации
     */
    private TariffTreeNodeHolder loadChild( final int treeId, ConcurrentHashMap<String, Class<?>> typesClasses, TreeNode node, Map<Integer, List<TreeNode>> childsByParents, final Connection con, final int moduleId )
    {
        // Children are built first and their list is removed from the map, so each list is used
        // once. A child that yields null is dropped from its parent without failing the build.
        List<TreeNode> children = childsByParents.remove( node.id );
        List<TariffTreeNodeHolder> childrenNodes = null;

        if( children != null )
        {
            childrenNodes = new ArrayList<>();
            for( TreeNode child : children )
            {
                TariffTreeNodeHolder n = loadChild( treeId, typesClasses, child, childsByParents, con, moduleId );
                if( n != null )
                    childrenNodes.add( n );
            }
        }

        Class<?> clazz = typesClasses.get( node.type );

        if( clazz != null )
        {
            try
            {
                TariffTreeNode<?, ?, ?, ?> result = null;

                try
                {
                    // The (int, ParameterMap) constructor is preferred, and the second form is
                    // tried only when the class lacks it.
                    Constructor<?> constr = clazz.getConstructor( new Class<?>[] { int.class, ParameterMap.class } );
                    result = (TariffTreeNode<?, ?, ?, ?>) constr.newInstance( node.id, new ParameterMap.DefaultParameterMap( node.data ) );
                }
                catch( NoSuchMethodException ex )
                {
                    // fall back to the constructor that also takes the connection and module id
                    try
                    {
                        Constructor<?> constr = clazz.getConstructor( new Class<?>[] { Connection.class, int.class, int.class, ParameterMap.class } );
                        // Arguments follow the declared order: connection, module id, then node
                        // id.
                        result = (TariffTreeNode<?, ?, ?, ?>) constr.newInstance( con, moduleId, node.id, new ParameterMap.DefaultParameterMap( node.data ) );
                    }
                    catch( NoSuchMethodException e )
                    {
                    }
                }

                // With neither constructor present, the node and its whole subtree are left out.
                if( result == null )
                {
                    return null;
                }

                // A node with no children entry gets a null array, while a node whose children all
                // failed gets an empty one.
                TariffTreeNodeHolder[] ch = childrenNodes != null ? childrenNodes.toArray( new TariffTreeNodeHolder[childrenNodes.size()] ) : null;

                // Packs treeId into the high 32 bits and node.id into the low 32, and the mask
                // keeps a negative node.id from sign-extending into the tree part; & binds tighter
                // than |. Example: treeId 3 and node id 5 give 0x00000003_00000005 = 12884901893.
                long treeNodeId = 0xffffffff_00000000L & ((long)treeId << 32) | 0x00000000_ffffffffL & node.id;

                return new TariffTreeNodeHolder( treeNodeId, node.deep, result, ch );
            }
            catch( Exception ex )
            {
                // Failures from reflection or from the holder constructor are logged with the type
                // and class, and the node is dropped.
                log.error( "tariff.tree.node.type = {}; class = {}", node.type, clazz );
            }
        }

        return null;
    }
}
