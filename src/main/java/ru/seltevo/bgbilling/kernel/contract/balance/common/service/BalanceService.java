/*
 * Declares the SOAP contract for contract balance data: detail items, balances over a period,
 * accounts and account details, a monthly balance, sending or exporting a document, and a balance
 * transfer. MTOM is enabled, so the binary output of getDataSource can travel as an attachment
 * instead of inline base64. XmlSeeAlso adds the bean classes listed to the JAXB context, since
 * some appear only inside generic SearchResult or List wrappers. Every operation declares both
 * BGException and BGMessageException.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service;

import jakarta.activation.DataHandler;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlMimeType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.Holder;
import jakarta.xml.ws.soap.MTOM;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.BalanceDetailItem;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.BalanceDistributeData;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractAccount;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractAccountDetail;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractBalance;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ReserveType;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

@WebService
@MTOM(enabled = true)
@XmlSeeAlso({ContractAccount.class, BalanceDetailItem.class, ContractAccountDetail.class, ReserveType.class})
public interface BalanceService
{
    // Returns the detail items of one contract within the period; the available flag is passed to
    // the implementation unchanged.
    List<BalanceDetailItem> balanceDetailList( @WebParam( name = "contractId" ) int contractId,
                                               @WebParam( name = "period" ) Period period,
                                               @WebParam( name = "available" ) boolean available ) throws BGException, BGMessageException;

    // Returns ContractBalance entries of one contract within the period, the same bean type that
    // contractBalanceGet returns for a single month.
    List<ContractBalance> contractBalanceList( @WebParam( name = "contractId" ) int contractId,
                                               @WebParam( name = "period" ) Period period ) throws BGException, BGMessageException;

    // Wraps the accounts in a SearchResult; the members argument is passed through to the
    // implementation as an int.
    SearchResult<ContractAccount> contractAccountList(	@WebParam(name = "contractId") int contractId,
                                                  		@WebParam(name = "period") Period period,
                                                  		@WebParam(name = "members") int members ) throws BGException, BGMessageException;


    // Narrows the account details to one serviceId as well as to the contract and period, and
    // wraps them in a SearchResult.
    SearchResult<ContractAccountDetail> contractAccountDetailList( @WebParam( name = "contractId" ) int contractId,
                                                                   @WebParam( name = "serviceId" ) int serviceId,
                                                                   @WebParam( name = "period" ) Period period ) throws BGException, BGMessageException;

    /**
     * Return saldo for the given year and month
     * @param contractId - contract id
     * @param year - year
     * @param month - month
     * @return saldo
     */
    ContractBalance contractBalanceGet( @WebParam( name = "contractId" ) int contractId,
                                        @WebParam( name = "year" ) int year,
                                        @WebParam( name = "month" ) int month ) throws BGException, BGMessageException;

    /**
     * Send to Email
     *
     * @param email - target address
     */
    String sendEmail( @WebParam( name = "email" ) String email, @WebParam( name = "type" ) String type,
            @WebParam( name = "mode" ) int mode, @WebParam( name = "contractId" ) int contractId,
            @WebParam( name = "period" ) Period period ) throws BGException, BGMessageException;

    // Takes the same type, mode, contractId and period as sendEmail but returns nothing directly:
    // the caller supplies a Holder, and after the call its value carries the data as
    // application/octet-stream, which MTOM can send as an attachment.
    void getDataSource( @WebParam( name = "type" ) String type,
            @WebParam( name = "mode" ) int mode,
            @WebParam( name = "contractId" ) int contractId,
            @WebParam( name = "period" ) Period period,
            @WebParam( name = "data", mode = WebParam.Mode.OUT ) @XmlMimeType( "application/octet-stream" ) Holder<DataHandler> data )
            throws BGException, BGMessageException;

    // Applies a list of BalanceDistributeData to one contract at the given date and returns a list
    // of integer ids; the customer flag is passed to the implementation unchanged.
    List<Integer> contractBalanceTransfer( @WebParam( name = "contractId" ) int contractId,
                                           @WebParam( name = "date" ) Date date,
                                           @WebParam( name = "balanceDistributeDataList" ) List<BalanceDistributeData> balanceDistributeDataList,
                                           @WebParam( name = "customer" ) boolean customer ) throws BGException, BGMessageException;
}
