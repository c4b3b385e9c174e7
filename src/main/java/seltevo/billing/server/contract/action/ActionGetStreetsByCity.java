/*
 * Returns streets ordered by title, either all of them or those of one city. A placeholder item
 * with id 0 is put first.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

public class ActionGetStreetsByCity extends ActionBase {

	@Override
	public void doAction() throws java.sql.SQLException, ru.seltevo.bgbilling.common.BGException {
		int city = getIntParameter("city", 0);
		// Created with no parent so it can be placed at the front once the street list exists.
		Element item = createElement(null, "item");
		item.setAttribute("id", "0");
		item.setAttribute("title", "-----------");

		Element streets = null;

		// The default city 0 means every street, with no city filter.
		if (city == 0) {
			String query = "SELECT id, title FROM address_street ORDER BY title";
			streets = buildListItem(query, "streets");
		} else {
			String query = "SELECT id, title FROM address_street WHERE cityid=? ORDER BY title";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, city);
			streets = buildListItem(ps, "streets");
			ps.close();
		}

		// If buildListItem returns null, the placeholder is never added.
		if (streets == null)
			return;

		// insertBefore puts the placeholder ahead of the first street, keeping it at the top of
		// the list.
		if (streets.hasChildNodes())
			streets.insertBefore(item, streets.getFirstChild());
		else
			streets.appendChild(item);
	}

}
