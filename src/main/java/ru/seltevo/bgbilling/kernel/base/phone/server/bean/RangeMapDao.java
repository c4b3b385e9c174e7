/*
 * Stores range maps and their dated number ranges in module-specific database tables. A map row
 * holds only an id and a title in the prefixed range_map table, while its items live in a
 * per-module item table keyed by mapId. Items are listed, written one at a time, deleted, or
 * loaded in bulk from tab-separated text, and exported back in the five-column layout that the
 * import accepts. Each write method in this class records a modification time under the key
 * zone_map_ plus the module id.
 */
package ru.seltevo.bgbilling.kernel.base.phone.server.bean;

import seltevo.billing.server.tariff.voice.bean.TableManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMap;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMapItem;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;

public class RangeMapDao
    extends AbstractIdDao<RangeMap>
    implements Directory<RangeMap>
{
    /**
     * Per-module item table: prefix plus range_map_item_ plus the module id, so module 5 uses
     * prefix + "range_map_item_5".
     */
    private final String itemTableName;

    /**
     * Accepts one or more comma-separated column names, each optionally followed by ASC or DESC in
     * any case, so "title desc, id" passes while text with other characters fails. The whole
     * string must match, which limits what reaches the ORDER BY clause.
     */
    private static final Pattern ORDER_BY_PATTERN = Pattern.compile(
        "(?i)[A-Za-z_][A-Za-z0-9_.]*(\\s+(ASC|DESC))?(\\s*,\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(ASC|DESC))?)*" );

    public RangeMapDao( Connection con, int mid )
    {
        // The map table takes only the prefix, with no module suffix, unlike the item table built
        // below.
        super( con, mid, TableManager.getPrefix( con, mid ) + "range_map" );

        String prefix = TableManager.getPrefix( con, mid );
        this.itemTableName = prefix + "range_map_item_" + mid;
    }

    @Override
    protected RangeMap getFromRS( ResultSet rs ) throws SQLException
    {
        // Only id and title are read, so a map fetched through the inherited methods carries no
        // items; listItems loads those separately.
        RangeMap result = new RangeMap();
        result.setId( rs.getInt( "id" ) );
        result.setTitle( rs.getString( "title" ) );
        return result;
    }

    @Override
    protected void updateImpl( RangeMap b )
        throws BGException, SQLException
    {
        PreparedStatement ps;
        // An id of zero or less means a new map, so it is inserted and the generated key is read
        // back into the bean; otherwise the row with that id is updated.
        if( b.getId() <= 0 )
        {
            ps = con.prepareStatement( "INSERT INTO " + tableName + " (title) VALUES (?)", Statement.RETURN_GENERATED_KEYS );
        }
        else
        {
            ps = con.prepareStatement( "UPDATE " + tableName + " SET title=? WHERE id=?" );
            // JDBC parameters may be bound in any order, so id is bound before title without
            // affecting the statement.
            ps.setInt( 2, b.getId() );
        }
        ps.setString( 1, b.getTitle() );
        ps.executeUpdate();
        // Re-checks the same condition because the id is still unset until it is assigned here,
        // after the insert.
        if( b.getId() <= 0 )
            b.setId( ServerUtils.lastInsertId( ps ) );
        ps.close();

        ServerUtils.changeLastModificationTime( con, "zone_map_" + moduleId );
    }

    public List<RangeMap> list( String orderBy )
        throws BGException
    {
        // A null order, or one failing the pattern, falls back to sorting by title; a valid one is
        // trimmed before use, so " id " becomes "id".
        if( orderBy == null || !ORDER_BY_PATTERN.matcher( orderBy.trim() ).matches() )
            orderBy = "title";
        else
            orderBy = orderBy.trim();
        return list( null, orderBy );
    }

    @Override
    public List<RangeMap> list()
        throws BGException
    {
        // The cast picks the single-String overload above, so the default list is ordered by
        // title.
        return list( (String)null );
    }

    @Override
    public RangeMap get( String title )
        throws BGException
    {
        // Looks up a map by exact title through the inherited parameterised query.
        return get( "title=?", title );
    }

    /**
     * Returns the items of one map ordered by rangeFrom; with a date, only items whose period
     * covers it are kept.
     */
    public List<RangeMapItem> listItems( int costMapId, Date date )
        throws BGException
    {
        try
        {
            ArrayList<RangeMapItem> result = new ArrayList<RangeMapItem>();

            StringBuilder sb = new StringBuilder();
            sb.append( "SELECT item.id, item.rangeFrom, item.rangeTo, item.dateFrom, item.dateTo, item.title, item.comment FROM " ).append( itemTableName ).append( " as item WHERE item.mapId=?" );
            if( date != null )
            {
                // A null dateFrom or dateTo counts as open-ended, so an item with neither date
                // matches every date.
                sb.append( " AND (item.dateFrom IS NULL OR item.dateFrom<=?) AND (item.dateTo IS NULL OR item.dateTo>=?)" );
            }
            sb.append( " ORDER BY item.rangeFrom" );

            PreparedStatement ps = con.prepareStatement( sb.toString() );
            ps.setInt( 1, costMapId );
            if( date != null )
            {
                // The same date fills both the lower and the upper bound placeholders.
                ps.setDate( 2, TimeUtils.convertDateToSqlDate( date ) );
                ps.setDate( 3, TimeUtils.convertDateToSqlDate( date ) );
            }
            ResultSet rs = ps.executeQuery();
            while( rs.next() )
            {
                RangeMapItem code = new RangeMapItem();
                code.setId( rs.getInt( 1 ) );
                code.setRangeFrom( rs.getString( 2 ) );
                code.setRangeTo( rs.getString( 3 ) );
                code.setDateFrom( TimeUtils.convertSqlDateToDate( rs.getDate( 4 ) ) );
                code.setDateTo( TimeUtils.convertSqlDateToDate( rs.getDate( 5 ) ) );
                code.setTitle( rs.getString( 6 ) );
                code.setComment( rs.getString( 7 ) );
                result.add( code );
            }

            rs.close();
            ps.close();

            // The list is complete at this point, so spare capacity is released before returning.
            result.trimToSize();

            return result;
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }

    public void updateItem( int costMapId, RangeMapItem item )
        throws BGException
    {
        try
        {
            updateItemImpl( costMapId, item );
            // The cached statements are closed after each single-item call so they do not outlive
            // it; importMap instead calls updateItemImpl directly and reuses them across its loop.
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
     * Created lazily by updateItemImpl and kept between calls so a bulk import prepares each
     * statement once.
     */
    private PreparedStatement insertItemPS = null;
    private PreparedStatement updateItemPS = null;

    private void updateItemImpl( int rangeMapId, RangeMapItem item )
        throws SQLException
    {
        // A positive id updates the existing row; the WHERE clause also checks mapId, so an id
        // that belongs to another map changes no row. No generated key is read on insert, so the
        // item's id is left as it was.
        if( item.getId() > 0 )
        {
            if( updateItemPS == null )
                updateItemPS = con.prepareStatement( "UPDATE " + itemTableName + " SET rangeFrom=?, rangeTo=?, dateFrom=?, dateTo=?, title=?, comment=? WHERE mapId=? AND id=?" );
            updateItemPS.setString( 1, item.getRangeFrom() );
            updateItemPS.setString( 2, item.getRangeTo() );
            updateItemPS.setDate( 3, TimeUtils.convertDateToSqlDate( item.getDateFrom() ) );
            updateItemPS.setDate( 4, TimeUtils.convertDateToSqlDate( item.getDateTo() ) );
            updateItemPS.setString( 5, item.getTitle() );
            updateItemPS.setString( 6, item.getComment() );
            updateItemPS.setInt( 7, rangeMapId );
            updateItemPS.setInt( 8, item.getId() );
            updateItemPS.executeUpdate();
        }
        else
        {
            if( insertItemPS == null )
                insertItemPS = con.prepareStatement( "INSERT INTO " + itemTableName + " (mapId, rangeFrom, rangeTo, dateFrom, dateTo, title, comment) VALUES (?,?,?,?,?,?,?)" );
            insertItemPS.setInt( 1, rangeMapId );
            insertItemPS.setString( 2, item.getRangeFrom() );
            insertItemPS.setString( 3, item.getRangeTo() );
            insertItemPS.setDate( 4, TimeUtils.convertDateToSqlDate( item.getDateFrom() ) );
            insertItemPS.setDate( 5, TimeUtils.convertDateToSqlDate( item.getDateTo() ) );
            insertItemPS.setString( 6, item.getTitle() );
            insertItemPS.setString( 7, item.getComment() );
            insertItemPS.executeUpdate();
        }
        ServerUtils.changeLastModificationTime( con, "zone_map_" + moduleId );
    }

    public void deleteItem( int rangeMapId, int id )
        throws BGException
    {
        try
        {
            // Deletion is scoped by both map and item id, so a mismatched pair removes nothing.
            PreparedStatement ps = con.prepareStatement( "DELETE FROM " + itemTableName + " WHERE mapId=? AND id=?" );
            ps.setInt( 1, rangeMapId );
            ps.setInt( 2, id );
            ps.executeUpdate();
            ps.close();
            ServerUtils.changeLastModificationTime( con, "zone_map_" + moduleId );
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }

    /**
     * Parses one item per line, then either replaces all items of the map or, with update set,
     * writes them without first deleting. A blank prefix is treated as none; otherwise it is
     * prepended to both range bounds.
     */
    public void importMap( int costMapId, String data, String prfx, boolean update )
        throws BGException
    {
        try
        {
            if( Utils.isBlankString( prfx ) )
                prfx = null;

            List<RangeMapItem> result = new ArrayList<RangeMapItem>();

            String[] strings = data.split( "\n" );
            for( String string : strings )
            {
                // The limit of -1 keeps trailing empty fields, so "100\t\t" yields three fields
                // rather than one.
                String[] params = string.split( "[\\t]", -1 );
                if( params.length > 0 )
                {
                    String comment = null;
                    if( params.length > 4 )
                        comment = params[4];
                    // With no comment column or a blank one, the raw first field is used, so line
                    // "200-299" gets comment "200-299".
                    if( Utils.isBlankString( comment ) )
                        comment = params[0];

                    Date dateFrom;
                    Date dateTo;
                    String title;
                    // Four or more fields mean the layout range, title, dateFrom, dateTo and an
                    // optional comment, as exportMap writes it; fewer fields mean range, then
                    // optional dateFrom and dateTo, with no title. Dates are parsed as dd.MM.yyyy.
                    if( params.length > 3 )
                    {
                        dateFrom = TimeUtils.parseDate( params[2].trim(), "dd.MM.yyyy" );
                        dateTo = TimeUtils.parseDate( params[3].trim(), "dd.MM.yyyy" );
                        title = params[1];
                        if( Utils.isBlankString( title ) )
                            title = null;
                    }
                    else
                    {
                        if( params.length > 1 )
                            dateFrom = TimeUtils.parseDate( params[1].trim(), "dd.MM.yyyy" );
                        else
                            dateFrom = null;

                        if( params.length > 2 )
                            dateTo = TimeUtils.parseDate( params[2].trim(), "dd.MM.yyyy" );
                        else
                            dateTo = null;

                        title = null;
                    }

                    String rangeFrom, rangeTo;
                    // Splits at the first hyphen: "100-199" gives 100 and 199, while "555" with no
                    // hyphen gives 555 for both bounds.
                    int index = params[0].indexOf( '-' );
                    if( index >= 0 )
                    {
                        rangeFrom = params[0].substring( 0, index );
                        rangeTo = params[0].substring( index + 1, params[0].length() );
                    }
                    else
                    {
                        rangeFrom = params[0];
                        rangeTo = params[0];
                    }

                    RangeMapItem item = new RangeMapItem();
                    // With prefix "7", the range 123-129 is stored as 7123 to 7129.
                    if( prfx == null )
                    {
                        item.setRangeFrom( rangeFrom );
                        item.setRangeTo( rangeTo );
                    }
                    else
                    {
                        item.setRangeFrom( prfx + rangeFrom );
                        item.setRangeTo( prfx + rangeTo );
                    }
                    item.setDateFrom( dateFrom );
                    item.setDateTo( dateTo );
                    item.setTitle( title );
                    item.setComment( comment );

                    result.add( item );
                }
            }

            // All lines are parsed before any row is written, and without update every existing
            // item of the map is deleted first.
            if( !update )
            {
                PreparedStatement ps = con.prepareStatement( "DELETE FROM " + itemTableName + " WHERE mapId=?" );
                ps.setInt( 1, costMapId );
                ps.executeUpdate();
                ps.close();
            }
            // Items built here have no id set, so each goes through the insert path of
            // updateItemImpl.
            for( RangeMapItem item : result )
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

    public String exportMap( int costMapId )
        throws BGException
    {
        // A null date disables the period filter, so every item of the map is exported in
        // rangeFrom order.
        List<RangeMapItem> list = listItems( costMapId, null );
        StringBuilder result = new StringBuilder( 100 );
        exportMap( list, result );
        return result.toString();
    }

    private void exportMap( final List<RangeMapItem> children, final StringBuilder sb )
    {
        if( children != null )
        {
            for( RangeMapItem child : children )
            {
                // Writes one line per item as from-to, title, dateFrom, dateTo and comment
                // separated by tabs; a null list produces an empty string.
                sb.append( child.getRangeFrom() ).append( '-' ).append( child.getRangeTo() ).append( "\t" ).append( Utils.maskNull( child.getTitle() ) ).append( "\t" ).
                    append( TimeUtils.formatDate( child.getDateFrom() ) ).append( "\t" ).append( TimeUtils.formatDate( child.getDateTo() ) ).append( "\t" ).append( Utils.maskNull( child.getComment() ) ).append( "\n" );
            }
        }
    }
}
