package ru.seltevo.bgbilling.common.service;

import jakarta.jws.WebParam;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.Holder;

import java.math.BigDecimal;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode;
import ru.seltevo.common.model.MapHolder;

/**
 * Интерфейс для внешних платежных форм.
 */
@XmlSeeAlso({
    // Listed so JAXB can bind these ContractAutopaymentMode subclasses when they are passed as
    // autopaymentMode.
    ContractAutopaymentMode.ContractAutopaymentModeAuto.class,
    ContractAutopaymentMode.ContractAutopaymentModePeriodic.class})
public interface PaymentServiceProvider
{
    /**
     * Запуск транзакции оплаты на сервисе.
     *
     * @param contractId     идентификатор договора
     * @param amount         сумма оплаты
     * @param redirectUrl    результирующий URL, куда произвести перенаправление
     * @param method         метод перенаправления
     * @param redirectParams карта результирующих параметров для перенаправления
     */
    void beginTransaction(@WebParam(name = "contractId") int contractId,
            @WebParam(name = "amount") BigDecimal amount,
            @WebParam(name = "url", mode = WebParam.Mode.INOUT) Holder<String> redirectUrl,
            @WebParam(name = "mode", mode = WebParam.Mode.INOUT) Holder<String> method,
            @WebParam(name = "params", mode = WebParam.Mode.INOUT) Holder<MapHolder<String, String>> redirectParams)
            throws Exception;


    /**
     * Запуск транзакции автоплатежа на сервисе.
     *
     * @param contractId      идентификатор договора
     * @param amount          сумма оплаты
     * @param redirectUrl     результирующий URL, куда произвести перенаправление
     * @param method          метод перенаправления
     * @param redirectParams  карта результирующих параметров для перенаправления
     * @param autopaymentMode режим автоплатежа
     */
    default void beginAutopaymentTransaction(@WebParam(name = "contractId") int contractId,
            @WebParam(name = "amount") BigDecimal amount,
            @WebParam(name = "url", mode = WebParam.Mode.INOUT) Holder<String> redirectUrl,
            @WebParam(name = "mode", mode = WebParam.Mode.INOUT) Holder<String> method,
            @WebParam(name = "params", mode = WebParam.Mode.INOUT) Holder<MapHolder<String, String>> redirectParams,
            @WebParam(name = "autopaymentMode") ContractAutopaymentMode autopaymentMode)
            throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException
    {
        // Providers without autopayment support keep this default. It throws the unchecked
        // UnsupportedOperationException, which is outside the declared exceptions.
        throw new UnsupportedOperationException();
    }


    /**
     * Получение информации об автоплатежах в модуле автоплатежей.
     *
     * @param contractId     идентификатор договора
     * @return объект, содержащий настройки автоплатежа для модуля автоплатежей
     */
    default Autopayment autopaymentGet(@WebParam(name = "contractId") int contractId)
            throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException
    {
        // The default returns null, so callers must read null as no autopayment settings rather
        // than as an error.
        return null;
    }


    /**
     * Деактивация периодических списаний в модуле автоплатежей.
     *
     * @param contractId     идентификатор договора
     */
    default void autopaymentDeactivate(@WebParam(name = "contractId") int contractId)
            throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException
    {
        // Same default as beginAutopaymentTransaction: unsupported unless a provider overrides it.
        throw new UnsupportedOperationException();
    }


    /**
     * Завершение транзакции оплаты на сервисе.
     *
     * @param contractId     идентификатор договора
     * @param amount         подтвержденная сумма оплаты
     * @param redirectUrl    результирующий URL, куда произвести перенаправление
     * @param method         метод перенаправления
     * @param redirectParams карта результирующих параметров для перенаправления
     */
    void endTransaction(@WebParam(name = "contractId") int contractId,
            @WebParam(name = "amount") BigDecimal amount,
            @WebParam(name = "url", mode = WebParam.Mode.INOUT) Holder<String> redirectUrl,
            @WebParam(name = "mode", mode = WebParam.Mode.INOUT) Holder<String> method,
            @WebParam(name = "params", mode = WebParam.Mode.INOUT) Holder<MapHolder<String, String>> redirectParams)
            throws Exception;
}
