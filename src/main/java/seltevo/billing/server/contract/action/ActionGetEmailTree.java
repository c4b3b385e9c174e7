/*
 * Writes the mail_list hierarchy as nested item elements under one tree element. It starts from
 * the rows whose up column is 0 and walks down through child rows recursively.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

public class ActionGetEmailTree extends ActionBase {

	@Override
	public void doAction() throws java.sql.SQLException, ru.seltevo.bgbilling.common.BGException {
		Element tree = createElement(rootNode, "tree");

		String table = "mail_list";

		addChilds(0, tree, table);
	}

	/**
	 * Writes one item per row whose up equals the given parent, sorted by title. It recurses into
	 * each item whose type is non-zero, passing that row's id as the next parent. Each level opens
	 * its own statement while the caller's result set is still open. So the tree's depth is the
	 * number of cursors open at the same time.
	 */
	void addChilds(final int up, final org.w3c.dom.Element mainNode,
			final String table) throws java.sql.SQLException {
		String query = "SELECT id, title, flag, type FROM " + table
				+ " WHERE up=? ORDER BY title";

		PreparedStatement ps = con.prepareStatement(query);
		ps.setInt(1, up);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			Element item = createElement(mainNode, "item");
			item.setAttribute("id", rs.getString(1));
			item.setAttribute("title", rs.getString(2));
			item.setAttribute("type", rs.getString(4));

			if (rs.getInt(4) != 0) {
				addChilds(rs.getInt(1), item, table);
			}
		}
		rs.close();
		ps.close();
	}

}
