/*
 * Renders one contract's history of mode or face values as XML rows, one page at a time. doAction
 * first maps user ids to "login [ name ]" labels. It then reads the dt, uid and value rows from
 * getTableName() for the contract, ordered by date according to "view", and counts them to set the
 * paging attributes. Subclasses supply the table name and may add attributes to the table element
 * through setExtraParams.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Page;

public class ActionContractModeFaceBase extends ActionBase {

	@Override
	public void doAction() throws SQLException, BGException {

		// A missing or negative cid returns before any XML element is created.
		int cid = getIntParameter("cid", -1);
		if (cid < 0) {
			return;
		}

		Page page = getPage();
		int view = getIntParameter("view", 1);
		String type = getParameter("type");

		Element table = createElement(rootNode, "table");
		Element data = createElement(table, "data");
		setExtraParams(table);

		Map<Integer, String> users = new HashMap<Integer, String>();

		String query = "SELECT id, concat( " + "login, ' [ ', name, ' ]' ) " + "FROM user";
		Statement st = con.createStatement();
		ResultSet rs = st.executeQuery(query);
		while (rs.next()) {
			users.put(rs.getInt(1), rs.getString(2));
		}
		rs.close();
		st.close();

		// A "view" of 1 (the default) sorts oldest first; any other value sorts newest first.
		query = "SELECT dt, uid, value FROM " + getTableName() + " " + "WHERE cid=? " + "ORDER BY dt " + ((view == 1) ? "ASC " : "DESC ") + page.sqlLimit();
		PreparedStatement ps = con.prepareStatement(query);
		ps.setInt(1, cid);
		rs = ps.executeQuery();
		while (rs.next()) {
			Element element = createElement(data, "row");
			element.setAttribute("date", TimeUtils.formatFullDate(rs.getTimestamp(1)));
			// A positive uid that is not in the map, or a uid of 0, shows "?????"; a negative uid
			// shows the fixed label "пользователь".
			String user = "?????";
			if (rs.getInt(2) > 0) {
				Integer key = rs.getInt(2);
				if (users.containsKey(key)) {
					user = users.get(key);
				}
			}
			else if (rs.getInt(2) < 0) {
				user = "пользователь";
			}
			element.setAttribute("user", user);
			// "type" must be present, or equals throws NullPointerException. For "mode", a value
			// of 1 becomes "Дебет" and anything else "Кредит"; for other types, 0 becomes
			// "Физическое" and anything else "Юридическое".
			if (type.equals("mode")) {
				element.setAttribute("value", rs.getInt(3) == 1 ? "Дебет" : "Кредит");
			}
			else {
				element.setAttribute("value", (rs.getInt(3) == 0) ? "Физическое" : "Юридическое");
			}
		}
		rs.close();
		ps.close();

		query = "SELECT COUNT(*) FROM " + getTableName() + " WHERE cid=?";
		ps = con.prepareStatement(query);
		ps.setInt(1, cid);
		rs = ps.executeQuery();
		int records = 0;
		while (rs.next()) {
			records = rs.getInt(1);
		}
		rs.close();
		ps.close();
		page.setRecordCount(records);

		setPageAttribute(table, page);
		table.setAttribute("allRecord", String.valueOf(records));

	}

	/**
	 * An empty hook, called before the rows are added, that lets subclasses set extra attributes
	 * on the table element.
	 */
	protected void setExtraParams(Element table) throws SQLException {
	}

	protected String getTableName() {
		return null;
	}

}
