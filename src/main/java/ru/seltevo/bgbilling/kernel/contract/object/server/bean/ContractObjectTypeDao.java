/*
 * Stores contract object types in the object_type table and their module links in
 * object_type_module, using the generic id-based DAO it extends. Reading a row also loads its
 * module set with a second query, through a statement that stays open across rows until close.
 * Writing an object first inserts or updates the type row and then replaces all of its module
 * links. Deleting removes the type row through the base class and then its links. Lookups by title
 * and the full list go through the base class's query helpers.
 */
package ru.seltevo.bgbilling.kernel.contract.object.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObjectType;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.dao.AbstractIdDao;

public class ContractObjectTypeDao  extends AbstractIdDao<ContractObjectType> implements Directory<ContractObjectType> {

	public ContractObjectTypeDao(Connection con) {
		super(con, 0, "object_type");
	}

	/**
	 * Prepared once, on the first row read, and reused for every later row. close releases it and
	 * sets it back to null, so a read after close prepares it again.
	 */
	private PreparedStatement getModuleIdsPS = null;

	@Override
	protected ContractObjectType getFromRS(ResultSet rs) throws SQLException, BGException {
		ContractObjectType result = ContractObjectType.builder()
				.setId(rs.getInt("id"))
				.setTitle(rs.getString("title"))
				.setEntityTitleMacros(rs.getString("name_macros"))
				.setComment(rs.getString("comment"))
				.setHidden(rs.getBoolean("ishidden"))
				.build();

		PreparedStatement ps = getModuleIdsPS;
		if (ps == null) {
			ps = getModuleIdsPS = con.prepareStatement("SELECT mid FROM object_type_module WHERE type_id=?");
		}

		ps.setInt(1, result.getId());

		ResultSet getModuleIdsRS = ps.executeQuery();

		Set<Integer> moduleIds = new HashSet<>();
		while (getModuleIdsRS.next()) {
			moduleIds.add(getModuleIdsRS.getInt(1));
		}

		result.setModuleIds(moduleIds);

		return result;
	}

	@Override
	protected void updateImpl(ContractObjectType contractObjectType) throws BGException, SQLException {
		Objects.requireNonNull(contractObjectType);

		// An id of zero or less marks a new object. The query then becomes an INSERT without a
		// WHERE clause, and the generated id is written back into the object, because the link
		// steps below need it.
		boolean update = contractObjectType.getId() > 0;
		String query = (update ? "UPDATE " : "INSERT INTO ") + tableName
				+ " SET title=?, name_macros=?, comment=?, ishidden=?" + (update ? " WHERE id=?" : "");
		try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
			int index = 1;
			ps.setString(index++, contractObjectType.getTitle());
			ps.setString(index++, contractObjectType.getEntityTitleMacros());
			ps.setString(index++, contractObjectType.getComment());
			ps.setBoolean(index++, contractObjectType.isHidden());
			if (update) {
				ps.setInt(index++, contractObjectType.getId());
			}
			ps.executeUpdate();
			if (!update) {
				contractObjectType.setId(ServerUtils.lastInsertId(ps));
			}
		}

		// Links are replaced as a whole: all rows for the id are deleted, then one row per entry
		// in getModuleIds is batched. For example, id 12 with modules {3, 7} ends with rows (12,3)
		// and (12,7), and an empty set leaves no rows.
		query = "DELETE FROM object_type_module WHERE type_id=?";
		try (PreparedStatement ps = con.prepareStatement(query)) {
			ps.setInt(1, contractObjectType.getId());
			ps.executeUpdate();
		}

		query = "INSERT INTO object_type_module SET type_id=?, mid=?";
		try (PreparedStatement ps = con.prepareStatement(query)) {
			ps.setInt(1, contractObjectType.getId());
			for (Integer moduleId : contractObjectType.getModuleIds()) {
				ps.setInt(2, moduleId);
				ps.addBatch();
			}
			ps.executeBatch();
		}
	}

	/**
	 * The type row is deleted through the base class first, then its links; the count returned is
	 * the one from the base class.
	 */
	@Override
	protected int deleteImpl(int id) throws BGException, SQLException {
		int result = super.deleteImpl(id);

		PreparedStatement ps = con.prepareStatement("DELETE FROM object_type_module WHERE type_id=?");
		ps.setInt(1, id);
		ps.executeUpdate();
		ps.close();

		return result;
	}

	@Override
	public void close() throws BGException {
		super.close();

		try {
			if (getModuleIdsPS != null) {
				getModuleIdsPS.close();
				getModuleIdsPS = null;
			}
		} catch (SQLException ex) {
			throw new BGException(ex);
		}
	}

	@Override
	public ContractObjectType get(String title) throws BGException {
		return super.get("title=?", title);
	}

	@Override
	public List<ContractObjectType> list() throws BGException {
		return super.list(null, null);
	}
}
