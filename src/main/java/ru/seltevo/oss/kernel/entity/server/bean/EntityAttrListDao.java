/*
 * Stores a single-choice list attribute as one integer row per entity and attribute spec, and gets
 * its display title by joining the list-values table given at construction. get reads one row
 * through getSelectPS. insert and updateImpl do nothing, or delete, when there is neither a
 * positive value nor a non-blank custom value. updateImpl first reads the current row to choose
 * between update and insert, and to report whether the value changed. insertHistory appends an
 * audit row to the table named after the main table plus a "_log" suffix.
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
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;

class EntityAttrListDao extends EntityAttrDefaultDao<EntityAttrList> {

    /**
     * Table whose id column is matched against the stored value to obtain the title. Its name is
     * concatenated into SQL as given.
     */
    private String listValueTable;
    
    public EntityAttrListDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao, String listTable, String listValueTable) {
        super(con, entityAttrDao, listTable);
        this.listValueTable = listValueTable;
    }

    @Override
    protected void createTable() {
        try(Statement createStatement = con.createStatement()) {
            // The primary key on (entityId, entitySpecAttrId) allows at most one stored value per
            // entity and attribute spec, and value defaults to 0.
            createStatement.execute("CREATE TABLE IF NOT EXISTS `" + table + "` ( "
                    + "`entityId` int(11) NOT NULL DEFAULT 0, "
                    + "`entitySpecAttrId` int(11) NOT NULL DEFAULT 0, "
                    + "`value` int(11) NOT NULL DEFAULT 0, "
                    + "PRIMARY KEY (`entityId`,`entitySpecAttrId`) "
                    + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The LEFT JOIN keeps the row when the stored value has no matching list entry, and in that
     * case the title column is null.
     */
    @Override
    protected PreparedStatement getSelectPS(int entityId, int entitySpecAttrId) throws SQLException {
        // при таком select'е предпочтение будет оказано первой записи в листе (по порядку вывода)
        String query = "SELECT v." + valueName() + ", t.title AS title FROM " + table + " as v"
            + " LEFT JOIN "+ listValueTable +" as t ON t.id=v." + valueName()
            + " WHERE v." + idName() + "=? AND v." + typeName() + "=?";
        PreparedStatement selectPS = con.prepareStatement(query);
        selectPS.setInt(1, entityId);
        selectPS.setInt(2, entitySpecAttrId);
        return selectPS;
    }

    @Override
    public EntityAttrList get(int entityId, int attrSpecId) throws BGException {
        EntityAttrList result = null;
        try (PreparedStatement ps = getSelectPS(entityId, attrSpecId);
            ResultSet rs = ps.executeQuery()) {
            // Only the first row is used. No row at all yields null rather than an empty
            // attribute.
            if (rs.next())
                result = new EntityAttrList(entityId, attrSpecId, rs.getInt(1),rs.getString("title"));
        } catch (Exception ex) {
            throw new BGException(ex);
        }
        return result;
    }

    @Override
    public void insert(final int entityId, final EntityAttr entityAttr) throws SQLException {
        EntityAttrList attr = (EntityAttrList) entityAttr;
        // Nothing is written when value is zero or negative and the custom value is blank, so an
        // unset list stays absent instead of being stored as 0.
        if (attr.getValue() <= 0 && Utils.isBlankString(attr.getCustomValue())) {
        	return;
        }        
        try (PreparedStatement ps = getInsertPS(entityId, entityAttr.getEntitySpecAttrId())) {
            // Parameter 3 carries the list value. The entity and spec ids were handed to
            // getInsertPS.
            ps.setInt(3, attr.getValue());
            ps.executeUpdate();
        }
    }

    @Override
    public boolean updateImpl(final int entityId, final EntityAttrList attr) throws SQLException {
        if (attr.getValue() <= 0 && Utils.isBlankString(attr.getCustomValue())) {
        	// An empty selection removes the stored row instead of updating it, and the result is
        	// whatever deleteImpl reports.
        	return deleteImpl(entityId, attr.getEntitySpecAttrId());
        }
        
        boolean update = false;
        int oldValue = 0;
        try (PreparedStatement ps = getSelectPS(entityId, attr.getEntitySpecAttrId());
            ResultSet rs = ps.executeQuery()) {
            // Any row found switches to the update path. If several rows come back, the last one
            // read becomes oldValue.
            while (rs.next()) {
                oldValue = rs.getInt(1);
                update = true;
            }
        }
        if (update) {
            try (PreparedStatement ps = getUpdatePS(entityId, attr.getEntitySpecAttrId())) {
                ps.setInt(1, attr.getValue());
                ps.executeUpdate();
                // A change is reported only when the integer differs. For example, old 5 and new 5
                // returns false even though the update still ran.
                return attr.getValue() != oldValue;
            }
        } else {
            try (PreparedStatement ps = getInsertPS(entityId, attr.getEntitySpecAttrId())) {
                ps.setInt(3, attr.getValue());
                ps.executeUpdate();
                // A fresh insert always counts as a change.
                return true;
            }
        }
    }

    @Override
    protected void insertHistory(final int contractId, final int entitySpecAttrId, final EntityAttrList attr)
            throws SQLException {
        // The logged title is the custom value when value is zero or negative, and the list title
        // otherwise. A null attr logs null for both value and title.
        String title = attr != null ? (attr.getValue() <= 0 ? attr.getCustomValue() : attr.getTitle()) : null;
        String query = "INSERT INTO " + table + "_log SET "
                + " " + idName() + "=?,"
                + " " + typeName() + "=?,"
                + " val=?,"
                + " title=?,"
                + " dt_change=?,"
                + " user_id=?";
        try (PreparedStatement insertHistoryPS = con.prepareStatement(query)) {
            insertHistoryPS.setInt(1, contractId);
            insertHistoryPS.setInt(2, entitySpecAttrId);
            if (attr != null) {
                insertHistoryPS.setInt(3, attr.getValue());
            } else {
                insertHistoryPS.setNull(3, Types.INTEGER);
            }
            insertHistoryPS.setString(4, title);
            // The change time comes from the application clock, not from the database.
            insertHistoryPS.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
            // The user id is read from the shared entityAttrDao passed in at construction.
            insertHistoryPS.setInt(6, entityAttrDao.userId);
            insertHistoryPS.executeUpdate();
        }
    }
}
