/*
 * Returns the stored contract_label_ids text of one tariff plan as the values attribute of an
 * active element.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

public class ActionGetTariffContractGroups extends ActionBase
{

    @Override
    public void doAction()
            throws SQLException
    {
        int id = getIntParameter("tpid", -1);
        // A negative or missing tpid returns no element at all.
        if (id < 0)
        {
            return;
        }

        String result = "";
        String gettingGroup = "SELECT contract_label_ids FROM tariff_plan WHERE id=?";
        PreparedStatement groupPs = con.prepareStatement(gettingGroup);
        groupPs.setInt(1, id);
        ResultSet groupSet = groupPs.executeQuery();

        // If no plan has this id, values is the empty string.
        if (groupSet.next())
        {
            result = groupSet.getString(1);
        }
        groupSet.close();
        groupPs.close();
        
        Element element = createElement(rootNode, "active");
        element.setAttribute("values", result);
    }

}
