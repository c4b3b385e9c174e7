/*
 * Persists a multi-select list attribute in two tables. The main table keeps one row per entity
 * and attribute spec, whose val column holds a sorted, semicolon-joined summary of the selected
 * titles. itemTable keeps one row per selected item, with its id and custom text. Writes first run
 * clean, which drops empty items and rebuilds the summary title, then write the main row, and
 * finally replace the item rows through updateListValues. get reads the main row and, only when it
 * exists, loads the items into its value list.
 */
package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrMultiList;

public class EntityAttrMultiListDao extends EntityAttrDefaultDao<EntityAttrMultiList> {
    
    /**
     * Per-item rows (val id and custom_value text), keyed by the same id and type columns as the
     * main table.
     */
    public String itemTable;
    
    public EntityAttrMultiListDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao, String table, String listValueTable) {
        super(con, entityAttrDao, table);
        this.itemTable = listValueTable;
    }
    /**
     * No table creation happens here, so both tables have to exist beforehand.
     */
    @Override
    protected void createTable() {}
    @Override
    protected PreparedStatement getSelectPS(int entityId, int entitySpecAttrId) throws SQLException {
        String query = "SELECT val FROM " + table + " WHERE " + idName() + "=? AND " + typeName() + "=?";
        PreparedStatement selectPS = con.prepareStatement(query);
        selectPS.setInt(1, entityId);
        selectPS.setInt(2, entitySpecAttrId);
        return selectPS;
    }

    @Override
    protected PreparedStatement getInsertPS(int entityId, int entitySpecAttrId) throws SQLException {
        String query = "INSERT INTO " + table + " SET "
                + idName() + "=?, "
                + typeName() + "=?, val=?";
        PreparedStatement insertPS = con.prepareStatement(query);
        // Callers bind parameter 3, the summary text.
        insertPS.setInt(1, entityId);
        insertPS.setInt(2, entitySpecAttrId);
        return insertPS;
    }

    @Override
    protected PreparedStatement getUpdatePS(int entityId, int entitySpecAttrId) throws SQLException {
        String query = "UPDATE " + table + " SET val=? WHERE"
                + " " + idName() + "=? AND " + typeName() + "=?";
        PreparedStatement updatePS = con.prepareStatement(query);
        // Parameters 2 and 3 are bound here. Callers set parameter 1, the new summary text.
        updatePS.setInt(2, entityId);
        updatePS.setInt(3, entitySpecAttrId);
        return updatePS;
    }
    
    @Override
    public EntityAttrMultiList get(int entityId, int attrSpecId) throws BGException {
        EntityAttrMultiList result = null;

        try (PreparedStatement ps = getSelectPS(entityId, attrSpecId);
            ResultSet rs = ps.executeQuery()) {
            // The value list starts empty and is filled by the item query below.
            if (rs.next())
                result = new EntityAttrMultiList(entityId, attrSpecId, rs.getString(1), new ArrayList<IdTitle>());
        } catch (Exception ex) {
            throw new BGException(ex);
        }

        // Items are read only when a main row exists, so item rows without a main row are never
        // returned.
        if (result != null) {
            String query = "SELECT val, custom_value FROM " + itemTable + " WHERE "
                    + idName() + "=? AND " + typeName() + "=?";
            try (PreparedStatement ps = con.prepareStatement(query)) {
                    ps.setInt(1, entityId);
                    ps.setInt(2, attrSpecId);

                    try (ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) {
                            result.getValueList().add(new IdTitle(rs.getInt(1), rs.getString(2)));
                        }
                    }
            } catch (Exception ex) {
                throw new BGException(ex);
            }
        }

        return result;
    }
    @Override
    public void insert(int entityId, EntityAttr attr) throws SQLException, BGException {
        EntityAttrMultiList mList = (EntityAttrMultiList) attr;
        // clean mutates the passed attribute: it removes empty items and overwrites its title, and
        // that title becomes the stored val.
        clean(mList);

        try (PreparedStatement ps = getInsertPS(entityId, mList.getEntitySpecAttrId())) {
            ps.setString(3, mList.getTitle());
            ps.executeUpdate();
        }
        // Existing item rows for this entity and spec are deleted before the current items are
        // inserted.
        updateListValues(entityId, mList);
    }
    @Override
    protected boolean updateImpl(int entityId, EntityAttrMultiList attr) throws SQLException, BGException {
        clean(attr);

        // When cleaning leaves no usable items, the attribute is deleted instead, together with
        // its item rows if a main row was removed.
        if (attr.getValueList() == null || attr.getValueList().size() == 0) {
            return deleteImpl(entityId, attr.getEntitySpecAttrId());
        } else {
            boolean update = false;
            String oldValue = null;
            try (PreparedStatement ps = getSelectPS(entityId, attr.getEntitySpecAttrId());
                ResultSet rs = ps.executeQuery()) {
                while(rs.next()) {
                    oldValue = rs.getString(1);
                    update = true;
                }
            }

            boolean result;
            if (update) {
                try (PreparedStatement ps = getUpdatePS(entityId, attr.getEntitySpecAttrId())) {
                    ps.setString(1, attr.getTitle());
                    update = ps.executeUpdate() == 0;
                    // A change is judged only by the summary title. For example, stored "A;B" and
                    // new "A;B" give false, even though the items are still rewritten below.
                    result = !attr.getTitle().equals(oldValue);
                }
            } else {
                try (PreparedStatement ps = getInsertPS(entityId, attr.getEntitySpecAttrId())) {
                    ps.setString(3, attr.getTitle());
                    ps.executeUpdate();
                    result = true;
                }
            }
            // Item rows are rewritten on both paths, whatever result says.
            updateListValues(entityId, attr);
            return result;
        }
    }

    private void updateListValues(final int entityId, final EntityAttrMultiList attr) throws SQLException {
        // Full replacement: all item rows for the pair are deleted, then one row is inserted per
        // item in list order.
        deleteListValues(entityId, attr.getEntitySpecAttrId());

        String query = "INSERT INTO " + itemTable+ " SET "
                + " " + idName()   + "=?,"
                + " " + typeName() + "=?,"
                + " val=?,"
                + " custom_value=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, entityId);
            ps.setInt(2, attr.getEntitySpecAttrId());

            for (IdTitle value : attr.getValueList()) {
                ps.setInt(3, value.getId());
                // A null item title is stored as an empty string.
                ps.setString(4, value.getTitle() != null ? value.getTitle() : "");
                ps.executeUpdate();
            }
        }
    }
    @Override
    protected boolean deleteImpl(int entityId, int entitySpecAttrId) throws SQLException {
        // Item rows are removed only when the superclass delete reports success, so a missing main
        // row leaves items untouched.
        boolean result = super.deleteImpl(entityId, entitySpecAttrId);
        if (result) {
            deleteListValues(entityId, entitySpecAttrId);
        }
        return result;
    }
    
    private void deleteListValues(final int entityId, final int entitySpecAttrId) throws SQLException {
        String query = "DELETE FROM " + itemTable + " WHERE "
                + " " + idName() + "=? AND " + typeName() + "=?";

        try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, entityId);
                ps.setInt(2, entitySpecAttrId);
                ps.executeUpdate();
        }
    }
    
    /**
     * Drops null items and items that have neither a positive id nor a non-blank title. Each
     * remaining item then contributes a title: a positive id is looked up in the values table, and
     * any other item supplies its own title. The titles are sorted and joined with ";". For
     * example, id 7 resolving to "Red" plus id 0 with title "zeta" gives "Red;zeta". A null or
     * empty list leaves the title as "".
     */
    private void clean(EntityAttrMultiList attr) throws BGException, SQLException {
        attr.setTitle("");
        if (attr.getValueList() != null && attr.getValueList().size() > 0) {
            Iterator<IdTitle> iter = attr.getValueList().iterator();
            while (iter.hasNext()) {
                IdTitle el = iter.next();
                if (el == null || (Utils.isBlankString(el.getTitle()) && el.getId() <= 0)) {
                    iter.remove();
                }
            }
            if (attr.getValueList().size() > 0) {
                List<String> val = new ArrayList<>(attr.getValueList().size());
                String query = "SELECT title FROM " + "contract_parameter_type_multilist_values" + " WHERE id=?";
                try (PreparedStatement ps = con.prepareStatement(query)) {
                    for (IdTitle v : attr.getValueList()) {
                        String title = "";
                        if (v.getId() > 0) {
                            ps.setInt(1, v.getId());
                            try (ResultSet rs = ps.executeQuery()) {
                                if (rs.next()) {
                                    title = rs.getString(1);
                                }
                            }
                            // An id with no matching row contributes an empty string, which still
                            // takes part in the sort and join.
                            val.add(title);
                        } else {
                            val.add(v.getTitle());
                        }
                    }
                }
                // Sorting makes the title independent of item order, so reordering items alone
                // does not count as a change in updateImpl.
                Collections.sort(val);
                attr.setTitle(Utils.toString(val, ";"));
            }
        }
    }
}
