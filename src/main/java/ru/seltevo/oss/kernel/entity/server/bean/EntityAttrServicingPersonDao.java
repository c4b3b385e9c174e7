/*
 * Stores a servicing-person attribute as rows of four columns: entity id, attribute spec id, an
 * address attribute id and a servicing-person id. Saving goes through updateImpl to insert, which
 * deletes all existing rows for the id pair and then adds one row per address in the map. Each
 * save therefore replaces the whole value. get reads the rows back from the table given at
 * construction and rebuilds the map keyed by servicing person. No table is created here.
 */
package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrServicingPerson;

public class EntityAttrServicingPersonDao
    extends EntityAttrDefaultDao<EntityAttrServicingPerson>
{
    public EntityAttrServicingPersonDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao, String table)
    {
        super(con, entityAttrDao, table);
    }

    @Override
    protected void createTable()
    {
    }

    @Override
    protected boolean updateImpl(int entityId, EntityAttrServicingPerson entityAttrServicingPerson)
        throws SQLException, BGException
    {
        // Always reports a change, because insert rewrites every row without comparing against the
        // stored value.
        insert(entityId, entityAttrServicingPerson);
        return true;
    }

    @Override
    public void insert(int entityId, EntityAttr entityAttr)
        throws SQLException, BGException
    {
        EntityAttrServicingPerson attrServicingPerson = (EntityAttrServicingPerson) entityAttr;
        // The row key comes from the attribute object itself; the entityId argument is not used.
        int cid = attrServicingPerson.getEntityId();
        int pid = attrServicingPerson.getEntitySpecAttrId();
        Map<Integer, List<Integer>> value = ((EntityAttrServicingPerson) entityAttr).getValue();
        // Deleting first turns the following insert into a full replacement. With an empty map
        // only this delete has an effect, and the attribute ends up with no rows.
        try ( final PreparedStatement ps = con.prepareStatement("DELETE FROM contract_parameter_type_4 WHERE cid=? AND pid=?") )
        {
            ps.setInt(1, cid);
            ps.setInt(2, pid);
            ps.executeUpdate();
        }
        try ( final PreparedStatement ps = con.prepareStatement("INSERT INTO contract_parameter_type_4 VALUES ( ?, ?, ?, ? )") )
        {
            ps.setInt(1, cid);
            ps.setInt(2, pid);
            // Parameters 1 and 2 stay bound across the whole batch. Each list element adds one
            // row, so a person with addresses 10 and 11 yields two rows.
            for( Integer servicePersonId : value.keySet() )
            {
                for( Integer addressAttrId : value.get( servicePersonId ) )
                {
                    ps.setInt(3, addressAttrId);
                    ps.setInt(4, servicePersonId);
                    ps.addBatch();
                }
            }
            ps.executeBatch();
        }
    }

    @Override
    public EntityAttrServicingPerson get(int entityId, int attrSpecId)
        throws BGException
    {
        EntityAttrServicingPerson result = new EntityAttrServicingPerson();
        try
        {
            try (PreparedStatement ps = con.prepareStatement("SELECT * FROM "+table+" WHERE cid=? AND pid=?"))
            {
                ps.setInt(1, entityId);
                ps.setInt(2, attrSpecId);
                result.setEntityId(entityId);
                result.setEntitySpecAttrId(attrSpecId);
                HashMap<Integer, List<Integer>> value = new HashMap<>();
                result.setValue(value);
                ResultSet rs = ps.executeQuery();
                while( rs.next() )
                {
                    int attrAddressId = rs.getInt(3);
                    int servicePersonId = rs.getInt(4);
                    // Groups column 3 under column 4: rows (10, 5) and (11, 5) give {5: [10, 11]}.
                    // With no rows the map stays empty but is still set on the result.
                    value.computeIfAbsent( servicePersonId, k -> new ArrayList<>() ).add( attrAddressId );
                }
                rs.close();
            }
            return result;
        }
        catch( Exception e )
        {
            throw new BGException( e );
        }
    }
}
