/*
 * Carries a tariff-change cancellation to local event handlers before it takes place. The two
 * tariff records are fixed at construction. processed and message are the only fields handlers can
 * change, and the caller reads them back after dispatch. The module id passed to the parent is
 * always 0.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.common.SerialUtils;

/**
 * Запрос к обработчикам перед отменой смены тарифа договора: contractTariff - отменяемая запись,
 * contractTariffPrevious - запись, которую она заменила. Обработчик, отменивший смену сам,
 * ставит processed; error останавливает отмену, message показывается пользователю.
 */
public class CancelTariffEvent
    extends LocalEvent
{
    /**
     * Derived from the class itself by SerialUtils rather than written as a literal.
     */
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( CancelTariffEvent.class );

    /**
     * Final and set only by the constructor, so handlers can read these records but cannot swap
     * them.
     */
    private final ContractTariff contractTariff;
    private final ContractTariff contractTariffPrevious;
    /**
     * Starts false, so the caller sees false unless some handler sets it.
     */
    private boolean processed;
    private String message;

    public CancelTariffEvent( int userId, int contractId, ContractTariff contractTariff, ContractTariff contractTariffPrevious )
    {
        // The parent takes module id, contract id and user id in that order, which is the reverse
        // of this constructor's first two parameters.
        super( 0, contractId, userId );
        this.contractTariff = contractTariff;
        this.contractTariffPrevious = contractTariffPrevious;
    }

    public ContractTariff getContractTariff()
    {
        return contractTariff;
    }

    public ContractTariff getContractTariffPrevious()
    {
        return contractTariffPrevious;
    }

    public boolean isProcessed()
    {
        return processed;
    }

    public void setProcessed( boolean processed )
    {
        this.processed = processed;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage( String message )
    {
        this.message = message;
    }
}
