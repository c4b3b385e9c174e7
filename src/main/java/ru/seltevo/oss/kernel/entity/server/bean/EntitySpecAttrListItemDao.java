/*
 * Manages the list items of one attribute spec in entity_spec_attr_list. The entitySpecAttrId
 * given at construction scopes every read and write. updateImpl inserts or updates an item, and
 * get(title) and list() filter by the same id, so one instance sees only that spec's items.
 */
package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrListItem;

public class EntitySpecAttrListItemDao
    extends AbstractIdDao<EntitySpecAttrListItem>
    implements Directory<EntitySpecAttrListItem>
{
    /**
     * The spec whose items this instance reads and writes; it is fixed for the instance's
     * lifetime.
     */
    private final int entitySpecAttrId;

    public EntitySpecAttrListItemDao(Connection con, int entitySpecAttrId)
    {
        super(con, 0, "entity_spec_attr_list");
        this.entitySpecAttrId = entitySpecAttrId;
    }

    @Override
    protected EntitySpecAttrListItem getFromRS(ResultSet rs)
        throws SQLException, BGException
    {
        return new EntitySpecAttrListItem(rs.getInt("id"), rs.getInt("entitySpecAttrId"), rs.getString("title"));
    }

    @Override
    protected void updateImpl(EntitySpecAttrListItem entitySpecAttrListItem)
        throws BGException
    {
        Objects.requireNonNull(entitySpecAttrListItem);

        // A positive id means update; zero or less means insert.
        final boolean update = entitySpecAttrListItem.getId() > 0;

        // An update matches both the spec id and the item id, so an item belonging to another spec
        // is left untouched. An insert assigns this instance's spec id, whatever the item carries.
        final String query = (update ? "UPDATE " : "INSERT INTO ") + tableName
            + " SET title=?" + (update ? " WHERE entitySpecAttrId=? AND id=?" : ", entitySpecAttrId=?");

        try(PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
            int index = 1;
            ps.setString(index++, entitySpecAttrListItem.getTitle());
            // Index 2 is the spec id in both query forms; index 3 exists only for the update.
            ps.setInt(index++, entitySpecAttrId);
            if(update) {
                ps.setInt(index++, entitySpecAttrListItem.getId());
            }
            ps.executeUpdate();
            if(!update) {
                // The generated key is written back to the item, so the caller sees its new id.
                entitySpecAttrListItem.setId(ServerUtils.lastInsertId(ps));
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    @Override
    public EntitySpecAttrListItem get(String title)
        throws BGException
    {
        return get("entitySpecAttrId=? AND title=?", entitySpecAttrId, title);
    }

    @Override
    public List<EntitySpecAttrListItem> list()
        throws BGException
    {
        return list("entitySpecAttrId=?", null, entitySpecAttrId);
    }
}
