/*
 * Manages attribute specs in entity_spec_attr and their ordered links to entity specs in
 * entity_spec_attr_link. AbstractIdDao drives updateImpl to insert or update a spec and getFromRS
 * to map rows. list, map, listByType and get(title) are lookups built on the base list and get.
 * listByEntitySpec reads the links in position order, and update(EntitySpec) rewrites them, so a
 * spec's attribute order is whatever list was saved last.
 */
package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.oss.kernel.entity.common.bean.AbstractSpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttr;

public class EntitySpecAttrDao
	extends AbstractIdDao<EntitySpecAttr>
	implements Directory<EntitySpecAttr>
{
	public EntitySpecAttrDao(Connection con)
	{
		super(con, 0, "entity_spec_attr");
	}

	@Override
	protected EntitySpecAttr getFromRS(ResultSet rs)
		throws SQLException
	{
		return EntitySpecAttr.builder()
			.setId(rs.getInt("id"))
			.setTitle(rs.getString("title"))
			.setType(rs.getInt("type"))
			.setComment(rs.getString("comment"))
			.build();
	}

    @Override
    protected void updateImpl(EntitySpecAttr entitySpecAttr)
        throws BGException, SQLException
    {
        // A spec needs a non-blank title; anything else is rejected before any SQL runs.
        if(Utils.isBlankString(entitySpecAttr.getTitle()))
        {
            throw new BGIllegalArgumentException();
        }

        // An id of zero or less marks the spec as new.
        final boolean update = entitySpecAttr.getId() > 0;

		// Type is written only on insert, so an existing spec's type cannot be changed here. Id 7
		// gives UPDATE ... SET title=?, comment=? WHERE id=?, while id 0 gives INSERT INTO ... SET
		// title=?, comment=?, type=?.
		final String query = (update ? "UPDATE " : "INSERT INTO ") + tableName
				+ " SET title=?, comment=?" + (update ? " WHERE id=?" : ", type=?");

        try(PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
            int index = 1;
            ps.setString(index++, entitySpecAttr.getTitle());
            ps.setString(index++, entitySpecAttr.getComment());
            // The third placeholder takes the id for an update and the type for an insert,
            // matching the query built above.
            ps.setInt(index++, update ? entitySpecAttr.getId() : entitySpecAttr.getType());
			ps.executeUpdate();
            if(!update) {
            	// The generated key is written back, so the caller's object carries its new id.
            	entitySpecAttr.setId(ServerUtils.lastInsertId(ps));
			}
        }
    }

    @Override
    public List<EntitySpecAttr> list()
        throws BGException
    {
        return super.list(null, null, new Object[0]);
    }
    
    /**
     * Groups all specs by type; a type with no specs gets no key.
     */
    public Map<Integer, List<EntitySpecAttr>> map()
			throws BGException
	{
		Map<Integer, List<EntitySpecAttr>> result = new HashMap<>();
		for(EntitySpecAttr sa : list()) {
			List<EntitySpecAttr> list = result.get(sa.getType());
			if(list == null) {
				result.put(sa.getType(), list = new ArrayList<>());
			}
			list.add(sa);
		}
		return result;
	}

	public List<EntitySpecAttr> listByType(final int type)
			throws BGException {
		return super.list("type=?", null, type);
	}

    public List<EntitySpecAttr> listByEntitySpec(int id)
        throws BGException
    {
        // Link position sets the order. Because of the LEFT JOIN, a link whose spec row is missing
        // still yields a result row, with null attribute columns.
        final String query =
            "SELECT attr.* FROM entity_spec_attr_link as link "
            + " LEFT JOIN "+tableName+" as attr ON link.entitySpecAttrId=attr.id"
            + " WHERE link.entitySpecId=?"
            + " ORDER BY link.pos";

        try(PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setInt(1, id);
            try(ResultSet rs = ps.executeQuery())
            {
                return getListFromRS(rs);
            }
        }
        catch(SQLException e)
        {
            processException(e);
        }

        // Reached only when processException returns instead of throwing.
        return Collections.emptyList();
    }

    void update(EntitySpec s)
        throws BGException
    {
        // All links are removed first, so the inserts below replace the list rather than add to
        // it.
        String query = "DELETE FROM entity_spec_attr_link WHERE entitySpecId=?";
        try(PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setInt(1, s.getId());
            ps.executeUpdate();
        }
        catch(SQLException e)
        {
            processException(e);
        }

        query = "INSERT INTO entity_spec_attr_link SET entitySpecId=?, entitySpecAttrId=?, pos=?";
        try(PreparedStatement ps = con.prepareStatement(query))
        {
            // A null attribute list leaves the spec with no links. Otherwise positions run 0, 1, 2
            // in list order.
            if(s.getAttributeList() != null)
            {
                int pos = 0;
                for(AbstractSpecAttr a : s.getAttributeList())
                {
                    ps.setInt(1, s.getId());
                    ps.setInt(2, a.getId());
                    ps.setInt(3, pos++);
                    ps.addBatch();
                }
            }
            ps.executeBatch();
        }
        catch(SQLException e)
        {
            processException(e);
        }
    }

    @Override
    public EntitySpecAttr get(String title)
        throws BGException
    {
        return get("title=?", title);
    }
}
