/*
 * Reads and writes rows of the contract_parameters_pref table as ContractParameterPref beans over
 * the connection it is given. The lookup methods build filters for the inherited list and get
 * calls, and every list is ordered by sort. getFromRS turns a row into a bean by unpacking a flags
 * byte, and updateImpl packs the same bits back. updateImpl inserts when the id is not positive
 * and updates otherwise. moveParam and updateSortPosition change only the sort column.
 */
package ru.seltevo.bgbilling.kernel.contract.param.server.bean;

import seltevo.billing.server.contract.bean.ContractParameterManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPref;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPrefType;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.common.model.IdTitle;

@Deprecated
public class ContractParameterPrefDao extends AbstractIdDao<ContractParameterPref>
{
    public ContractParameterPrefDao( Connection con )
    {
        // Passes the connection and table name to the base class; every query here uses the
        // inherited con and tableName.
        super( con, -1, "contract_parameters_pref" );
    }

    public List<ContractParameterPref> getContractParameterPrefList( ContractParameterPrefType prefEnum )
            throws BGException
    {
        // A null type or TYPE_UNKNOWN means no filter, so every preference is returned; any other
        // type filters on the pt column by its id.
        return list( prefEnum == null || prefEnum == ContractParameterPrefType.TYPE_UNKNOWN ? null
                : "pt=" + prefEnum.getId(), "sort" );
    }

    public List<ContractParameterPref> getContractParameterPrefList( Set<Integer> ids )
            throws BGException
    {
        // A null or empty set returns all preferences rather than none; otherwise the ids are
        // joined by Utils.toString into an id IN clause.
        return ids == null || ids.isEmpty() ? list( null, "sort" )
                : list( "id IN ( " + Utils.toString( ids ) + " )", "sort" );
    }

    public List<IdTitle> getContractParameterPrefIdTitleList( int paramTypeId )
            throws BGException
    {
        List<IdTitle> list = new ArrayList<>();
        // The type id goes through ContractParameterPrefType.getType, so any id that it maps to
        // TYPE_UNKNOWN lists preferences of every type.
        for( ContractParameterPref pref : getContractParameterPrefList( ContractParameterPrefType.getType( paramTypeId ) ) )
        {
            list.add( new IdTitle( pref.getId(), pref.getTitle() ) );
        }
        return list;
    }

    public void moveParam( int id, boolean up )
            throws BGException
    {
        try
        {
            ContractParameterPref pref = get( id );

            if( pref == null )
                throw new BGIllegalArgumentException();

            int currentPos = pref.getSort();
            int anotherId = 0;
            int anotherPos = 0;

            String query = null;

            // Up means the nearest smaller sort and down the nearest larger. The search covers the
            // whole table, not just this preference's type. Rows with an equal sort are never
            // picked because the comparison is strict.
            if( up )
                query = "SELECT id, sort FROM " + tableName + " WHERE sort<? AND id!=? ORDER BY sort DESC LIMIT 1";
            else
                query = "SELECT id, sort FROM " + tableName + " WHERE sort>? AND id!=? ORDER BY sort LIMIT 1";

            PreparedStatement ps = con.prepareStatement( query );
            ps.setInt( 1, currentPos );
            ps.setInt( 2, id );

            ResultSet rs = ps.executeQuery();

            if( rs.next() )
            {
                anotherId = rs.getInt( 1 );
                anotherPos = rs.getInt( 2 );
            }

            rs.close();
            ps.close();

            // Nothing changes when no neighbour is found, or when the neighbour's id or sort is 0.
            // Example: moving up from sort 5, with id 9 at sort 3, gives this row sort 3 and id 9
            // sort 5.
            if( anotherId != 0 && anotherPos != 0 )
            {
                ps = con.prepareStatement( "UPDATE " + tableName + " SET sort=? WHERE id=?" );

                ps.setInt( 1, anotherPos );
                ps.setInt( 2, id );

                ps.executeUpdate();

                ps.setInt( 1, currentPos );
                ps.setInt( 2, anotherId );

                ps.executeUpdate();

                ps.close();
            }
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }


    public void updateSortPosition( List<ContractParameterPref> list )
            throws BGException
    {
        // One prepared statement is rebound for each item, and each row is updated separately. An
        // empty list changes nothing, and ids missing from the table update no rows.
        try( PreparedStatement ps = con.prepareStatement( "UPDATE " + tableName + " SET sort=? WHERE id=?" ); )
        {
            for( ContractParameterPref contract : list )
            {
                ps.setInt( 1, contract.getSort() );
                ps.setInt( 2, contract.getId() );
                ps.executeUpdate();
            }
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }

    @Override
    protected ContractParameterPref getFromRS( ResultSet rs )
            throws SQLException,
            BGException
    {
        ContractParameterPref pref = new ContractParameterPref();
        pref.setId( rs.getInt( "id" ) );
        pref.setType( ContractParameterPrefType.getType( rs.getInt( "pt" ) ) );
        pref.setSort( rs.getInt( "sort" ) );
        pref.setTitle( rs.getString( "title" ) );
        // Bit 1 is history, 2 write, 4 read and 8 always visible. For example, flags 6 gives write
        // and read true, and history and always visible false.
        byte flags = rs.getByte( "flags" );
        pref.setHistory( ( flags & 0x01 ) > 0 );
        pref.setWrite( ( flags & 0x02 ) > 0 );
        pref.setRead( ( flags & 0x04 ) > 0 );
        pref.setAlwaysVisible( ( flags & 0x08 ) > 0 );

        return pref;
    }

    @Override
    protected void updateImpl( ContractParameterPref pref )
            throws BGException,
            SQLException
    {
        String query = null;
        PreparedStatement ps = null;

        // Packs the same bits that getFromRS reads, so history plus read gives 5.
        int flags = pref.isHistory() ? 1 : 0;
        flags |= pref.isWrite() ? 2 : 0;
        flags |= pref.isRead() ? 4 : 0;
        flags |= pref.isAlwaysVisible() ? 8 : 0;

        // A non-positive id means a new row. Its sort is replaced by one past the current maximum,
        // or by 1 for an empty table, so a maximum sort of 7 gives 8.
        if( pref.getId() <= 0 )
        {
            //новый
            query = "SELECT if( isnull( max(sort) ), 1, max(sort) + 1 ) FROM " + tableName;
            ps = con.prepareStatement( query );

            final ResultSet rs = ps.executeQuery();
            if( rs.next() )
            {
                pref.setSort( rs.getInt( 1 ) );
            }
            ps.close();

            query = "INSERT INTO " + tableName + " SET title=?, sort=?, flags=?, pt=?";

            ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS );
            // Parameter 4 differs between the branches: it is the type for an insert and the id
            // for an update, so an update never changes pt.
            ps.setInt( 4, pref.getType().getId() );
        }
        else
        {
            query = "UPDATE " + tableName + " SET title=?, sort=?, flags=? WHERE id=?";

            ps = con.prepareStatement( query );
            ps.setInt( 4, pref.getId() );
        }

        ps.setString( 1, pref.getTitle() );
        ps.setInt( 2, pref.getSort() );
        ps.setByte( 3, (byte)flags );
        ps.executeUpdate();

        // The id is still non-positive here for a new row, because it is only set below from the
        // generated key.
        if( pref.getId() <= 0 )
        {
            pref.setId( ServerUtils.lastInsertId( ps ) );
        }

        ps.close();

        // Runs after every insert or update, so ContractParameterManager's history map is reset
        // whenever a preference is saved.
        ContractParameterManager.resetParametersHistoryMap();
    }
}
