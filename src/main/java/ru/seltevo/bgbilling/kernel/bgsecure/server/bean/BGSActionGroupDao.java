/*
 * Persists action groups in bgs_action_group. Each group read also loads its actions through a
 * UserPermitionsManager that shares this connection. Each save writes the title and a comma-joined
 * list of action ids, then passes the actions with the group's id to updateUserActions, so one
 * call updates both stores.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSAction;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSActionGroup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;

public class BGSActionGroupDao extends AbstractIdDao<BGSActionGroup> {
	private UserPermitionsManager userPermitionsManager;

	public BGSActionGroupDao(Connection con) {
		super(con, 0, "bgs_action_group");
		this.userPermitionsManager = new UserPermitionsManager(con);
	}

	public List<BGSActionGroup> getList() throws BGException {
		return list(null, null);
	}

	public List<BGSActionGroup> getByIds(String actionGroupIds) throws BGException {
		List<BGSActionGroup> result = new ArrayList<>();
		// Blank input returns an empty list without touching the database.
		if (Utils.isBlankString(actionGroupIds)) {
			return result;
		}

		// ids are inserted into the query directly, so only a comma-separated list of numbers is accepted
		if (!actionGroupIds.matches("\\s*-?\\d+\\s*(,\\s*-?\\d+\\s*)*")) {
			// For example, "1, 2,-3" passes the check, while "1;2" or "a" returns an empty list
			// instead of failing.
			return result;
		}

        String query = "SELECT * FROM " + tableName + " WHERE id IN (" + actionGroupIds + ")";
		try (
                Statement statement = con.createStatement();
                ResultSet rs = statement.executeQuery(query))
		{
			while (rs.next()) {
				result.add(getFromRS(rs));
			}
		} catch (SQLException ex) {
			throw new BGException(ex);
		}

		return result;
	}

	@Override
	protected BGSActionGroup getFromRS(ResultSet rs) throws SQLException, BGException {
		BGSActionGroup actionGroup = new BGSActionGroup();
		int id = rs.getInt("id");
		actionGroup.setId(id);
		actionGroup.setTitle(rs.getString("title"));
		// Actions are loaded for every row, with false as the flag, the same value that updateImpl
		// passes when saving.
		actionGroup.setActions(userPermitionsManager.getActions(id, false));

		return actionGroup;
	}

	@Override
	protected void updateImpl(BGSActionGroup actionGroup) throws BGException, SQLException {
		// A null group is ignored silently: nothing is written and no exception is thrown.
		if (actionGroup == null) {
			return;
		}

		String set = " SET title=?, bgs_action_ids=?";
		String query = actionGroup.getId() > 0	? "UPDATE " + tableName + set
												: "INSERT INTO " + tableName + set;

		if (actionGroup.getId() > 0)
			query += " WHERE id=?";

		try (PreparedStatement ps = con.prepareStatement(query, PreparedStatement.RETURN_GENERATED_KEYS)) {
			ps.setString(1, actionGroup.getTitle());

			// A null action list stores an empty string; otherwise the ids are joined with commas,
			// so actions 4 and 9 give "4,9".
			String actions = actionGroup.getActions() == null	? ""
																: Utils.toString(actionGroup.getActions()
																							.stream()
																							.map(BGSAction::getId)
																							.toList(), ",");
			ps.setString(2, actions);

			if (actionGroup.getId() > 0)
				ps.setInt(3, actionGroup.getId());

			ps.executeUpdate();
			// The new id is read before updateUserActions runs, because that call needs the real
			// group id.
			if (actionGroup.getId() <= 0) {
				actionGroup.setId(ServerUtils.lastInsertId(con));
			}
		}

		// This runs after the statement is closed and even when the action list is null, leaving
		// null handling to UserPermitionsManager.
		userPermitionsManager.updateUserActions(actionGroup.getId(), actionGroup.getActions(), false);
	}
}
