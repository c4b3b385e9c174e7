/*
 * Loads one rule from contract_delete_money by its id and writes each matching row as a service
 * element under a rule element. The dates are formatted and the other columns are copied as text.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;

public class ActionCopyRuleMoney extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        int tcid = getIntParameter("tcid", -1);

        // tcid defaults to -1, so without the parameter nothing is written; values of 0 and above
        // go to the query.
        if (tcid > -1)
        {
            Element rule = createElement(rootNode, "rule");

            String query = "SELECT id, name, date1, date2, time, gr, comment, money FROM contract_delete_money WHERE id=?";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, tcid);
            ResultSet rs = ps.executeQuery();

            // No matching row leaves an empty rule element.
            while (rs.next())
            {
                Element service = createElement(rule, "service");
                // Columns are read by position and follow the SELECT order: 1 is id and 8 is
                // money.
                service.setAttribute("id", rs.getString(1));
                service.setAttribute("name", rs.getString(2));
                service.setAttribute("date1", TimeUtils.formatDate(rs.getDate(3)));
                service.setAttribute("date2", TimeUtils.formatDate(rs.getDate(4)));
                service.setAttribute("time", rs.getString(5));
                service.setAttribute("gr", rs.getString(6));
                service.setAttribute("comment", rs.getString(7));
                service.setAttribute("money", rs.getString(8));
            }

            rs.close();
            ps.close();
        }
    }
}
