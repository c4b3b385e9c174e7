/*
 * Updates a payment by building a Payment from request parameters and passing it, along with the
 * "distribution" string, to the PaymentService of module mid. Missing ids default to -1, the sum
 * to zero and the comment to an empty string.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentService;
import ru.seltevo.common.Utils;

@Deprecated
public class ActionUpdateContractPayment
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException,
            BGException
    {
        Payment payment = Payment.builder()
            .setId( getIntParameter( "id", -1 ) )
            .setTypeId( getIntParameter( "pt", -1 ) )
            .setContractId( getIntParameter( "cid", -1 ) )
            .setDate( getDateParameter( "date" ) )
            .setSum( getBigDecimalParameter( "summa", BigDecimal.ZERO ) )
            .setComment( getParameter( "comment", "" ) )
            .build();

        // The service is looked up from context on each call, for module mid.
        List<Integer> list = context.getService( PaymentService.class, mid ).paymentUpdate( payment,
                getParameter( "distribution" ) );

        // The ids the service returns are joined by Utils.toString into the id attribute of
        // rootNode.
        rootNode.setAttribute( "id", Utils.toString( list ) );
    }
}
