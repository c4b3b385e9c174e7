/*
 * Lists the tariff trees that hold module tree rows for the current module mid, which comes from
 * ActionBase, as list items of tree id and tariff plan title.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionTreesWithModuleList extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        // The list element is added before mid is checked, so it is on rootNode even when the
        // exception is thrown.
        Element list = createElement(rootNode, "list");

        if (mid <= 0)
        {
            throw new BGIllegalArgumentException();
        }

        // DISTINCT keeps one row per tree and title even when a tree has several module tree rows
        // for this mid, and rows are sorted by plan title.
        String query = "SELECT DISTINCT tariff_tree.id, tariff_plan.title FROM module_tariff_tree " +
                "INNER JOIN tariff_tree ON module_tariff_tree.tree_id=tariff_tree.id " +
                "INNER JOIN tariff_plan ON tariff_tree.id=tariff_plan.tree_id " +
                "WHERE module_tariff_tree.mid=? ORDER BY tariff_plan.title";

        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(1, mid);
        ResultSet rs = ps.executeQuery();

        while (rs.next())
        {
            // Each item gets the tree id and the plan title, in that order.
            addListItem(list, rs.getString(1), rs.getString(2));
        }

        rs.close();
        ps.close();
    }
}
