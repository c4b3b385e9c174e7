package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ChargeService;

/**
 * Удаление списаний по договору.
 * Ид списания должен быть задан в параметре {@code id}
 */
@Deprecated
public class ActionDeleteContractCharge extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        // A missing id is passed to chargeDelete as -1; the id is not checked here.
        context.getService(ChargeService.class, mid).chargeDelete(cid, getIntParameter("id", -1));
    }
}
