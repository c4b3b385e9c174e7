/*
 * Keeps integer attribute values in a table with columns for entity id, spec id and value, created
 * if missing the first time the table name is seen. It reuses the base class's select, insert,
 * update and delete statements. updateImpl upserts by reading first and reports a change only when
 * the value differs. insertHistory writes the logged value as an integer, or as SQL NULL when
 * called after a delete.
 */
package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrInt;

/**
 *
 * Целочисленный аттрибут.
 *
 */
class EntityAttrIntDao extends EntityAttrDefaultDao<EntityAttrInt>
{
    public EntityAttrIntDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao, String intTable)
    {
        super(con, entityAttrDao, intTable);
    }

    @Override
    protected void createTable()
    {
        // Any error while creating is printed and swallowed, so the DAO is still built.
        try (Statement createStatement = con.createStatement())
        {
            // The composite primary key keeps one value per entity and spec; value defaults to 0.
            final String tableCreateQuery =
                    "CREATE TABLE IF NOT EXISTS `" + table + "` ("
                    + " `entityId` int(11) NOT NULL DEFAULT 0,"
                    + " `entitySpecAttrId` int(11) NOT NULL DEFAULT 0,"
                    + " `value` int(11) NOT NULL DEFAULT 0,"
                    + " PRIMARY KEY (`entityId`,`entitySpecAttrId`)"
                    + " )";
            createStatement.execute(tableCreateQuery);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public EntityAttrInt get(int entityId, int attrSpecId) throws BGException
    {
        EntityAttrInt result = null;
        try
        {
            // With no row the method returns null rather than an attribute holding 0; failures are
            // wrapped in BGException.
            try (PreparedStatement ps = getSelectPS(entityId, attrSpecId); ResultSet rs = ps.executeQuery())
            {
                if (rs.next())
                {
                    result = new EntityAttrInt(entityId, attrSpecId, rs.getInt(1));
                }
            }
        }
        catch (Exception ex)
        {
            throw new BGException(ex);
        }
        return result;
    }

    @Override
    public void insert(int entityId, EntityAttr entityAttr) throws SQLException
    {
        try (PreparedStatement ps = getInsertPS(entityId, entityAttr.getEntitySpecAttrId()))
        {
            ps.setInt(3, ((EntityAttrInt) entityAttr).getValue());
            ps.executeUpdate();
        }
    }

    @Override
    public boolean updateImpl(int entityId, EntityAttrInt attr) throws SQLException
    {
        boolean update = false;
        int oldValue = 0;

        try (PreparedStatement ps = getSelectPS(entityId, attr.getEntitySpecAttrId()); ResultSet rs = ps.executeQuery())
        {
            // The last matching row wins.
            while (rs.next())
            {
                oldValue = rs.getInt(1);
                update = true;
            }
        }

        if (update)
        {
            try (PreparedStatement ps = getUpdatePS(entityId, attr.getEntitySpecAttrId()))
            {
                ps.setInt(1, attr.getValue());
                ps.executeUpdate();
                // Example: stored 7 and new 7 returns false, so the base update writes no history.
                return oldValue != attr.getValue();
            }
        }
        else
        {
            // No row existed, so inserting is always a change.
            try (PreparedStatement ps = getInsertPS(entityId, attr.getEntitySpecAttrId()))
            {
                ps.setInt(3, attr.getValue());
                ps.executeUpdate();
                return true;
            }
        }
    }

    /**
     * Replaces the base version, which would log attr.toString(), so that val holds the integer
     * itself; the base delete passes null, which is logged as SQL NULL. The time is the current
     * clock and the user comes from entityAttrDao.userId.
     */
    @Override
    protected void insertHistory(int contractId, int entitySpecAttrId, EntityAttrInt attr) throws SQLException
    {
        try (PreparedStatement ps = getInsertHistiryPS())
        {
            ps.setInt(1, contractId);
            ps.setInt(2, entitySpecAttrId);
            if (attr != null)
            {
                ps.setInt(3, attr.getValue());
            }
            else
            {
                ps.setNull(3, Types.INTEGER);
            }
            ps.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
            ps.setInt(5, entityAttrDao.userId);
            ps.executeUpdate();
        }
    }
}
