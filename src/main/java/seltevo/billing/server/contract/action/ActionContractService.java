/*
 * Describes a single contract service for editing. It writes an existing row's service id, dates
 * and comment, or a blank element when the id is "new", and calls treeServices in both cases.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;

public class ActionContractService extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		String id = getParameter("id");
		int onlyUsing = getIntParameter("onlyUsing", 0);

		if (id != null)
		{
			Element service = createElement(rootNode, "service");

			// For "new" the service element is left without attributes.
			if (!"new".equals(id))
			{
				String query = "SELECT sid, date1, date2, comment FROM contract_service WHERE id=?";
				PreparedStatement ps = con.prepareStatement(query);
				ps.setString(1, id);
				ResultSet rs = ps.executeQuery();

				// With no matching row the element stays empty; if several rows come back, each
				// one overwrites the attributes and the last one wins.
				while (rs.next())
				{
					service.setAttribute("sid", rs.getString("sid"));
					service.setAttribute("date1", TimeUtils.formatDate(rs.getDate("date1")));
					service.setAttribute("date2", TimeUtils.formatDate(rs.getDate("date2")));
					service.setAttribute("comment", rs.getString("comment"));
				}

				rs.close();
				ps.close();
			}

			treeServices(mid, onlyUsing);
		}
	}
}
