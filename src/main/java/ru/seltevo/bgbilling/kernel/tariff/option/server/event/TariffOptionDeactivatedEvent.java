/*
 * A queue event describing the deactivation of a contract's tariff option, carrying the contract
 * option, its activation mode and the option; unlike the activated event it has no reactivation
 * flag. The protected no-argument constructor leaves all three fields null for JAXB.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class TariffOptionDeactivatedEvent
    extends QueueEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(TariffOptionDeactivatedEvent.class);
  
    /**
     * Final and set only by the constructors; there are no setters.
     */
    private final ContractTariffOption contractOption;
    private final TariffOptionActivateMode mode;
    private final TariffOption option;

    protected TariffOptionDeactivatedEvent() 
    {
        this.contractOption = null;
        this.mode = null;
        this.option = null;
    }

    public TariffOptionDeactivatedEvent(final int userId,
            final ContractTariffOption contractOption, 
            final TariffOptionActivateMode mode, 
            final TariffOption option)
    {
        // The contract id is taken from contractOption, so a null contractOption fails here with a
        // NullPointerException.
        super(0, contractOption.getContractId(), userId);
        this.contractOption = contractOption;
        this.mode = mode;
        this.option = option;
    }

    public ContractTariffOption getContractOption()
    {
        return contractOption;
    }

    public TariffOptionActivateMode getActivateMode()
    {
        return mode;
    }

    public TariffOption getOption()
    {
        return option;
    }
}
