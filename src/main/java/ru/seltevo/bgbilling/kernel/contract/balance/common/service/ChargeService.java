/*
 * Declares the SOAP contract for charges and the charge type directory: charges and paybacks can
 * be read, listed, updated and deleted, and charge types can be listed, shown as a tree, moved,
 * updated and deleted. chargeDelete is overloaded, so one overload gets its own operation name and
 * wrapper classes. XmlSeeAlso adds ChargeType to the JAXB context.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

@WebService
@XmlSeeAlso(ChargeType.class)
public interface ChargeService
{
    /**
     * Unlike most operations here, it declares only BGException, not BGMessageException.
     */
    Charge chargeGet( @WebParam( name = "chargeId" ) int chargeId ) throws BGException;

    /**
     * Filters the charges by contract, an int type and a period, and wraps them in a SearchResult;
     * members is passed through as an int.
     */
    SearchResult<Charge> chargeList( @WebParam( name = "contractId" ) int contractId,
                                     @WebParam( name = "type" ) int type,
                                     @WebParam( name = "period" ) Period period,
                                     @WebParam( name = "members" ) int members ) throws BGException, BGMessageException;

    /**
     * A WSDL operation name must be unique, so this overload is published as chargeDeleteById with
     * the wrappers ChargeDeleteByIdRequest and ChargeDeleteByIdResponse; without this it would
     * clash with the two-argument chargeDelete.
     */
    @WebMethod(operationName = "chargeDeleteById")
    @RequestWrapper(className = "ru.seltevo.bgbilling.kernel.contract.balance.common.jaxws.ChargeDeleteByIdRequest")
    @ResponseWrapper(className = "ru.seltevo.bgbilling.kernel.contract.balance.common.jaxws.ChargeDeleteByIdResponse")
    int chargeDelete( @WebParam( name = "chargeId" ) int chargeId ) throws BGException, BGMessageException;

    /**
     * This overload keeps the default operation name chargeDelete and also takes the contract id
     * along with the charge id.
     */
    int chargeDelete( @WebParam( name = "contractId" ) int contractId,
                      @WebParam( name = "chargeId" ) int chargeId ) throws BGException, BGMessageException;

    /**
     * Stores the given charge and returns an int result to the caller.
     */
    int chargeUpdate( @WebParam( name = "charge" ) Charge charge ) throws BGException, BGMessageException;

    /**
     * Takes the same parameters as chargeList but returns payback entries.
     */
    SearchResult<Charge> paybackList( @WebParam( name = "contractId" ) int contractId,
                                      @WebParam( name = "type" ) int type,
                                      @WebParam( name = "period" ) Period period,
                                      @WebParam( name = "members" ) int members ) throws BGException, BGMessageException;

    ChargeType chargeTypeGet( @WebParam( name = "chargeTypeId" ) int chargeTypeId ) throws BGException;

    /**
     * The parameters are boxed, so a caller may send no value for any filter; how null is treated
     * depends on the implementation.
     */
    List<ChargeType> chargeTypeList( @WebParam( name = "editable" ) Integer editable,
                                     @WebParam( name = "type" ) Integer type,
                                     @WebParam( name = "isPayback" ) Boolean isPayback ) throws BGException;

    /**
     * Unlike chargeTypeList, its parameters are primitives, so every filter value must be given;
     * it returns the same PaymentTypeItem tree type as paymentTypeTree.
     */
    PaymentTypeItem chargeTypeTree( @WebParam( name = "editable" ) int editable,
                                    @WebParam( name = "isPayback" ) boolean isPayback,
                                    @WebParam( name = "showEmptyRoot" ) boolean showEmptyRoot ) throws BGException;

    /**
     * Takes the id of one charge type and a list of ids, both passed to the implementation.
     */
    void chargeTypeMove( @WebParam( name = "chargeTypeId" ) int chargeTypeId,
                         @WebParam( name = "idList" ) List<Integer> idList ) throws BGException;

    int chargeTypeUpdate( @WebParam( name = "chargeType" ) ChargeType chargeType ) throws BGException, BGMessageException;

    int chargeTypeDelete( @WebParam( name = "chargeTypeId" ) int chargeTypeId ) throws BGException, BGMessageException;
}
