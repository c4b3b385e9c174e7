/*
 * Stores cost maps and their coded items in tables named from the TableManager prefix, and builds
 * the items of a map into a prefix tree. Map rows (id, title) go through the inherited id-DAO
 * methods. Items are keyed by map id and code and written by an update that falls back to an
 * insert; single edits and bulk tab-separated import share this path. getTree reads a map's items
 * ordered by code and nests each under the deepest preceding code that is its prefix, and
 * exportMap walks that tree to produce text in the import format. Every write path marks the
 * module's zone_map modification time.
 */
package ru.seltevo.bgbilling.kernel.base.phone.server.bean;

import seltevo.billing.server.tariff.voice.bean.TableManager;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.CostMap;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.CostMapItem;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;

public class CostMapManager
    extends AbstractIdDao<CostMap>
    implements Directory<CostMap>
{
    private final String itemTableName;
    private final String destTableName;
    private final String codesTableName;

    /**
     * The map table name has no module suffix, while the item, destination and geographic code
     * tables end with the module id; for module 5 the item table is the prefix plus
     * cost_map_item_5.
     */
    public CostMapManager( Connection con, int mid )
    {
        super( con, mid, TableManager.getPrefix( con, mid ) + "cost_map" );

        final String prefix = TableManager.getPrefix( con, mid );
        this.codesTableName = prefix + "geographic_code_" + mid;
        this.destTableName = prefix + "dest_" + mid;
        this.itemTableName = prefix + "cost_map_item_" + mid;
    }

    @Override
    protected CostMap getFromRS( ResultSet rs )
            throws SQLException
    {
        final CostMap result = new CostMap();
        result.setId( rs.getInt( "id" ) );
        result.setTitle( rs.getString( "title" ) );
        return result;
    }

    @Override
    protected void updateImpl( CostMap costMap )
            throws BGException, SQLException
    {
        PreparedStatement ps;

        // An id of zero or less marks a new map: it is inserted and the generated key is written
        // back to the object. Otherwise the row with that id gets the new title.
        if( costMap.getId() <= 0 )
        {
            ps = con.prepareStatement( "INSERT INTO " + tableName + " (title) VALUES (?)", Statement.RETURN_GENERATED_KEYS );
        }
        else
        {
            ps = con.prepareStatement( "UPDATE " + tableName + " SET title=? WHERE id=?" );
            // The title is parameter 1 in both statements, so only the UPDATE needs the id bound,
            // as parameter 2.
            ps.setInt( 2, costMap.getId() );
        }
        ps.setString( 1, costMap.getTitle() );
        ps.executeUpdate();
        if( costMap.getId() <= 0 )
        {
            costMap.setId( ServerUtils.lastInsertId( ps ) );
        }
        ps.close();
        ServerUtils.changeLastModificationTime( con, "zone_map_" + moduleId );
    }

    public List<CostMap> list( final String orderBy )
            throws BGException
    {
        // A null order falls back to ordering by title; any other string is passed through to the
        // inherited list as the order clause.
        if( orderBy == null )
        {
            return list( null, "title" );
        }
        return list( null, orderBy );
    }

    @Override
    public List<CostMap> list()
            throws BGException
    {
        return list( null );
    }

    @Override
    public CostMap get( final String title )
            throws BGException
    {
        // Looks up a single map by exact title through the inherited filtered get.
        return get( "title=?", title );
    }

    /**
     * Returns a root item with an empty code whose children are the map's items, nested by code
     * prefix. With destination set, each item also gets the destination id and title found through
     * the geographic code table joined on the exact code; otherwise it gets its comment instead.
     */
    public CostMapItem getTree( final int costMapId, boolean destination )
            throws BGException
    {
        try
        {
            final CostMapItem root = new CostMapItem();
            root.setCode( "" );

            if( destination )
            {
                PreparedStatement ps = con.prepareStatement( "SELECT item.id, item.code, item.cost, codes.dest_id, dest.title, item.title" + " FROM "
                                                             + itemTableName
                                                             + " as item"
                                                             + " LEFT JOIN "
                                                             + codesTableName
                                                             + " AS codes ON codes.code=item.code"
                                                             + " LEFT JOIN "
                                                             + destTableName
                                                             + " AS dest ON dest.id=codes.dest_id"
                                                             + " WHERE item.map_id=? ORDER BY item.code" );

                // path holds the chain of open nodes, with root at index 0, so root plus at most
                // 19 nested codes fit.
                final CostMapItem[] path = new CostMapItem[20];

                String lastCode = root.getCode();
                int level = 0;
                path[level] = root;
                ps.setInt( 1, costMapId );
                final ResultSet rs = ps.executeQuery();
                while( rs.next() )
                {
                    final String currCode = rs.getString( 2 );

                    final CostMapItem code = new CostMapItem();
                    code.setId( rs.getInt( 1 ) );
                    code.setCode( currCode );
                    code.setCost( rs.getBigDecimal( 3 ) );
                    code.setDestinationId( rs.getInt( 4 ) );
                    code.setDestination( rs.getString( 5 ) );
                    code.setTitle( rs.getString( 6 ) );

                    // Rows arrive sorted by code, so each code comes after its prefixes. If a code
                    // does not extend the previous one, the loop climbs to the nearest open
                    // ancestor that it starts with. Root's empty code matches any string, so level
                    // never drops below 0. Example: after 7, 749 and 7495, the code 78 fails 749
                    // at level 2, matches 7 at level 1, and takes 749's place at path[2].
                    if( !currCode.startsWith( lastCode ) )
                    {
                        while( --level >= 0 )
                        {
                            if( currCode.startsWith( path[level].getCode() ) )
                            {
                                break;
                            }
                        }
                    }

                    // The new item becomes the deepest open node, so the next row is tested
                    // against it first.
                    CostMapItem parent = path[level];
                    parent.addChild( code );
                    path[++level] = code;
                    lastCode = currCode;
                }
                rs.close();
                ps.close();
            }
            else
            {
                PreparedStatement ps = con.prepareStatement( "SELECT item.id, item.code, item.cost, item.title, item.comment FROM "
                                                             + itemTableName
                                                             + " as item"
                                                             + " WHERE item.map_id=? ORDER BY item.code" );

                final CostMapItem[] path = new CostMapItem[20];

                String lastCode = root.getCode();
                int level = 0;
                path[level] = root;
                ps.setInt( 1, costMapId );
                final ResultSet rs = ps.executeQuery();
                while( rs.next() )
                {
                    final String currCode = rs.getString( 2 );

                    final CostMapItem code = new CostMapItem();
                    code.setId( rs.getInt( 1 ) );
                    code.setCode( currCode );
                    code.setCost( rs.getBigDecimal( 3 ) );
                    code.setTitle( rs.getString( 4 ) );
                    code.setComment( rs.getString( 5 ) );

                    // Same prefix-nesting walk as in the destination branch, over the item columns
                    // only.
                    if( !currCode.startsWith( lastCode ) )
                    {
                        while( --level >= 0 )
                        {
                            if( currCode.startsWith( path[level].getCode() ) )
                            {
                                break;
                            }
                        }
                    }

                    CostMapItem parent = path[level];
                    parent.addChild( code );
                    path[++level] = code;
                    lastCode = currCode;
                }
                rs.close();
                ps.close();
            }
            return root;
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }

    /**
     * Runs one upsert, then closes and clears the cached statements so that a later call prepares
     * them again.
     */
    public void updateItem( final int costMapId, final CostMapItem item )
            throws BGException
    {
        try
        {
            updateItemImpl( costMapId, item );
            if( updateItemPS != null )
            {
                updateItemPS.close();
                updateItemPS = null;
            }
            if( insertItemPS != null )
            {
                insertItemPS.close();
                insertItemPS = null;
            }
            ServerUtils.changeLastModificationTime( con, "zone_map_" + moduleId );
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }

    /**
     * Kept between upsert calls so that importMap's loop prepares each statement only once.
     */
    private PreparedStatement insertItemPS = null;
    private PreparedStatement updateItemPS = null;

    /**
     * Updates the item that matches the map id and code; when no row matches, it inserts one with
     * the same values. Cost, title and comment are written as given, nulls included.
     */
    private void updateItemImpl( final int costMapId, final CostMapItem item )
            throws SQLException
    {
        if( updateItemPS == null )
        {
            updateItemPS = con.prepareStatement( "UPDATE " + itemTableName + " SET cost=?, title=?, comment=? WHERE map_id=? AND code=?" );
        }
        updateItemPS.setBigDecimal( 1, item.getCost() );
        updateItemPS.setString( 2, item.getTitle() );
        updateItemPS.setString( 3, item.getComment() );
        updateItemPS.setInt( 4, costMapId );
        updateItemPS.setString( 5, item.getCode() );
        if( updateItemPS.executeUpdate() == 0 )
        {
            // no records to update -> insert
            if( insertItemPS == null )
            {
                insertItemPS = con.prepareStatement( "INSERT INTO " + itemTableName + " (map_id, code, cost, title, comment) VALUES (?,?,?,?,?)" );
            }
            insertItemPS.setInt( 1, costMapId );
            insertItemPS.setString( 2, item.getCode() );
            insertItemPS.setBigDecimal( 3, item.getCost() );
            insertItemPS.setString( 4, item.getTitle() );
            insertItemPS.setString( 5, item.getComment() );
            insertItemPS.executeUpdate();
        }
        // Marked on every call, so an import marks it once per item and once more at the end.
        ServerUtils.changeLastModificationTime( con, "zone_map_" + moduleId );
    }

    public void deleteItem( final int costMapId, final String code )
            throws BGException
    {
        try
        {
            // Removes only the item with exactly this code; items whose codes extend it stay in
            // the table.
            final PreparedStatement ps = con.prepareStatement( "DELETE FROM " + itemTableName + " WHERE map_id=? AND code=?" );
            ps.setInt( 1, costMapId );
            ps.setString( 2, code );
            ps.executeUpdate();
            ps.close();

            ServerUtils.changeLastModificationTime( con, "zone_map_" + moduleId );
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }

    public void importMap( int costMapId, final String data, String prfx, boolean update )
            throws BGException
    {
        try
        {
            // A blank prefix is treated as no prefix.
            if( Utils.isBlankString( prfx ) )
            {
                prfx = null;
            }
            // line format: code<TAB>title<TAB>cost<TAB>comment (or code<TAB>cost)

            final List<CostMapItem> result = new ArrayList<CostMapItem>();
            String strings[] = data.split( "\n" );
            for( String string : strings )
            {
                // Consecutive tabs collapse into one separator, so an empty middle field shifts
                // the columns: code, tab, tab, 5 is read as code and cost. Lines with fewer than
                // two fields are skipped.
                String params[] = string.split( "[\\t]+" );
                if( params.length > 1 )
                {
                    String comment = null;
                    if( params.length > 3 )
                    {
                        comment = params[3];
                    }
                    // A missing or blank comment is replaced by the raw code field.
                    if( Utils.isBlankString( comment ) )
                    {
                        comment = params[0];
                    }
                    BigDecimal cost;
                    String title;
                    // With three or more fields, the cost is the third field and the title the
                    // second. With two fields, the second is the cost and the title stays null. A
                    // decimal comma becomes a point, so 495, Moscow, 1,50, city gives cost 1.50,
                    // title Moscow and comment city; null is passed as the parse default.
                    if( params.length > 2 )
                    {
                        cost = Utils.parseBigDecimal( params[2].trim().replaceAll( ",", "." ), null );
                        title = params[1];
                        if( Utils.isBlankString( title ) )
                        {
                            title = null;
                        }
                    }
                    else
                    {
                        cost = Utils.parseBigDecimal( params[1].trim().replaceAll( ",", "." ), null );
                        title = null;
                    }
                    // parsePrefixes expands the code field into a list of codes. Each code becomes
                    // an item that shares the line's cost, title and comment, with the request
                    // prefix prepended when one was given.
                    final List<String> prefixes = GeographicCodeManager.parsePrefixes( params[0], true );
                    for( String prefix : prefixes )
                    {
                        final CostMapItem item = new CostMapItem();
                        if( prfx == null )
                        {
                            item.setCode( prefix );
                        }
                        else
                        {
                            item.setCode( prfx + prefix );
                        }
                        item.setCost( cost );
                        item.setTitle( title );
                        item.setComment( comment );
                        result.add( item );
                    }
                }
            }

            // Without update, the whole map is cleared before loading, so codes absent from the
            // data disappear. With update, listed codes are overwritten or added and all other
            // codes are kept.
            if( !update )
            {
                final PreparedStatement ps = con.prepareStatement( "DELETE FROM " + itemTableName + " WHERE map_id=?" );
                ps.setInt( 1, costMapId );
                ps.executeUpdate();
                ps.close();
            }

            // A later line with the same code overwrites an earlier one, because each item goes
            // through the update-then-insert path.
            for( CostMapItem item : result )
            {
                updateItemImpl( costMapId, item );
            }

            ServerUtils.changeLastModificationTime( con, "zone_map_" + moduleId );
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }

    /**
     * Optionally narrows the tree to the node found for code, then returns only that node's
     * descendants as lines, not the node itself. When no node is found, the result is an empty
     * string.
     */
    public String exportMap( final int costMapId, final String code )
            throws BGException
    {
        // The tree is built without destinations; that query still reads title and comment.
        CostMapItem root = getTree( costMapId, false );

        if( Utils.notBlankString( code ) )
        {
            root = root.findCode( code );
        }

        final StringBuilder result = new StringBuilder( 100 );

        if( root != null )
        {
            exportMap( root, result );
        }

        return result.toString();
    }

    /**
     * Writes each child as code, title, cost and comment separated by tabs, then recurses into it,
     * so lines come out depth first in the same order as the sorted codes. A null cost becomes an
     * empty field.
     */
    private void exportMap( final CostMapItem item, final StringBuilder sb )
    {
        final List<CostMapItem> children = item.getChildren();
        if( children != null )
        {
            for( CostMapItem child : children )
            {
                final String cost = ( child.getCost() != null ? child.getCost().toString() : "" );
                sb.append( child.getCode() )
                  .append( "\t" )
                  .append( Utils.maskNull( child.getTitle() ) )
                  .append( "\t" )
                  .append( cost )
                  .append( "\t" )
                  .append( Utils.maskNull( child.getComment() ) )
                  .append( "\n" );
                exportMap( child, sb );
            }
        }
    }
}
