/*
 * Deletes a tariff plan together with its tariff tree, and refuses while contracts still reference
 * the plan. The checks run first: a contract count, then a lookup of the plan's tree id. The tree
 * is removed through TariffTreeBuilder before the plan row, so a reported tree error leaves the
 * plan row in place.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.TariffTreeBuilder;
import seltevo.billing.server.tariff.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.Utils;

public class ActionDeleteTariffPlan extends ActionBase
{

    
    @Override
    public void doAction()
            throws SQLException, BGException
    {
        int tpid = getIntParameter("tpid", -1);
        
        // A missing or negative tpid ends the action silently, with no error.
        if (tpid < 0)
        {
            return;
        }
        
        int c = 0;
        String query = "SELECT count(*) as c FROM contract_tariff WHERE tpid=?";
        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(1, tpid);
        ResultSet rs = ps.executeQuery();
        // count(*) yields one row; a value of c above 0 means at least one contract_tariff row
        // uses the plan.
        while (rs.next())
        {
            c = rs.getInt(1);
        }
        rs.close();
        ps.close();
        
        if (c > 0)
        {
            throw new BGMessageException("Тарифный план не может быть удален, так как есть договора ссылающиеся на него. Удалите сначала их.");
        }
        
        
        
        int treeId = 0;
        query = "SELECT tree_id FROM tariff_plan WHERE id=?";
        ps = con.prepareStatement(query);
        ps.setInt(1, tpid);
        rs = ps.executeQuery();
        if (rs.next())
            treeId = rs.getInt(1);
        rs.close();
        ps.close();
        
        // This check covers both a missing plan row, which leaves treeId at 0, and a stored tree
        // id of 0 or less.
        if (treeId <= 0)
        {
            throw new BGMessageException("Не найдено дерево тарифа!");
        }
        
        String error = new TariffTreeBuilder(con).deleteTree(treeId);
        if (Utils.notBlankString(error))
        {
            throw new BGException(error);
        }
        
        
        
        query = "DELETE FROM tariff_plan WHERE id=?";
        ps = con.prepareStatement(query);
        ps.setInt(1, tpid);
        ps.executeUpdate();
        ps.close();
        
    }

}
