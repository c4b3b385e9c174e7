/*
 * Builds a paged XML table of mail list messages under rootNode. It first counts all messages for
 * the page's record total. It then loads every mail list id and title into a map. For each message
 * on the current page, it reads the linked mail list ids with one reused prepared statement. Row
 * attributes f0 to f4 carry the message id, subject, the linked lists as titles, the text, and the
 * linked lists as raw ids.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.Page;

public class ActionGetEmailTemp extends ActionBase {

	@Override
	public void doAction() throws java.sql.SQLException, ru.seltevo.bgbilling.common.BGException {
		Page page = getPage();
		Element table = createElement(rootNode, "table");
		Element data = createElement(table, "data");
		// Stays 0 if the count query returns no row.
		int records = 0;
		ResultSet rs = null;
		// Количество рассылок.
		{
			String query = " SELECT count(*) FROM mail_list_message ";
			PreparedStatement ps = con.prepareStatement(query);
			rs = ps.executeQuery();
			while (rs.next()) {
				records = rs.getInt(1);
			}
			rs.close();
			ps.close();
		}
		// The total is stored on the page before the page details are copied onto the table
		// element.
		page.setRecordCount(records);

		setPageAttribute(table, page);
		table.setAttribute("allRecord", String.valueOf(records));

		Map<Integer, String> mail = new HashMap<>();
		String query = "SELECT id, title FROM mail_list";
		PreparedStatement ps = con.prepareStatement(query);
		rs = ps.executeQuery();
		// Id 0 gets a fixed label entry. A mail_list row whose id is 0 would overwrite it, because
		// the put happens first.
		mail.put(0, "Все рассылки");
		while (rs.next()) {
			mail.put(rs.getInt("id"), rs.getString("title"));
		}
		rs.close();
		ps.close();

		query = "SELECT eid FROM mail_temp WHERE id=?";
		// Prepared once, outside the loop. Only its parameter changes for each message row.
		PreparedStatement psMail = con.prepareStatement(query);

		// page.sqlLimit() is appended so only the rows of the current page are read.
		query = "SELECT id, subject, text FROM mail_list_message " + page.sqlLimit();
		ps = con.prepareStatement(query);
		rs = ps.executeQuery();
		while (rs.next()) {
			Element row = createElement(data, "row");
			row.setAttribute("f0", rs.getString("id"));

			psMail.setInt(1, rs.getInt("id"));
			ResultSet rs1 = psMail.executeQuery();
			StringBuffer delivery = new StringBuffer();
			StringBuffer delivery_id = new StringBuffer();
			while (rs1.next()) {
				// An eid with no matching mail_list row has no title, so its id is shown instead.
				String title = mail.get(rs1.getInt("eid"));
				delivery.append(title != null ? title : rs1.getString("eid"));
				delivery_id.append(rs1.getString("eid"));
				delivery.append(",");
				delivery_id.append(",");
			}
			rs1.close();
			// Both builders get text and a comma together, so they are empty or non-empty
			// together. For example, eids 3 and 5 build "3,5,", and cutting the last character
			// leaves "3,5". With no linked eids nothing is cut, so the length never goes negative.
			if (delivery.length() != 0) {
				delivery.setLength(delivery.length() - 1);
				delivery_id.setLength(delivery_id.length() - 1);
			}

			row.setAttribute("f1", rs.getString("subject"));
			row.setAttribute("f2", delivery.toString());
			row.setAttribute("f3", rs.getString("text"));
			row.setAttribute("f4", delivery_id.toString());
		}
		psMail.close();
		rs.close();
		ps.close();

	}

}
