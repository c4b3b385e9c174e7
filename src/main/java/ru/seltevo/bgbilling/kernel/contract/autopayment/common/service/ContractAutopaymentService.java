/*
 * Declares the SOAP contract for contract autopayments. It has six operations, each keyed by an
 * int contract id: searching a contract's autopayment records, searching autopayments over a
 * period, reading and switching the enabled flag, listing and checking payment modes, and invoking
 * a payment for an amount. Each operation's arguments travel in a request wrapper class in the
 * jaxws package, whose element names and order follow the @WebParam names. Each answer comes back
 * in a matching Response wrapper under a "return" element. @XmlSeeAlso adds the bean classes,
 * including the two nested mode subclasses, to the JAXB context so they can be bound where only a
 * base type is declared.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.math.BigDecimal;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

/**
 * Интерфейс сервиса для работы с модулем
 */
@WebService
@XmlSeeAlso({ Autopayment.class, ContractAutopayment.class,
        ContractAutopaymentMode.class, ContractAutopaymentMode.ContractAutopaymentModeAuto.class,
        ContractAutopaymentMode.ContractAutopaymentModePeriodic.class })
public interface ContractAutopaymentService {
    // Arguments bind to SearchContractAutopayment in the order contractId, period, sort, page.
    // This is the only operation that declares BGException alone.
    public SearchResult<ContractAutopayment> searchContractAutopayment(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "period") Period period,
            @WebParam(name = "sort") String[] sort,
            @WebParam(name = "page") Page page) throws BGException;

    public boolean isEnabled(@WebParam(name = "contractId") int contractId)
            throws BGException, BGMessageException,
            BGIllegalArgumentException, BGIllegalAccessException;

    // The returned boolean travels in SetEnabledResponse; its meaning is decided by the
    // implementation.
    public boolean setEnabled(@WebParam(name = "contractId") int contractId,
            @WebParam(name = "enabled") boolean enabled)
            throws BGException, BGMessageException,
            BGIllegalArgumentException, BGIllegalAccessException;

    public List<ContractAutopaymentMode> contractAutopaymentModeList(
            @WebParam(name = "contractId") int contractId)
            throws BGException, BGMessageException,
            BGIllegalArgumentException, BGIllegalAccessException;

    // Declared void, so a passed check is a normal return with an empty response, and a rejection
    // can only arrive as one of the declared exceptions.
    public void contractAutopaymentModeCheck(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "autopaymentMode") ContractAutopaymentMode autopaymentMode)
            throws BGException, BGMessageException,
            BGIllegalArgumentException, BGIllegalAccessException;

    public SearchResult<Autopayment> autopaymentSearch(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "period") Period period,
            @WebParam(name = "sort") String[] sort,
            @WebParam(name = "page") Page page)
            throws BGException, BGMessageException,
            BGIllegalArgumentException, BGIllegalAccessException;

    // amount is a BigDecimal, so it crosses the wire as a decimal value without binary
    // floating-point rounding.
    public void autopaymentInvoke(@WebParam(name = "contractId") int contractId,
            @WebParam(name = "amount") BigDecimal amount) throws BGException,
            BGMessageException, BGIllegalArgumentException, BGIllegalAccessException;

}
