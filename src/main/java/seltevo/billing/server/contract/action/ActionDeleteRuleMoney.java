/*
 * Deletes one rule of deleting contracts by balance, chosen by the request's id.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Удаление правил удаления договоров по балансу
 * ID правила передается в параметре "id"
 */
public class ActionDeleteRuleMoney extends ActionBase {
    @Override
    public void doAction() throws SQLException, BGException {
        // The default -1 means a missing id deletes nothing; id 0 still runs the delete.
        int id = getIntParameter("id", -1);
        if(id > -1) {
            PreparedStatement ps = con.prepareStatement("DELETE FROM contract_delete_money WHERE id=?");
            ps.setInt(1, id);
            ps.executeUpdate();
            ps.close();
        }
    }
}
