/*
 * Manages entity specs in entity_spec together with their ordered attribute lists. The link table
 * is handled by an EntitySpecAttrDao that shares this connection. Reading a spec row also loads
 * its attributes, and saving a spec writes its columns and then rewrites its attribute links.
 */
package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;

public class EntitySpecDao extends AbstractIdDao<EntitySpec> implements Directory<EntitySpec>
{
	/**
	 * Shares this DAO's connection and is used both when mapping rows and when saving.
	 */
	private EntitySpecAttrDao esam;
	
	public EntitySpecDao(Connection con) {
		super(con, 0, "entity_spec");		
		esam = new EntitySpecAttrDao(con);
	} 

	@Override
	protected EntitySpec getFromRS(ResultSet rs) throws SQLException, BGException {
		int id = rs.getInt("id");
		// Each row runs one more query for its attributes, so listing n specs costs n extra
		// queries.
		EntitySpec result = EntitySpec.builderEntitySpec()
			.setId(id)
			.setTitle(rs.getString("title"))
			.setEntitySpecTypeId(rs.getInt("entitySpecTypeId"))
			.setComment(rs.getString("comment"))
			.setHidden(rs.getBoolean("hidden"))
			.setEntityTitleMacros(rs.getString("entityTitleMacros"))
			.setAttributeList(esam.listByEntitySpec(id))
			.build();

		return result;
	}

	@Override
	protected void updateImpl(EntitySpec entitySpec) throws BGException, SQLException {
		boolean update = entitySpec.getId()>0;
		// A zero or negative id inserts; otherwise the same columns are updated by id.
		String query = (update ? "UPDATE " : "INSERT INTO ")
				+ tableName
				+ " SET title=?, entitySpecTypeId=?, entityTitleMacros=?, comment=?, hidden=?"
				+ (update ? " WHERE id=?" : "");
		
        try(PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
            int index = 1;
            ps.setString(index++, entitySpec.getTitle());
            ps.setInt(index++, entitySpec.getEntitySpecTypeId());
            ps.setString(index++, entitySpec.getEntityTitleMacros());
            ps.setString(index++, entitySpec.getComment());
            ps.setBoolean(index++, entitySpec.isHidden());
            if (update)
            {
                ps.setInt(index++, entitySpec.getId());
            }
			ps.executeUpdate();

			// The new id must be set before the link update below, which keys the links by spec
			// id.
			if( !update )
			{
				entitySpec.setId(ServerUtils.lastInsertId(ps));
			}

			// Replaces all links with the current attribute list, in list order.
			esam.update(entitySpec);
        }
	}

	@Override
	protected int deleteImpl(int id) throws BGException, SQLException
	{
		return super.deleteImpl(id);
	}

	@Override
	public List<EntitySpec> list()
		throws BGException
	{
		return super.list(null, null, new Object[0]);
	}

	@Override
	public EntitySpec get(String title) throws BGException {
		return super.get("title=?", title);
	}
}
