/*
 * Reads one payment by its id and writes its date, type, sum and comment as attributes of a
 * payment element. A missing or non-positive id and an unknown payment both end in an exception.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.PaymentDao;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Взятие платежа договора
 */
@Deprecated
public class ActionContractPayment extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        int id = getIntParameter("id", -1);

        // Zero and negative ids, including the -1 used when the parameter is absent, are rejected
        // before any database access.
        if (id <= 0)
        {
            throw new BGIllegalArgumentException();
        }

        try (PaymentDao paymentDao = new PaymentDao(con);)
        {
            Payment payment = paymentDao.get(id);
        
            if(payment != null)
            {
                Element paymentEl = createElement(rootNode, "payment");
                
                paymentEl.setAttribute("date", TimeUtils.formatDate(payment.getDate()));
                // The payment type is written as its numeric id under the short name pt.
                paymentEl.setAttribute("pt", String.valueOf(payment.getTypeId()));
                paymentEl.setAttribute("summa", Utils.formatBigDecimalSumm(payment.getSum()));
                paymentEl.setAttribute("comment", payment.getComment());
            }
            else
            {
                // No element is added here, so the caller gets the error and not an empty payment.
                throw new BGException("платёж id="+id+" не найден");
            }
        }
    }
}
