/*
 * Stores, reads, deletes and checks payment register items in a table whose name ServerUtils
 * derives from the prefix payment_register_item and the owning register's date, all through the
 * one JDBC connection given at construction. Writing goes through createTable first and then
 * inserts or updates depending on the item's id. The read, delete and duplicate-check paths return
 * early when that table does not exist. Items are tied to their register through the rid column
 * and turned back into objects by loadItemFromRS, which also parses the extra parameter string.
 * Duplicate detection matches on unique_id and yields a readable message rather than an exception.
 */
package ru.seltevo.bgbilling.kernel.integration.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.integration.common.bean.Register;
import ru.seltevo.bgbilling.kernel.integration.common.bean.RegisterItem;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class RegisterItemManager
{
    /**
     * Shared by every method; the caller supplies it, and nothing here closes it.
     */
    private Connection con;

    public RegisterItemManager( Connection con )
    {
        this.con = con;
    }

    /**
     * The columns defined here are exactly the ones updateRegisterItem writes and loadItemFromRS
     * reads. The rid and unique_id keys serve the WHERE rid=? and WHERE unique_id=? lookups.
     */
    public void createTable(String tableName) throws SQLException
    {
        String query = "CREATE TABLE " + tableName +" (" +
                "id int AUTO_INCREMENT PRIMARY KEY," +
                "unique_id varchar(60) NOT NULL," +
                "rid int default 0," +
                "cid int default 0," +
                "dt date," +
                "summa decimal(10,2) default 0," +
                "pid int default 0," +
                "ptid int default 0," +
                "comment varchar(200) default '', " +
                "extra_params TEXT, " +
                "KEY rid(rid)," +
                "KEY unique_id(unique_id) )";
        ServerUtils.checkAndCreatePeriodicTableName( con, tableName, query );
    }

    /**
     * The table comes from the register's date, not the item's own dt, so an item always lands
     * beside its register's other items.
     */
    public void updateRegisterItem( Register register, RegisterItem item )
        throws BGException
    {
        try
        {
            String query = null;
            PreparedStatement ps = null;

            String tableName = ServerUtils.getMonthTableName( "payment_register_item", register.getDate() );
            createTable( tableName );

            // A non-positive id means the item has never been saved. Only this branch asks for
            // generated keys, so the new id can be read back after the insert.
            if( item.getId() <= 0 )
            {
                query = "INSERT INTO " + tableName + " ( rid, cid, summa, pid, ptid, comment, dt, unique_id, extra_params ) "
                        + "VALUES ( ?, ?, ?, ?, ?, ?, ? , ?, ? )";
                ps = con.prepareStatement( query, PreparedStatement.RETURN_GENERATED_KEYS );
            }
            else
            {
                query = "UPDATE " + tableName + " SET rid=?, cid=?, summa=?, pid=?, ptid=?, comment=?, dt=?, unique_id=?, extra_params=? WHERE id=?";
                ps = con.prepareStatement( query );
                // Parameter 10 exists only in the UPDATE statement. The nine shared parameters
                // below are bound in the same column order for both statements.
                ps.setInt( 10, item.getId() );
            }

            ps.setInt( 1, item.getRegisterId() );
            ps.setInt( 2, item.getContractId() );
            ps.setBigDecimal( 3, item.getSumma() );
            ps.setInt( 4, item.getBalanceItemId() );
            ps.setInt( 5, item.getBalanceItemTypeId() );
            ps.setString( 6, item.getBalanceItemComment() );
            ps.setDate( 7, TimeUtils.convertDateToSqlDate( item.getDate() ) );
            ps.setString( 8, item.getUniqueId() );
            ps.setString( 9, item.extraParametersAsString() );
            ps.executeUpdate();

            // The id check repeats the earlier one, because the id has not changed yet. For
            // example, an item with id 0 is inserted and then gets the key the database assigned,
            // so a later call updates it instead of inserting again.
            if( item.getId() <= 0 )
            {
                item.setId( ServerUtils.lastInsertId( ps ) );
            }

            ps.close();
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }
    }

    public void deleteRegisterItems( Register register )
        throws BGException
    {
        String tableName = ServerUtils.getMonthTableName( "payment_register_item", register.getDate() );
        // With no table for that date there is nothing to delete, so the call quietly does
        // nothing.
        if( !ServerUtils.tableExists( con, tableName ) )
        {
            return;
        }
        String query = "DELETE FROM " + tableName + " WHERE rid=?";

        try ( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setInt( 1, register.getId() );

            ps.executeUpdate();
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }
    }

    public List<RegisterItem> getRegisterItems( Register register )
        throws BGException
    {
        List<RegisterItem> result = new ArrayList<RegisterItem>();

        String tableName = ServerUtils.getMonthTableName( "payment_register_item", register.getDate() );
        // A missing table gives an empty list, just as a register with no rows does.
        if( !ServerUtils.tableExists( con, tableName ) )
        {
            return result;
        }
        String query = "SELECT * FROM " + tableName + " WHERE rid=?";

        try ( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setInt( 1, register.getId() );

            ResultSet rs = ps.executeQuery();
            while( rs.next() )
            {
                RegisterItem item = new RegisterItem();
                loadItemFromRS( item, rs, register.getRegisterType() );
                result.add( item );
            }
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }

        return result;
    }

    /**
     * Returns null when the id is blank, when the date's table is missing, when nothing matches,
     * or when any exception occurs (its stack trace is printed first). Otherwise it returns a
     * message naming the first matching item's register title and date. Only the table for this
     * register's date is searched.
     */
    public String checkItemsWithUniqueId( Register register, String id )
    {
        try
        {
            if( Utils.isBlankString( id ) )
            {
                return null;
            }

            String tableName = ServerUtils.getMonthTableName( "payment_register_item", register.getDate() );

            if( !ServerUtils.tableExists( con, tableName ) )
            {
                return null;
            }

            // LEFT JOINs keep an item in the result even when its register or contract row is
            // absent. In that case the register title or date reads as null.
            String query = "SELECT item.id, register.date, register.title, contract.title FROM " + tableName
                    + " AS item LEFT JOIN payment_register  AS register ON item.rid=register.id LEFT JOIN contract ON item.cid=contract.id WHERE unique_id=?";

            PreparedStatement ps = con.prepareStatement( query );
            ps.setString( 1, id );

            ResultSet rs = ps.executeQuery();
            if( rs.next() )
            {
                // Columns are read by position: 2 is the register date, 3 the register title, 4
                // the contract title.
                String error =  "запись с аналогичным id есть в реестре "+rs.getString(3)+" от "+TimeUtils.formatDate( rs.getDate( 2 ) );
                String contract = rs.getString( 4 );

                // The contract part is added only when the joined contract title is non-blank. For
                // example, an item with cid 0 and no matching contract gets no contract suffix.
                if( Utils.notBlankString( contract ) )
                {
                    error = error + " договор "+contract;
                }

                rs.close();
                ps.close();
                return error;
            }
            rs.close();
            ps.close();
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
            return null;
        }
        return null;
    }

    private void loadItemFromRS( RegisterItem item, ResultSet rs, int type )
        throws SQLException
    {
        item.setId( rs.getInt( "id" ) );
        item.setBalanceItemId( rs.getInt( "pid" ) );
        item.setBalanceItemTypeId( rs.getInt( "ptid" ) );
        item.setRegisterId( rs.getInt( "rid" ) );
        item.setSumma( rs.getBigDecimal( "summa" ) );
        item.setContractId( rs.getInt( "cid" ) );
        item.setBalanceItemComment( rs.getString( "comment" ) );
        item.setDate( rs.getDate( "dt" ) );

        // extra params are stored as "key:value;key:value"
        String params = rs.getString( "extra_params" );
        // A blank string leaves the item's extra parameters untouched.
        if( Utils.notBlankString( params ) )
        {
            Map<String, String> extraParametersMap = new HashMap<String, String>();
            String[] extra = params.split( ";" );
            for( int i = 0; i < extra.length; i++ )
            {
                // Each piece is trimmed and split at its first colon. Pieces without a colon are
                // skipped, and a later duplicate key overwrites an earlier one. For example, "
                // a:1;b:x:y;c" gives a→"1" and b→"x:y".
                String parameter = extra[i].trim();
                if( parameter.contains( ":" ) )
                {
                    String key = parameter.substring( 0, parameter.indexOf( ":" ) );
                    String value = parameter.substring( parameter.indexOf( ":" ) + 1, parameter.length() );
                    extraParametersMap.put( key, value );
                }
            }
            item.setExtraParametersMap( extraParametersMap );
        }

        // Any exception while reading unique_id is ignored, which leaves the item's unique id as
        // it was.
        try{
            item.setUniqueId( rs.getString( "unique_id" ) );
        }catch(Exception ex){}

    }
}
