/*
 * Reports a tariff tree's reference string from TariffTreeBuilder and the id of its parent tree as
 * attributes of rootNode.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.TariffTreeBuilder;
import seltevo.billing.server.tariff.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionTariffTreeInfo extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        int tree_id = getIntParameter("tree_id", -1);

        if (tree_id <= 0)
        {
            throw new BGIllegalArgumentException();
        }

        // ref is set before the parent lookup, so it is present even when tariff_tree has no row
        // for this id.
        String ref = new TariffTreeBuilder(con).getTreeRef(tree_id);
        rootNode.setAttribute("ref", ref);

        String query = "SELECT parent_tree FROM tariff_tree WHERE id=?";
        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(1, tree_id);
        ResultSet rs = ps.executeQuery();
        // The parent attribute is set only when the row exists, and it is read from the column as
        // a string.
        if (rs.next())
            rootNode.setAttribute("parent", rs.getString(1));
        rs.close();
        ps.close();
    }
}
