/*
 * Deprecated web service that returns the payment type tree and the charge type tree. Each call
 * builds a new DAO on the service's connection and returns the DAO's tree for the given editable
 * value, with the other flags fixed to false.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.service;

import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentAndChargeService;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ChargeTypeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.PaymentTypeDao;

@Deprecated
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentAndChargeService")
public class PaymentAndChargeServiceImpl
	extends AbstractService
	implements PaymentAndChargeService
{
    
    @Override
    public PaymentTypeItem getPaymentTree(int editable ) throws BGException
    {
        PaymentTypeDao paymentTypeDao = new PaymentTypeDao( getConnection() );
        // The second argument is fixed to false.
        return paymentTypeDao.getTree( editable, false );
    }
    
    @Override
    public PaymentTypeItem getChargeTree( int editable ) throws BGException
    {
        ChargeTypeDao chargeTypeDao = new ChargeTypeDao( getConnection() );
        // Same as chargeTypeTree(editable, false, false) in ChargeServiceImpl: non-payback types
        // and no empty root.
        return chargeTypeDao.getTree( editable, false, false );
    }
}
