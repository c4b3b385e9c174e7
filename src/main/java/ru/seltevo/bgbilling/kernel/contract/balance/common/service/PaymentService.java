/*
 * Declares the SOAP contract for payments, the payment type directory and payment info records.
 * Payments can be read, listed, deleted by contract and payment id, and updated; payment types can
 * be listed, shown as a tree, updated, deleted and moved; payment info can be looked up by one
 * payment id or by a list of ids, updated and deleted. Nearly every operation declares both
 * BGException and BGMessageException.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentInfo;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

@WebService
public interface PaymentService
{
    Payment paymentGet(	@WebParam( name = "paymentId" ) int paymentId ) throws BGException, BGMessageException;

    /**
     * Wraps the payments in a SearchResult; members is passed through to the implementation as an
     * int.
     */
    SearchResult<Payment> paymentList(	@WebParam( name = "contractId" ) int contractId,
                                               @WebParam( name = "period" ) Period period,
                                               @WebParam( name = "members" ) int members ) throws BGException, BGMessageException;

    /**
     * Takes the contract id along with the payment id and returns an int result.
     */
    public int paymentDelete(	@WebParam( name = "contractId" ) int contractId,
                               @WebParam( name = "paymentId" ) int paymentId ) throws BGException, BGMessageException;

    /**
     * Returns a list of integer ids instead of a single int; the distribution string is passed to
     * the implementation unchanged.
     */
    List<Integer> paymentUpdate(	@WebParam( name = "payment" ) Payment payment,
                                      @WebParam(name = "distribution") String distribution ) throws BGException, BGMessageException;

    PaymentType paymentTypeGet( @WebParam( name = "paymentTypeId" ) int paymentTypeId ) throws BGException, BGMessageException;

    /**
     * The parameters are boxed, so either filter may be sent without a value; how null is treated
     * depends on the implementation.
     */
    List<PaymentType> paymentTypeList( @WebParam( name = "editable" ) Integer editable,
                                       @WebParam( name = "type" ) Integer type ) throws BGException, BGMessageException;

    /**
     * Unlike paymentTypeList, its parameters are primitives, so both must be given; it returns the
     * same PaymentTypeItem tree type as chargeTypeTree.
     */
    PaymentTypeItem paymentTypeTree( @WebParam( name = "editable" ) int editable,
                                     @WebParam( name = "showEmptyRoot" ) boolean showEmptyRoot ) throws BGException, BGMessageException;

    int paymentTypeUpdate( @WebParam( name = "paymentType" ) PaymentType paymentType ) throws BGException, BGMessageException;

    int paymentTypeDelete( @WebParam( name = "paymentTypeId" ) int paymentTypeId ) throws BGException, BGMessageException;

    void paymentTypeMove( @WebParam( name = "paymentTypeId" ) int paymentTypeId,
                          @WebParam( name = "idList" ) List<Integer> idList ) throws BGException, BGMessageException;

    PaymentInfo paymentInfoByPaymentId( @WebParam( name = "paymentId" ) int paymentId ) throws BGException, BGMessageException;

    /**
     * The batch form of paymentInfoByPaymentId: it takes a list of payment ids in one call and
     * returns a list.
     */
    List<PaymentInfo> paymentInfoByPaymentIds( @WebParam( name = "paymentIds" ) List<Integer> paymentIds ) throws BGException, BGMessageException;

    /**
     * It declares only BGException, unlike the other payment info operations.
     */
    void updatePaymentInfo( @WebParam( name = "paymentInfo" ) PaymentInfo paymentInfo ) throws BGException;

    void deletePaymentInfo( @WebParam( name = "paymentInfoId" ) int paymentInfoId ) throws BGException, BGMessageException;
}
