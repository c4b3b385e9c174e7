/*
 * A queue event that names a contract tariff option to deactivate by its id only, together with
 * the contract and user. The protected no-argument constructor sets the id to -1 for JAXB. Its
 * time to live, 3*24*60*60*1000, works out to 259200000 milliseconds, which fits in an int.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.EventType;
import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

/**
 * Событие отключения услуги.
 */

@XmlRootElement
@EventType(timeToLive=3*24*60*60*1000) // Максимальный срок жизни для события - 3 дня
public class TariffOptionDeactivateEvent 
    extends QueueEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(TariffOptionDeactivateEvent.class);
    
    private final int contractTariffOptionId;

    protected TariffOptionDeactivateEvent()
    {
        this.contractTariffOptionId = -1;
    }

    public TariffOptionDeactivateEvent(final int contractId, int userId, int contractTariffOptionId)
    {
        super(0, contractId, userId);
        this.contractTariffOptionId = contractTariffOptionId;
    }

    public int getContractTariffOptionId()
    {
        return contractTariffOptionId;
    }
}
