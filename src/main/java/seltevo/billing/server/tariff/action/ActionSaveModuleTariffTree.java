/*
 * Overwrites the data column of every module_tariff_tree row with the given mid, using the data
 * parameter as sent.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;

public class ActionSaveModuleTariffTree extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        int mid = getIntParameter("mid", -1);
        String xml_data = getParameter("data");

        // Without a positive mid or a data parameter nothing is written and no error is raised,
        // and a mid with no rows updates nothing.
        if (mid > 0 && xml_data != null)
        {
            String query = null;
            query = "UPDATE module_tariff_tree SET data=? WHERE mid=?";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, xml_data);
            ps.setInt(2, mid);
            ps.executeUpdate();
            ps.close();
        }
    }
}
