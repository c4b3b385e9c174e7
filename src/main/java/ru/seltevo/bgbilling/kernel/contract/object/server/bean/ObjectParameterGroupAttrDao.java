/*
 * Reads and writes parameter definitions in the object_param table through the generic id-based
 * DAO. The type column holds stored codes 1 to 5. These are turned into EntitySpecAttrType codes
 * when a row is read and turned back when one is written, so callers only see entity attribute
 * type codes. Saving inserts when the id is not positive and then copies the generated key into
 * the object. Title lookup and the full list use the base class's helpers.
 */
package ru.seltevo.bgbilling.kernel.contract.object.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

public class ObjectParameterGroupAttrDao extends AbstractIdDao<ObjectParameterGroupAttr> implements Directory<ObjectParameterGroupAttr> {

	public ObjectParameterGroupAttrDao(Connection con) {
		super(con, 0, "object_param");
	}

	/**
	 * Maps a stored code to an entity attribute type code: 1 text, 2 list, 3 date, 4 address, 5
	 * boolean. Any other stored value, including 0, yields 0.
	 */
	private static int toEntityType(int pt) {
        switch (pt) {
            case 1: // Text.
                return EntitySpecAttrType.TEXT.getCode();
            case 2: // List.
                return EntitySpecAttrType.LIST.getCode();
            case 3: // Date.
                return EntitySpecAttrType.DATE.getCode();
            case 4: // Address.
                return EntitySpecAttrType.ADDRESS.getCode();
            case 5: // Boolean.
                return EntitySpecAttrType.BOOLEAN.getCode();
        }

        return 0;
    }

    /**
     * The inverse of toEntityType: it looks the entity code up in EntitySpecAttrType and returns
     * its stored code. So LIST is written as 2 and, when read back, becomes LIST's code again.
     */
    private static int toParameterType(int entitySpecAttrTypeId) {
        switch (EntitySpecAttrType.optEntitySpecAttrType(entitySpecAttrTypeId).get()) {
            case TEXT: // Text.
                return 1;
            case LIST: // List.
                return 2;
            case DATE: // Date.
                return 3;
            case ADDRESS: // Address.
                return 4;
            case BOOLEAN: // Boolean.
                return 5;
        }

        return 0;
    }

	@Override
	protected ObjectParameterGroupAttr getFromRS(ResultSet rs) throws SQLException, BGException {
		return ObjectParameterGroupAttr.builder()
				.setId(rs.getInt("id"))
				.setTitle(rs.getString("title"))
				.setType(toEntityType(rs.getInt("type")))
				.setComment(rs.getString("comment"))
				.setHistory(rs.getBoolean("history"))
				.build();
	}

	@Override
	protected void updateImpl(ObjectParameterGroupAttr objectParameterGroupAttr) throws BGException, SQLException {
		Objects.requireNonNull(objectParameterGroupAttr);

		// A positive id means the row exists, and the id is bound as the fifth parameter, for the
		// WHERE clause. Otherwise only four values are bound and the new key is copied into the
		// object.
		boolean update = objectParameterGroupAttr.getId() > 0;
		String query = (update ? "UPDATE " : "INSERT INTO ") + tableName
				+ " SET title=?, type=?, comment=?, history=?" + (update ? " WHERE id=?" : "");
		try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
			int index = 1;
			ps.setString(index++, objectParameterGroupAttr.getTitle());
			ps.setInt(index++, toParameterType(objectParameterGroupAttr.getType()));
			ps.setString(index++, objectParameterGroupAttr.getComment());
			ps.setBoolean(index++, objectParameterGroupAttr.isHistory());
			if (update) {
				ps.setInt(index++, objectParameterGroupAttr.getId());
			}
			ps.executeUpdate();
			if (!update) {
				objectParameterGroupAttr.setId(ServerUtils.lastInsertId(ps));
			}
		}
	}

	@Override
	public ObjectParameterGroupAttr get(String title) throws BGException {
		return super.get("title=?", title);
	}

	@Override
	public List<ObjectParameterGroupAttr> list() throws BGException {
		return super.list(null, null);
	}
}
