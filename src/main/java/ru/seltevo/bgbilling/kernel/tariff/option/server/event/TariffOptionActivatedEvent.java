/*
 * A queue event describing the activation of a contract's tariff option, carrying the contract
 * option, the activation mode used, the option itself and whether it was a reactivation. Fields
 * are final and set once; the protected no-argument constructor leaves them null and false so JAXB
 * can create an instance before filling it.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.server.event;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class TariffOptionActivatedEvent
    extends QueueEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(TariffOptionActivatedEvent.class);
  
    private final ContractTariffOption contractOption;
    private final TariffOptionActivateMode mode;
    private final TariffOption option;
    /**
     * reactivated is written as an XML attribute rather than an element.
     */
    @XmlAttribute
    private final boolean reactivated;

    protected TariffOptionActivatedEvent() 
    {
        this.contractOption = null;
        this.mode = null;
        this.option = null;
        this.reactivated = false;
    }

    public TariffOptionActivatedEvent(final int userId,
            final ContractTariffOption contractOption, 
            final TariffOptionActivateMode mode, 
            final TariffOption option,
            final boolean reactivated)
    {
        // The contract id comes from contractOption, so contractOption must not be null here,
        // while mode and option are stored unchecked and may be null.
        super(0, contractOption.getContractId(), userId);
        this.contractOption = contractOption;
        this.mode = mode;
        this.option = option;
        this.reactivated = reactivated;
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

    public boolean isReactivated()
    {
        return reactivated;
    }
}
