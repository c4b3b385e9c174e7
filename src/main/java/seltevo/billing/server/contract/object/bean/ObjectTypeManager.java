/*
 * Stores object types in object_type and the module ids linked to each type in object_type_module.
 * Each read builds an ObjectType through getTypeFromRs, which runs one more query for that type's
 * module list. updateType inserts or updates the type row and then replaces its module links
 * wholesale, and deleteType removes the row and then its links.
 */
package seltevo.billing.server.contract.object.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectType;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

public class ObjectTypeManager {
	private Connection con;
	private static final String TABLE_NAME = "object_type";
	private static final String TABLE_NAME_MODULE = "object_type_module";

	public ObjectTypeManager(Connection con) {
		this.con = con;
	}

	/**
	 * Keyed by type id; if a query throws, the exception is printed and whatever was collected so
	 * far is returned.
	 */
	public Map<Integer, ObjectType> getTypeMap() {
		Map<Integer, ObjectType> result = new HashMap<>();
		try {
			String query = "SELECT * FROM " + TABLE_NAME;
			PreparedStatement ps = con.prepareStatement(query);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				ObjectType type = getTypeFromRs(rs);
				result.put(type.getId(), type);
			}
			rs.close();
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public List<ObjectType> getTypeList(boolean onlyVisible) throws BGException {
		List<ObjectType> result = new ArrayList<>();
		// onlyVisible keeps only rows with ishidden=0; the list is sorted by title.
		String query = "SELECT * FROM " + TABLE_NAME + (onlyVisible ? " WHERE ishidden=0" : "") + " ORDER BY `title`";
		try {
			try (PreparedStatement ps = con.prepareStatement(query); ResultSet rs = ps.executeQuery();) {
				while (rs.next()) {
					result.add(getTypeFromRs(rs));
				}
			}
			return result;
		} catch (SQLException ex) {
			throw new BGException(ex);
		}
	}

	public ObjectType getType(int id) throws BGException {
		// Stays null when no type has this id.
		ObjectType result = null;
		String query = "SELECT * FROM " + TABLE_NAME + " WHERE id=?";
		try {
			try (PreparedStatement ps = con.prepareStatement(query)) {
				ps.setInt(1, id);
				try (ResultSet rs = ps.executeQuery();) {
					if (rs.next()) {
						result = getTypeFromRs(rs);
					}
				}
			}
			return result;
		} catch (SQLException ex) {
			throw new BGException(ex);
		}
	}

	public int updateType(ObjectType type) throws BGException {
		try {
			String query = null;
			PreparedStatement ps = null;
			// An id of 0 or below inserts; the update binds the id as the fifth parameter, and
			// both branches share the first four binds below.
			if (type.getId() <= 0) {
				query = "INSERT INTO " + TABLE_NAME + " (title, name_macros, comment, ishidden) VALUES (?, ?, ?, ?)";
				ps = con.prepareStatement(query, PreparedStatement.RETURN_GENERATED_KEYS);
			} else {
				query = "UPDATE " + TABLE_NAME + " SET title=?, name_macros=?, comment=?, ishidden=? WHERE id=?";
				ps = con.prepareStatement(query);
				ps.setInt(5, type.getId());
			}
			ps.setString(1, type.getTitle());
			ps.setString(2, type.getNameMakros());
			ps.setString(3, type.getComment());
			ps.setBoolean(4, type.isHidden());
			ps.executeUpdate();
			if (type.getId() <= 0) {
				// The new id is written into the type, so the module links below and the return
				// value use it.
				type.setId(ServerUtils.lastInsertId(ps));
			}
			ps.close();

			// обновление модулей, связанных с типом
			deleteTypeModules(type.getId());

			if (Utils.notEmptyCollection(type.getModuleList())) {
				// type_id is bound once and each mid becomes its own batch entry, duplicates
				// included.
				query = "INSERT INTO " + TABLE_NAME_MODULE + " SET type_id=?, mid=?";
				ps = con.prepareStatement(query);
				ps.setInt(1, type.getId());
				for (Integer mid : type.getModuleList()) {
					ps.setInt(2, mid);
					ps.addBatch();
				}
				ps.executeBatch();
				ps.close();
			}
		} catch (SQLException e) {
			throw new BGException(e);
		}
		return type.getId();
	}

	public void deleteType(int id) throws BGException {
		try {
			try (PreparedStatement ps = con.prepareStatement("DELETE FROM " + TABLE_NAME + " WHERE id=?")) {
				ps.setInt(1, id);
				ps.executeUpdate();
				
				// Links are removed after the type row, on the same connection.
				deleteTypeModules(id);
			}
		} catch (SQLException e) {
			throw new BGException(e);
		}
	}

	private void deleteTypeModules(int id) throws SQLException {
		String query = "DELETE FROM " + TABLE_NAME_MODULE + " WHERE type_id=?";
		PreparedStatement ps = con.prepareStatement(query);
		ps.setInt(1, id);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * Every mapped row triggers a module query, so reading N types runs N+1 queries.
	 */
	private ObjectType getTypeFromRs(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		return ObjectType.builder()
				.setId(id)
				.setTitle(rs.getString("title"))
				.setNameMakros(rs.getString("name_macros"))
				.setComment(rs.getString("comment"))
				.setHidden(rs.getBoolean("ishidden"))
				.setModuleList(getModuleListByType(id))
				.build();
	}

	private List<Integer> getModuleListByType(int typeId) throws SQLException {
		List<Integer> moduleList = new ArrayList<>();
		// There is no ORDER BY, so the module order is whatever the database returns.
		try (PreparedStatement ps = con.prepareStatement("SELECT mid FROM " + TABLE_NAME_MODULE + " WHERE type_id=?")) {
			ps.setInt(1, typeId);
			try (ResultSet rs = ps.executeQuery();) {
				while (rs.next()) {
					moduleList.add(rs.getInt(1));
				}
			}
		}
		return moduleList;
	}
}
