/*
 * Carries a planned tariff change within a tariff group to local event handlers before it is
 * applied. The group, source record, target plan and date are fixed at construction for handlers
 * to inspect. processed and message are the only values handlers write back for the caller. The
 * module id given to the parent is always 0.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import java.util.Date;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.common.SerialUtils;

/**
 * Запрос к обработчикам перед сменой тарифа договора в группе тарифов: с записи
 * fromContractTariff на план toTariffPlan с даты date. Обработчик, сменивший тариф сам,
 * ставит processed; error останавливает смену, message показывается пользователю.
 */
public class ChangeTariffByTaskEvent
    extends LocalEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( ChangeTariffByTaskEvent.class );

    /**
     * The four inputs are final and have no setters, so each handler sees exactly what the caller
     * passed, nulls included.
     */
    private final TariffGroup tariffGroup;
    private final ContractTariff fromContractTariff;
    private final TariffPlan toTariffPlan;
    /**
     * The date is held as the given Date object, so a handler that changes it also changes the
     * caller's copy.
     */
    private final Date date;
    /**
     * False until a handler sets it; the caller reads it after dispatch.
     */
    private boolean processed;
    private String message;

    public ChangeTariffByTaskEvent( int userId, int contractId, TariffGroup tariffGroup, ContractTariff fromContractTariff, TariffPlan toTariffPlan,
                                    Date date )
    {
        // The parent order is module, contract, user, while this constructor takes the user first,
        // so the arguments are swapped on purpose here.
        super( 0, contractId, userId );
        this.tariffGroup = tariffGroup;
        this.fromContractTariff = fromContractTariff;
        this.toTariffPlan = toTariffPlan;
        this.date = date;
    }

    public TariffGroup getTariffGroup()
    {
        return tariffGroup;
    }

    public ContractTariff getFromContractTariff()
    {
        return fromContractTariff;
    }

    public TariffPlan getToTariffPlan()
    {
        return toTariffPlan;
    }

    public Date getDate()
    {
        return date;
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
