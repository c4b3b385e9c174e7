/*
 * Declares the JAX-WS contract for searching, reading, updating and deleting ContractPeriod
 * records, each operation able to throw BGException or BGMessageException. The request and
 * response wrapper classes in the jaxws package carry these same parameter and result names.
 */
package ru.seltevo.bgbilling.kernel.contract.period.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.period.common.bean.ContractPeriod;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * ContractPeriod is registered here because the search result names its item type only through
 * generics, which erasure removes at runtime.
 */
@WebService
@XmlSeeAlso({ ContractPeriod.class })
public interface ContractPeriodService {
    // The contractId, sort and page parameters arrive as elements of those names, in that order.
    @WebMethod
    SearchResult<ContractPeriod> contractPeriodSearch(@WebParam(name = "contractId") int contractId, @WebParam(name = "sort") String[] sort, @WebParam(name = "page") Page page)
            throws BGException, BGMessageException;

    @WebMethod
    ContractPeriod contractPeriodGet(@WebParam(name = "id") int contractPeriodId) throws BGException, BGMessageException;

    // Takes the whole record and returns a ContractPeriod to the caller.
    @WebMethod
    ContractPeriod contractPeriodUpdate(@WebParam(name = "contractPeriod") ContractPeriod contractPeriod) throws BGException, BGMessageException;

    @WebMethod
    boolean contractPeriodDelete(@WebParam(name = "id") int contractPeriodId) throws BGException, BGMessageException;
}
