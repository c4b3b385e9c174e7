/*
 * An event carrying one contract tariff option and a state code telling what happened to it, given
 * by the four OPTION_ constants. The protected no-argument constructor gives JAXB an empty
 * instance with state -1 and no option; the public one takes the contract, user, state and option.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.common.SerialUtils;

/**
 * Базовое событие подключения/отключения услуги.
 */
@XmlRootElement
public class ContractTariffOptionChangedEvent
    extends Event
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractTariffOptionChangedEvent.class);

    /**
     * State codes for state; nothing in this class limits state to these four values.
     */
    public static final int OPTION_ACTIVATED = 1;
    public static final int OPTION_DEACTIVATED = 2;
    public static final int OPTION_REACTIVATED = 3;
    public static final int OPTION_DELETED = 4;

    private final int state;
    private final ContractTariffOption contractTariffOption;

    protected ContractTariffOptionChangedEvent()
    {
        this.state = -1;
        this.contractTariffOption = null;
    }

    public ContractTariffOptionChangedEvent(int contractId, int userId, int state, ContractTariffOption contractTariffOption) {
        super(0, contractId, userId);
        // Checked only when assertions are enabled; otherwise a zero or negative contractId or
        // state is stored as given.
        assert contractId > 0 && state > 0;
        this.state = state;
        this.contractTariffOption = contractTariffOption;
    }

    public int getState()
    {
        return state;
    }


    public ContractTariffOption getContractTariffOption() {
        return contractTariffOption;
    }
}
