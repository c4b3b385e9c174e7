package ru.seltevo.bgbilling.kernel.contract.autopayment.client;

import java.math.BigDecimal;

import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Autopayment calls for one contract, each identified by contractId; every method may throw, and
 * callers show or handle the failure.
 */
public interface ContractAutopaymentMethods
{
    /** возвращает список событий автоплатежей для договора */
    public SearchResult<Autopayment> searchAutopaymentList( int contractId, Page page )
        throws Exception;

    /** ручное пополнение */
    public void doManualAutopayment( int contractId, BigDecimal value )
        throws Exception;

    /** Отключение взвода(текущего режима) автоплатежа */
    public void autopaymentDeactivate( int contractId )
        throws Exception;

    /** возвращает информацию о текущем режиме взвода автоплатежа */
    public Autopayment getAutopaymentCurrentMode( int contractId )
        throws Exception;
}
