/*
 * Keeps one text value per entity and attribute spec, in a table keyed by both ids. updateImpl is
 * the write path: a blank value deletes the row; otherwise it reads the stored value, updates or
 * inserts, and reports whether anything changed. Reads go through getSelectPS, with the value in
 * column 1. Writes go through getInsertPS, which leaves index 3 for the value, and getUpdatePS,
 * which leaves index 1.
 */
package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;

class EntityAttrTextDao
    extends EntityAttrDefaultDao<EntityAttrText>
{
    public EntityAttrTextDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao, String table)
    {
        super(con, entityAttrDao, table);
    }

    @Override
    protected void createTable()
    {
        // The composite primary key allows at most one value per entity and spec. Failures here
        // are only printed, so the caller never sees them.
        try (
            Statement createStatement = con.createStatement();)
        {
            createStatement.execute("CREATE TABLE IF NOT EXISTS `" + table + "` ( "
                    + "`entityId` int(11) NOT NULL DEFAULT 0, "
                    + "`entitySpecAttrId` int(11) NOT NULL DEFAULT 0, "
                    + "`value` varchar(255) NOT NULL DEFAULT '', "
                    + "PRIMARY KEY (`entityId`,`entitySpecAttrId`) "
                    + ")"
            );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public EntityAttrText get(int entityId, int attrSpecId)
        throws BGException
    {
        // Stays null when no row exists, so callers get null rather than an empty attribute.
        EntityAttrText result = null;
        try
        {
            try (
                PreparedStatement ps = getSelectPS(entityId, attrSpecId);)
            {
                try (ResultSet rs = ps.executeQuery();)
                {
                    if (rs.next())
                    {
                        result = new EntityAttrText(entityId, attrSpecId, rs.getString(1));
                    }

                }
            }
            return result;
        }
        catch (Exception ex)
        {
            throw new BGException(ex);
        }
    }

    @Override
    public void insert(int entityId, EntityAttr entityAttr)
        throws SQLException
    {
        try (PreparedStatement ps = getInsertPS(entityId, entityAttr.getEntitySpecAttrId());)
        {
            ps.setString(3, ((EntityAttrText) entityAttr).getValue());
            ps.executeUpdate();
        }
    }

    @Override
    public boolean updateImpl(int entityId, EntityAttrText attr)
        throws SQLException
    {
        String value = attr.getValue();
        // A blank value is stored as absence: the row is removed, and deleteImpl's result is
        // returned.
        if (Utils.isBlankString(value))
        {
            return deleteImpl(entityId, attr.getEntitySpecAttrId());
        }
        else
        {
            boolean update = false;
            String oldValue = null;
            try (PreparedStatement ps = getSelectPS(entityId, attr.getEntitySpecAttrId());)
            {
                try (ResultSet rs = ps.executeQuery();)
                {
                    // Finding a row switches the write to UPDATE. The primary key allows at most
                    // one row, and oldValue keeps its value for the change check.
                    while (rs.next())
                    {
                        oldValue = rs.getString(1);
                        update = true;
                    }
                }
            }
            if (update)
            {
                try (PreparedStatement ps = getUpdatePS(entityId, attr.getEntitySpecAttrId());)
                {
                    ps.setString(1, value);
                    ps.executeUpdate();
                    // Returns false when the value is unchanged, for example stored "a" and new
                    // "a"; the UPDATE still runs.
                    return !value.equals(oldValue);
                }
            }
            else
            {
                try (PreparedStatement ps = getInsertPS(entityId, attr.getEntitySpecAttrId());)
                {
                    ps.setString(3, value);
                    ps.executeUpdate();
                    // A newly inserted row always counts as a change.
                    return true;
                }
            }
        }
    }

}
