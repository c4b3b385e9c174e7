/*
 * Keeps date attributes of entities in a table of DATE values, which createTable creates if
 * missing. updateImpl reads the stored date first; a null new date deletes the row, and otherwise
 * it tries an update and falls back to deleting and reinserting when no row was updated. The
 * result says whether the date changed, as TimeUtils.dateEqual judges. insertHistory logs each
 * value with a timestamp and the acting user.
 */
package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;

/**
 * @see EntityAttrDaoSupport#newDateDao(java.sql.Connection, ru.seltevo.oss.kernel.entity.server.bean.AbstractEntityAttrDao)
 *
 */
class EntityAttrDateDao
    extends EntityAttrDefaultDao<EntityAttrDate>
{
    
    public EntityAttrDateDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao, String dateTable)
    {
        super(con, entityAttrDao, dateTable);
    }
    
    @Override
    protected void createTable()
    {
        try(Statement createStatement = con.createStatement())
        {
            // Creation errors are only printed, so a missing table shows up later as failed
            // queries.
            createStatement.execute("CREATE TABLE IF NOT EXISTS `" + table + "` ( "
                    + "`entityId` int(11) NOT NULL DEFAULT 0, "
                    + "`entitySpecAttrId` int(11) NOT NULL DEFAULT 0, "
                    + "`value` date NULL DEFAULT NULL, "
                    + "PRIMARY KEY (`entityId`,`entitySpecAttrId`) "
                    + ")");
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public EntityAttrDate get(int entityId, int attrSpecId)
            throws BGException
    {
        EntityAttrDate result = null;
        try (PreparedStatement ps = getSelectPS(entityId, attrSpecId); ResultSet rs = ps.executeQuery())
        {
            if (rs.next()) 
            {
                // A NULL stored date gives an attribute whose value is null.
                result = new EntityAttrDate(entityId, attrSpecId, rs.getDate(1));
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
            // The date is converted with TimeUtils.convertDateToSqlDate before binding as
            // parameter 3; a non-date attribute raises ClassCastException.
            ps.setDate( 3, TimeUtils.convertDateToSqlDate( ((EntityAttrDate)attr).getValue() ) );
            ps.executeUpdate();
        }
    }

    @Override
    protected boolean updateImpl(int entityId, EntityAttrDate attr)
            throws SQLException
    {
        // oldValue stays null both when no row exists and when the row holds NULL; later steps
        // treat the two alike.
        Date oldValue = null;
        try (PreparedStatement ps = getSelectPS(entityId, attr.getEntitySpecAttrId());	ResultSet rs = ps.executeQuery())
        {
            if( rs.next() ) 
            {
                oldValue = rs.getDate(1);
            }
        }
        
        // A null new date removes the attribute's row.
        if( attr.getValue()==null )
        {
            try (PreparedStatement ps = getDeletePS(entityId, attr.getEntitySpecAttrId()))
            {
                ps.executeUpdate();
            } 
        }
        else
        {
            boolean update = false;
            // An update is only tried when a non-null date was stored.
            if( oldValue!=null )
            {
                try (PreparedStatement ps = getUpdatePS(entityId, attr.getEntitySpecAttrId()))
                {
                    ps.setDate(1, TimeUtils.convertDateToSqlDate(attr.getValue()));
                    update = ps.executeUpdate()>0;
                }
            }
            // Reached when nothing was updated: no row, a row with NULL, or an update matching no
            // row. The delete clears any such row first so the insert cannot clash on the primary
            // key, and that path always reports a change.
            if( !update )
            {
                try (PreparedStatement ps = getDeletePS(entityId, attr.getEntitySpecAttrId()))
                {
                    ps.executeUpdate();
                } 
                try (PreparedStatement ps = getInsertPS(entityId, attr.getEntitySpecAttrId()))
                {
                    ps.setDate(3, TimeUtils.convertDateToSqlDate(attr.getValue()));
                    ps.executeUpdate();
                    return true;
                }            
            }
        }
        // Reached after a delete or a successful update; the change flag comes from comparing the
        // new and old dates.
        return  ! TimeUtils.dateEqual(attr.getValue(), oldValue);
    }
    
    @Override
    protected void insertHistory(int contractId, int entitySpecAttrId,
            EntityAttrDate attr) throws SQLException
    {
        try (PreparedStatement ps = getInsertHistiryPS())
        {
            ps.setInt(1, contractId);
            ps.setInt(2, entitySpecAttrId);
            // A null attribute logs a NULL date.
            ps.setDate(3, attr!=null ? TimeUtils.convertDateToSqlDate(attr.getValue()) : null);
            ps.setTimestamp(4, new Timestamp( System.currentTimeMillis()));
            ps.setInt(5, entityAttrDao.userId);
            ps.executeUpdate();
        }      
    }
}
