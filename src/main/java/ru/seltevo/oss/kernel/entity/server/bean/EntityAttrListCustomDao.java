/*
 * Stores a list attribute that holds either a chosen list item id or free custom text, in a table
 * with a value column and a custom_value column, and joins listValueTable to return the item
 * title. A value of 0 or less with blank custom text counts as empty: insert skips it and
 * updateImpl deletes the row. Otherwise updateImpl reads the current row, updates or inserts, and
 * judges a change by the item id when one is set or by the custom text when not. insertHistory
 * logs the id and a readable title, choosing the custom text for non-positive ids.
 */
package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;

/**
 * DAO выпадающего списка c своим значением
 */
class EntityAttrListCustomDao extends EntityAttrListDao
{
    /**
     * Kept so the select can join item titles; it is assigned after the super constructor, which
     * has already run createTable.
     */
    private String listValueTable;

    public EntityAttrListCustomDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao, String listTable, String listValueTable)
    {
        super(con, entityAttrDao, listTable, listValueTable);
        this.listValueTable = listValueTable;
    }

    /**
     * Nothing is created here, so both tables must already exist.
     */
    @Override
    protected void createTable()
    {
        // заглушка, таблица здесь не создаётся
    }

    @Override
    protected PreparedStatement getSelectPS(int entityId, int entitySpecAttrId) throws SQLException
    {
        // Result columns: 1 item id, 2 item title from listValueTable (null when the id has no
        // matching item), 3 custom_value; updateImpl relies on columns 1 and 3.
        String query = "SELECT "
                + "v."
                + valueName()
                + ", "
                + "t.title"
                + ", "
                + "v.custom_value"
                + " FROM "
                + table
                + " as v "
                + "LEFT JOIN "
                + listValueTable
                + " as t ON t.id"
                + "=v."
                + valueName()
                + " "
                + "WHERE v."
                + idName()
                + "=? AND v."
                + typeName()
                + "=?";

        PreparedStatement selectPS = con.prepareStatement(query);
        selectPS.setInt(1, entityId);
        selectPS.setInt(2, entitySpecAttrId);
        return selectPS;
    }

    @Override
    public EntityAttrList get(int entityId, int attrSpecId) throws BGException
    {
        EntityAttrList result = null;
        try
        {
            try (PreparedStatement ps = getSelectPS(entityId, attrSpecId); ResultSet rs = ps.executeQuery())
            {
                if (rs.next())
                {
                    // With no row null is returned; any exception becomes BGException.
                    result = new EntityAttrList(entityId, attrSpecId, rs.getInt(1), rs.getString(2));
                    result.setCustomValue(rs.getString(3));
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
    protected PreparedStatement getInsertPS(int entityId, int entitySpecAttrId) throws SQLException
    {
        String query = "INSERT INTO "
                + table
                + " SET "
                + idName()
                + "=?, "
                + typeName()
                + "=?, "
                + valueName()
                + "=?,"
                + " custom_value=?";

        // The caller binds parameter 3 (item id) and parameter 4 (custom text).
        PreparedStatement insertPS = con.prepareStatement(query);
        insertPS.setInt(1, entityId);
        insertPS.setInt(2, entitySpecAttrId);
        return insertPS;
    }

    @Override
    protected PreparedStatement getUpdatePS(int entityId, int entitySpecAttrId) throws SQLException
    {
        String query = "UPDATE "
                + table
                + " SET "
                + valueName()
                + "=?"
                + ", custom_value=?"
                + " WHERE "
                + idName()
                + "=? AND "
                + typeName()
                + "=?";

        // Parameters 1 and 2 are the new id and custom text, bound by the caller; 3 and 4 select
        // the row.
        PreparedStatement updatePS = con.prepareStatement(query);
        updatePS.setInt(3, entityId);
        updatePS.setInt(4, entitySpecAttrId);
        return updatePS;
    }

    @Override
    public void insert(final int entityId, final EntityAttr entityAttr) throws SQLException
    {
        EntityAttrList attr = (EntityAttrList) entityAttr;
        if (attr.getValue() <= 0 && Utils.isBlankString(attr.getCustomValue()))
        {
            // удалять не нужно - значения эквивалентны по умолчанию
            return;
        }
        // Here the custom text is bound as given, unlike updateImpl, which passes it through
        // Utils.maskNull first.
        try (PreparedStatement ps = getInsertPS(entityId, entityAttr.getEntitySpecAttrId()))
        {
            ps.setInt(3, attr.getValue());
            ps.setString(4, attr.getCustomValue());
            ps.executeUpdate();
        }
    }

    @Override
    public boolean updateImpl(int entityId, EntityAttrList attr) throws SQLException
    {
        if (attr.getValue() <= 0 && Utils.isBlankString(attr.getCustomValue()))
        {
            // Returns true only if a row was deleted, so emptying an absent attribute reports no
            // change.
            return deleteImpl(entityId, attr.getEntitySpecAttrId());
        }

        boolean update = false;
        int oldValue = 0;
        String oldCustomValue = null;

        try (PreparedStatement ps = getSelectPS(entityId, attr.getEntitySpecAttrId()); ResultSet rs = ps.executeQuery())
        {                 // вот эта часть отличается в списочном аттрибуте с добавлением ячейки для своего значения
            // The last matching row supplies both old values.
            while (rs.next())
            {
                oldValue = rs.getInt(1);
                oldCustomValue = rs.getString(3);
                update = true;
            }
        }

        if (update)
        {
            try (PreparedStatement ps = getUpdatePS(entityId, attr.getEntitySpecAttrId()))
            {
                ps.setInt(1, attr.getValue());
                ps.setString(2, Utils.maskNull(attr.getCustomValue()));
                ps.executeUpdate();
                // Example: stored id 3 with text "x" and new id 3 with text "y" gives false,
                // because a positive id compares ids only; new id 0 with "abc" against stored
                // "abc" also gives false; new id 0 with "abc" against stored "def" gives true.
                return attr.getValue()>0? attr.getValue() != oldValue: !Utils.maskNull(attr.getCustomValue()).equals(oldCustomValue);
            }
        }
        else
        {
            try (PreparedStatement ps = getInsertPS(entityId, attr.getEntitySpecAttrId()))
            {
                ps.setInt(3, attr.getValue());
                ps.setString(4, Utils.maskNull(attr.getCustomValue()));
                ps.executeUpdate();
                return true;
            }
        }
    }


    @Override
    protected void insertHistory(int contractId, int entitySpecAttrId, EntityAttrList entityAttr) throws SQLException
    {
        // Example: id 5 with title "Red" logs "Red"; id 0 with custom text "other" logs "other"; a
        // null attribute, as passed by the base delete, logs null.
        String title = (entityAttr != null) ?
                (entityAttr.getValue() <= 0 ?
                        entityAttr.getCustomValue() : entityAttr.getTitle())
                                   : null;

        // Unlike the base history statement, this one also fills a title column, so the _log table
        // must have it.
        String query = "INSERT INTO "
                + table
                + "_log"
                + " SET "
                + " "
                +idName()
                + "=?, "
                + typeName()
                + "=?, "
                + "val=?, "
                + "title=?, "
                + "dt_change=?, "
                + "user_id=?";

        try (PreparedStatement insertHistoryPS = con.prepareStatement(query))
        {
            insertHistoryPS.setInt(1, contractId);
            insertHistoryPS.setInt(2, entitySpecAttrId);
            // The id goes in as an integer, or as SQL NULL after a delete.
            if (entityAttr != null)
            {
                insertHistoryPS.setInt(3, entityAttr.getValue());
            }
            else
            {
                insertHistoryPS.setNull(3, Types.INTEGER);
            }
            insertHistoryPS.setString(4, title);
            insertHistoryPS.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
            insertHistoryPS.setInt(6, entityAttrDao.userId);
            insertHistoryPS.executeUpdate();
        }
    }
}
