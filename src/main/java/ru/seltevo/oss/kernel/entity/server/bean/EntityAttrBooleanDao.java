/*
 * Keeps boolean attributes through the base DAO's prepared-statement helpers and does not create
 * its table. The value is column 1 of the select, parameter 3 of the insert and parameter 1 of the
 * update. updateImpl reads the stored value, then updates or inserts and reports whether the value
 * changed. insertHistory logs each value with a timestamp and the acting user.
 */
package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;

/**
 * @see EntityAttrDaoSupport#newBooleanDao(java.sql.Connection, ru.seltevo.oss.kernel.entity.server.bean.AbstractEntityAttrDao)
 *
 */
class EntityAttrBooleanDao
    extends EntityAttrDefaultDao<EntityAttrBoolean>
{
    public EntityAttrBooleanDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao, String intTable)
    {
        super(con, entityAttrDao, intTable);
    }

    /**
     * Empty on purpose in the code: the table has to exist already.
     */
    @Override
    protected void createTable()
    {
    }
    
    @Override
    public EntityAttrBoolean get(int entityId, int attrSpecId)
            throws BGException
    {
        EntityAttrBoolean result = null;
        // JDBC getBoolean reads a NULL value as false. No row gives null.
        try (PreparedStatement ps = getSelectPS(entityId, attrSpecId); ResultSet rs = ps.executeQuery())
        {
            if (rs.next()) 
            {
                result = new EntityAttrBoolean(entityId, attrSpecId, rs.getBoolean(1) );
            }
            return result;
        }
        catch( Exception ex ) 
        {
            throw new BGException(ex);
        }    
    }

    @Override
    public void insert(int entityId, EntityAttr attr)
            throws SQLException
    {
        try (PreparedStatement ps = getInsertPS(entityId, attr.getEntitySpecAttrId()))
        {
            // A non-boolean attribute raises ClassCastException. SQL errors pass through
            // unwrapped, unlike get.
            ps.setBoolean( 3, ((EntityAttrBoolean)attr).getValue() );
            ps.executeUpdate();
        }
    }

    @Override
    public boolean updateImpl(int entityId, EntityAttrBoolean attr)
            throws SQLException
    {
        boolean update = false;
        Boolean oldValue = null;
        try (PreparedStatement ps = getSelectPS(entityId, attr.getEntitySpecAttrId());	ResultSet rs = ps.executeQuery())
        {
            // If several rows matched, the last one's value is kept; update marks that a row
            // exists.
            while( rs.next() ) 
            {
                oldValue = rs.getBoolean(1);
                update = true;
            }
        }
        
        if( update )
        {
            try (PreparedStatement ps = getUpdatePS(entityId, attr.getEntitySpecAttrId()))
            {
                ps.setBoolean( 1, attr.getValue() );
                ps.executeUpdate();
                // The update always runs, but only a real change returns true; oldValue is set
                // here because update became true only after it was assigned.
                return oldValue.booleanValue() != attr.getValue();
            }
        }
        // With no stored row, the value is inserted and counted as a change.
        try (PreparedStatement ps = getInsertPS(entityId, attr.getEntitySpecAttrId()))
        {
            ps.setBoolean(3, attr.getValue());
            ps.executeUpdate();
            return true;
        }        
    }
    
    @Override
    protected void insertHistory(int contractId, int entitySpecAttrId,
            EntityAttrBoolean attr) throws SQLException
    {
        try (PreparedStatement ps = getInsertHistiryPS())
        {
            ps.setInt(1, contractId);
            ps.setInt(2, entitySpecAttrId);
            // A null attribute logs a NULL value.
            if( attr != null )
                ps.setBoolean(3, attr.getValue());
            else
                ps.setNull(3, Types.BOOLEAN);
            ps.setTimestamp(4, new Timestamp( System.currentTimeMillis()));
            ps.setInt(5, entityAttrDao.userId);
            ps.executeUpdate();
        }     
    }
}
