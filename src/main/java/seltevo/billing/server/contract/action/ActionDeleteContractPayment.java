package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentService;

/**
 * Удаление платежей по договору.
 * Ид платежа должен быть задан в параметре {@code id}
 */
@Deprecated
public class ActionDeleteContractPayment extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        // A missing id is passed to paymentDelete as -1; the id is not checked here.
        context.getService(PaymentService.class, mid).paymentDelete(cid, getIntParameter("id", -1));
    }
}
