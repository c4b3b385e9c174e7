/*
 * Keeps contract-link attributes, where the value column holds a contract id and reads join the
 * contract table for its title. get returns the id and the title; updateImpl deletes the row for a
 * non-positive id and otherwise updates or inserts it. insertHistory builds its own log insert
 * into the table with a _log suffix, storing the id and a text form of the attribute. The table is
 * not created here.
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
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrContract;

/**
 * @see EntityAttrDaoSupport#newContractDao(java.sql.Connection, ru.seltevo.oss.kernel.entity.server.bean.AbstractEntityAttrDao)
 *
 */
class EntityAttrContractDao
    extends EntityAttrDefaultDao<EntityAttrContract>
{
    /**
     * Joined table: its id matches the stored value and its title column supplies the contract
     * title.
     */
    private String listValueTable = "contract";
    
    public EntityAttrContractDao(Connection con,
            AbstractEntityAttrDao<?> entityAttrDao, String listTable)
    {
        super(con, entityAttrDao, listTable);
    }

    @Override
    protected void createTable()
    {
    }
    
    @Override
    protected PreparedStatement getSelectPS(int entityId, int entitySpecAttrId)
            throws SQLException
    {
        // LEFT JOIN keeps the attribute row when the contract is missing, and the title is then
        // null. get and updateImpl both use this select, so column 1 is always the contract id.
        String query = "SELECT v." + valueName() + ", t.title FROM " + table + " as v LEFT JOIN " + listValueTable + " as t ON t.id=v." + valueName() + " WHERE v." + idName() + "=? AND v." + typeName() + "=?";
        PreparedStatement selectPS = con.prepareStatement(query);
        selectPS.setInt(1, entityId);
        selectPS.setInt(2, entitySpecAttrId);
        return selectPS;
    }

    @Override
    public EntityAttrContract get(int entityId, int attrSpecId)
            throws BGException
    {
        EntityAttrContract result = null;
        
        try (PreparedStatement ps = getSelectPS(entityId, attrSpecId); ResultSet rs = ps.executeQuery())
        {
            if (rs.next()) 
            {
                result = new EntityAttrContract(entityId, attrSpecId, rs.getInt(1), rs.getString(2));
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
            ps.setInt(3, ((EntityAttrContract)attr).getValue() );
            ps.executeUpdate();
        }
    }
    
    @Override
    public boolean updateImpl(int entityId, EntityAttrContract attr)
            throws SQLException
    {
        // A zero or negative contract id removes the attribute. This reports true even when no row
        // existed.
        if( attr.getValue() <= 0 )
        {
            deleteImpl( entityId, attr.getEntitySpecAttrId() );
            return true;
        }
        
        boolean update = false;
        int oldValue = 0;
        try (PreparedStatement ps = getSelectPS(entityId, attr.getEntitySpecAttrId());	ResultSet rs = ps.executeQuery())
        {
            // The last matching row wins.
            while( rs.next() ) 
            {
                oldValue = rs.getInt(1);
                update = true;
            }
        }
        
        if( update )
        {
            try (PreparedStatement ps = getUpdatePS(entityId, attr.getEntitySpecAttrId()))
            {
                ps.setInt(1, attr.getValue());
                ps.executeUpdate();
            }            
        }
        else
        {
            insert(entityId, attr);
        }
        // Change means the new id differs from the old one. With no stored row oldValue is 0 and
        // the new id is positive, so an insert always returns true.
        return attr.getValue() != oldValue;        
    }
    
    @Override
    protected void insertHistory(int contractId, int entitySpecAttrId,
            EntityAttrContract attr) throws SQLException
    {
        // Unlike the other history writers, this query also stores a title column.
        String query = "INSERT INTO " + table + "_log SET " + 
                " " + idName() + "=?, " + 
                typeName() + "=?, " + 
                "val=?, " + 
                "title=?, " + 
                "dt_change=?, " + 
                "user_id=?";
        
        try (PreparedStatement insertHistoryPS = con.prepareStatement(query))
        {
            insertHistoryPS.setInt(1, contractId);
            insertHistoryPS.setInt(2, entitySpecAttrId);
            if( attr != null )
                insertHistoryPS.setInt(3, attr.getValue());
            else
                insertHistoryPS.setNull(3, Types.INTEGER);
            // The title is the attribute's toString(); a null attribute logs NULL for both value
            // and title.
            insertHistoryPS.setString(4, attr != null ? attr.toString() : null);
            insertHistoryPS.setTimestamp(5, new Timestamp( System.currentTimeMillis()));
            insertHistoryPS.setInt(6, entityAttrDao.userId);
            insertHistoryPS.executeUpdate();
        }      
    }
}
