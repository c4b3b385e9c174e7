/*
 * Declares a deprecated SOAP contract that returns payment and charge type trees as
 * PaymentTypeItem. Its parameters have no WebParam names, so JAX-WS gives them default names such
 * as arg0.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;

@Deprecated
@WebService
public interface PaymentAndChargeService
{
    @WebMethod
    PaymentTypeItem getPaymentTree( int level ) throws BGException;

    @WebMethod
    PaymentTypeItem getChargeTree( int chargeId ) throws BGException;
}
