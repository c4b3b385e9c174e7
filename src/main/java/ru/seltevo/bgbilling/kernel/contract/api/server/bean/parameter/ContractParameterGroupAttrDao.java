/*
 * Data access for contract parameter definitions in contract_parameters_pref and for their
 * membership in parameter groups through contract_parameter_group, where gid is the group and pid
 * the parameter. The stored numeric pt column is mapped to EntitySpecAttrType codes, and
 * toParameterType maps back when a row is inserted. Four boolean options are packed into the flags
 * bitmask. Reads, saves and deletes go through the AbstractIdDao hooks getFromRS, updateImpl and
 * deleteImpl. Deletion is refused while any group still references the parameter, and each
 * successful save resets ContractParameterManager's parameter history map.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter;

import seltevo.billing.server.contract.bean.ContractParameterManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

public class ContractParameterGroupAttrDao
    extends AbstractIdDao<ContractParameterGroupAttr>
    implements Directory<ContractParameterGroupAttr>
{
    public ContractParameterGroupAttrDao( Connection con )
    {
        // The table name given to the base class is what the queries below use as tableName.
        super(con, 0, "contract_parameters_pref");
    }

    /**
     * Maps stored pt values 1–11 to entity attribute type codes. For example, 9 gives the PHONE
     * code, and any other value, 0 included, gives 0.
     */
    private static int toEntityType(final int pt)
    {
        switch (pt)
        {
            case 1:		return EntitySpecAttrType.TEXT.getCode();
            case 2: 	return EntitySpecAttrType.ADDRESS.getCode();
            case 3: 	return EntitySpecAttrType.EMAIL.getCode();
            case 4: 	return EntitySpecAttrType.SERVICING_PERSON.getCode();
            case 5: 	return EntitySpecAttrType.BOOLEAN.getCode();
            case 6: 	return EntitySpecAttrType.DATE.getCode();
            case 7: 	return EntitySpecAttrType.LIST.getCode();
            case 8: 	return EntitySpecAttrType.CONTRACT.getCode();
            case 9: 	return EntitySpecAttrType.PHONE.getCode();
            case 10: 	return EntitySpecAttrType.SEPARATOR.getCode();
            case 11: 	return EntitySpecAttrType.MULTILIST.getCode();
            default: return 0;
        }
    }
    
    /**
     * Inverse of toEntityType. An unknown id makes get() throw; a type with no case here
     * falls to 0.
     */
    private static int toParameterType(final int entitySpecAttrTypeId)
    {
        final EntitySpecAttrType attrType=EntitySpecAttrType.optEntitySpecAttrType(entitySpecAttrTypeId).get();
        switch (attrType) {
            case TEXT: return 1;
            case ADDRESS: return 2;
            case DATE: return 6;
            case LIST: return 7;
            case EMAIL: return 3;
            case SERVICING_PERSON: return 4;
            case CONTRACT: return 8;
            case BOOLEAN: return 5;
            case PHONE: return 9;
            case SEPARATOR: return 10;
            case MULTILIST: return 11;
            default: return 0;
        }
    }

    /**
     * Builds an attribute from the current row, with the comment always empty. The flags bits are
     * 1 history, 2 customerWrite, 4 customerRead and 8 alwaysVisible, so flags = 6 yields
     * customerWrite and customerRead true and the other two false.
     */
    @Override
    protected ContractParameterGroupAttr getFromRS( ResultSet rs )
        throws SQLException, BGException
    {
        ContractParameterGroupAttr result = new ContractParameterGroupAttr();

        result.setId( rs.getInt( "id" ) );
        result.setTitle( rs.getString( "title" ) );
        result.setType( toEntityType( rs.getInt( "pt" ) ) );
        result.setOrder( rs.getInt( "sort" ) );

        result.setComment( "" );
        
        final int flags = rs.getInt( "flags" );
        result.setHistory(( flags & 1 ) > 0);
        result.setCustomerWrite(( flags & 2 ) > 0);
        result.setCustomerRead(( flags & 4 ) > 0);
        result.setAlwaysVisible(( flags & 8 ) > 0);
        
        return result;
    }

    @Override
    protected void updateImpl( ContractParameterGroupAttr contractParameterGroupAttr )
        throws BGException, SQLException
    {
        try
        {
            String query;
            PreparedStatement ps;
            
            // Packs the bits in the same layout getFromRS unpacks. The largest value, 15, fits in
            // the byte written below.
            int flags = contractParameterGroupAttr.isHistory() ? 1 : 0;
            flags |= contractParameterGroupAttr.isCustomerWrite() ? 2 : 0;
            flags |= contractParameterGroupAttr.isCustomerRead() ? 4 : 0;
            flags |= contractParameterGroupAttr.isAlwaysVisible() ? 8 : 0;
            
            // For a new row, the order on the object is replaced by max(sort) + 1, or by 1 when
            // the table is empty. A new parameter therefore lands at the end of the sort order.
            if( contractParameterGroupAttr.getId() <= 0 )
            {
                // ищем следующий порядковый номер
                query = "SELECT if( isnull( max(sort) ), 1, max(sort) + 1 ) FROM " + tableName;
                ps = con.prepareStatement( query );
                ResultSet rs = ps.executeQuery();
                if( rs.next() )
                    contractParameterGroupAttr.setOrder(rs.getInt( 1 ));
                ps.close();
                
                query = "INSERT INTO " + tableName + " SET title=?, sort=?, script=?, pt=?, flags=?";
                ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS );
                // pt is written only on insert, because the UPDATE statement has no pt column. A
                // stored parameter keeps its type.
                ps.setInt( 4, toParameterType( contractParameterGroupAttr.getType() ) );
                ps.setByte( 5, ( byte ) flags );
            }
            else
            {
                // The update binds flags and id at positions 4–5. The insert uses 4 for pt and 5
                // for flags, so the bindings differ per branch.
                query = "UPDATE " + tableName + " SET title=?, sort=?, script=?, flags=? WHERE id=?";
                ps = con.prepareStatement( query );
                ps.setByte( 4, ( byte ) flags );
                ps.setInt( 5, contractParameterGroupAttr.getId() );
            }

            ps.setString( 1, contractParameterGroupAttr.getTitle() );
            ps.setInt( 2, contractParameterGroupAttr.getOrder() );
            // скрипт всегда сохраняется пустым
            ps.setString( 3, "" );
            ps.executeUpdate();

            // After an insert, the generated key becomes the object's id.
            if( contractParameterGroupAttr.getId() <= 0 )
                contractParameterGroupAttr.setId( ServerUtils.lastInsertId( ps ) );
            ps.close();

            // Called after every successful write, so cached parameter history data is rebuilt
            // from the new state.
            ContractParameterManager.resetParametersHistoryMap();
        }
        catch( Exception ex )
        {
            throw new BGException( ex );
        }
    }

    @Override
    public ContractParameterGroupAttr get( String title )
        throws BGException
    {
        // Looks up one parameter by exact title through the base class's filtered get.
        return super.get( "title=?", title );
    }

    @Override
    public List<ContractParameterGroupAttr> list()
        throws BGException
    {
        // All parameters, ordered by the sort column.
        return super.list( null, "sort" );
    }
    
    public List<ContractParameterGroupAttr> list( Set<Integer> parameterIds )
        throws BGException
    {
        // A null or empty set returns an empty list without querying. Otherwise the ids are joined
        // into an IN clause by Utils.toString.
        if( parameterIds != null && !parameterIds.isEmpty() )
        {
            return super.list( "id IN ( " + Utils.toString( parameterIds ) + " )", "sort" );
        }
        return Collections.emptyList();
    }

    public List<ContractParameterGroupAttr> list( int paramGroupId )
        throws SQLException, BGException
    {
        // A group id of 0 means no group filter. Every group link row is read, so a parameter that
        // belongs to several groups appears once per link.
        final boolean allAttr = paramGroupId == 0;

        final List<ContractParameterGroupAttr> result = new ArrayList<ContractParameterGroupAttr>();
        String query = "SELECT pref.* FROM contract_parameter_group as gr LEFT JOIN " + tableName
            + " as pref ON pref.id=gr.pid" + ( allAttr ? "" : " WHERE gr.gid=?" );
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            if (! allAttr ) ps.setInt( 1, paramGroupId );

            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    final ContractParameterGroupAttr attr = getFromRS( rs );

                    // Skips entries whose type mapped to 0. That covers unknown pt values and
                    // links with no matching parameter row, since the LEFT JOIN yields NULL and
                    // getInt returns 0 for SQL NULL.
                    if( attr.getType() > 0 )
                    {
                        result.add( attr );
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected int deleteImpl( int id )
        throws BGException, SQLException
    {
         // checkUsed runs first, so a parameter still linked to a group throws BGMessageException
         // and the row is not deleted.
         checkUsed( id );

        return super.deleteImpl( id );
    }

    private void checkUsed( int id )
        throws SQLException, BGMessageException
    {
        boolean found = false; 
        // check if used
        String query = "SELECT pref.* FROM contract_parameter_group as gr LEFT JOIN " + tableName
            + " as pref ON pref.id=gr.pid WHERE pref.id=? LIMIT 1";

        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setInt( 1, id );

            try( ResultSet rs = ps.executeQuery() )
            {
                if( rs.next() )
                    found = true;
            }
        }
        
        if (found)
            throw new BGMessageException( "Удаление невозможно, параметр используется в группе параметров." );
    }

    /**
     * Обновляет содержимое группы параметров. 
     * @param contractParameterGroupId - идентификатор группы параметров
     * @param parameterIds - коллекция идентификаторов параметров из одной группы
     * @throws BGException
     */
    public void updateLink( int contractParameterGroupId,
                            Set<Integer> parameterIds )
        throws BGException
    {
        // удаляем все сконфигурированные параметры
        String query = "DELETE FROM contract_parameter_group WHERE gid=?";
        // Replaces the group's contents: all existing links for the group are deleted, then the
        // given ids are inserted as new links.
        try(final PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setInt( 1, contractParameterGroupId );
            ps.executeUpdate();
        }
        catch ( SQLException ex ) {
            throw new BGException( ex );
        }
        
        query = "INSERT INTO contract_parameter_group SET gid=?, pid=?";
        try(final PreparedStatement ps = con.prepareStatement( query ) )
        {//добавляем новые параметры группы параметров
            // gid is bound once and stays set across addBatch calls; only pid changes per id.
            ps.setInt( 1, contractParameterGroupId );
            for( Integer id : parameterIds )
            {
                ps.setInt( 2, id );
                ps.addBatch();
            }
            
            ps.executeBatch();
        }
        catch( SQLException ex ) {
            throw new BGException( ex );
        }
    }

    /**
     * изменяет порядок параметров.
     */
    public void updateOrderPosition( List<ContractParameterGroupAttr> list )
        throws BGException
    {
        // Writes each element's current order into sort by id, one executeUpdate per element and
        // in list order.
        String query = "UPDATE " + tableName + " SET sort=? WHERE id=?";
        try
        {
            try(final PreparedStatement ps = con.prepareStatement( query ))
            {
                for (ContractParameterGroupAttr groupAttr : list)
                {
                    ps.setInt( 1, groupAttr.getOrder() );
                    ps.setInt( 2, groupAttr.getId() );
                    ps.executeUpdate();
                }
            }
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }
}
