/*
 * Looks up the title of the tariff plan whose tree is the parent tree of a module tariff tree, and
 * reports it in the ref attribute of rootNode.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionMtreeInfo extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        int id = getIntParameter("id", -1);

        // A missing id defaults to -1 and is rejected along with 0.
        if(id <= 0)
        {
            throw new BGIllegalArgumentException();
        }

        // The parent_tree!=0 condition drops module trees without a parent tree, so for them and
        // for unknown ids no row comes back and ref is not set.
        String query = "SELECT tariff_plan.title " +
                "FROM module_tariff_tree " +
                "INNER JOIN tariff_plan " +
                    "ON module_tariff_tree.parent_tree=tariff_plan.tree_id " +
                "WHERE module_tariff_tree.id=? " +
                    "AND module_tariff_tree.parent_tree!=0";
        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(1, id);
        ResultSet rs = ps.executeQuery();
        if(rs.next())
        {
            // Only the first row is used, with the title quoted after the Russian words for tariff
            // plan.
            rootNode.setAttribute("ref", "Тарифный план '"+rs.getString(1)+"'");
        }
        rs.close();
        ps.close();
    }
}
