/*
 * Loads one rule from contract_delete_time by its id and writes each matching row as a service
 * element under a rule element. The two dates are formatted and the rest of the columns are copied
 * as text.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;

public class ActionCopyRuleTime extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        int tcid = getIntParameter("tcid", -1);

        // Without tcid, the default -1 skips the query and the response gets no rule element.
        if (tcid > -1)
        {
            Element rule = createElement(rootNode, "rule");

            String query = "SELECT id, name, date1, date2, time, gr, comment FROM contract_delete_time WHERE id=?";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, tcid);
            ResultSet rs = ps.executeQuery();

            while (rs.next())
            {
                // Positions 1 to 7 match the SELECT list; this table's query has no money column.
                Element service = createElement(rule, "service");
                service.setAttribute("id", rs.getString(1));
                service.setAttribute("name", rs.getString(2));
                service.setAttribute("date1", TimeUtils.formatDate(rs.getDate(3)));
                service.setAttribute("date2", TimeUtils.formatDate(rs.getDate(4)));
                service.setAttribute("time", rs.getString(5));
                service.setAttribute("gr", rs.getString(6));
                service.setAttribute("comment", rs.getString(7));
            }

            rs.close();
            ps.close();
        }
    }
}
