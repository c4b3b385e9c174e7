/*
 * Carries the context of a subscription request: contract, subscription type, mode and the current
 * subscription. Contract, type and mode are fixed at construction. The activate flag, the message
 * and the subscription can be changed by whoever handles the event. The charge argument is
 * accepted by the constructor but not kept in any field.
 */
package ru.seltevo.oss.systems.inventory.subscription.common.event;

import seltevo.billing.server.contract.bean.Contract;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.oss.systems.inventory.subscription.common.bean.Subscription;
import ru.seltevo.oss.systems.inventory.subscription.common.bean.SubscriptionMode;
import ru.seltevo.oss.systems.inventory.subscription.common.bean.SubscriptionType;

@XmlRootElement
public class BeforeSubscribeEvent extends LocalEvent
{
    /**
     * Final inputs. Handlers can read them but cannot replace them.
     */
    private final Contract contract;
    private final SubscriptionType tariffOption;
    private final SubscriptionMode activateMode;
    /**
     * Mutable outputs. A handler may replace the subscription, flip activate or attach a message,
     * and the publisher reads them back afterwards.
     */
    private Subscription contractTariffOption;
    private boolean activate;
    private String message;

    public BeforeSubscribeEvent(int contractId, int userId, Contract contract, SubscriptionType tariffOption, SubscriptionMode activateMode, Charge charge, Subscription contractOption, boolean activate)
    {
        // The first super argument is passed as a literal 0, while contractId and userId come from
        // the caller.
        super(0, contractId, userId);
        this.contract = contract;
        this.tariffOption = tariffOption;
        this.activateMode = activateMode;
        this.contractTariffOption = contractOption;
        this.activate = activate;
    }

    public SubscriptionType getTariffOption()
    {
        return tariffOption;
    }

    public SubscriptionMode getActivateMode()
    {
        return activateMode;
    }

    public boolean isActivate()
    {
        return activate;
    }

    public void setActivate(boolean activate)
    {
        this.activate = activate;
    }

    public String getMessage()
    {
        return message;
    }

    /**
     * The message is null until some handler sets it.
     */
    public void setMessage(String message)
    {
        this.message = message;
    }

    public Subscription getContractTariffOption()
    {
        return contractTariffOption;
    }

    public void setContractTariffOption(Subscription contractOption)
    {
        this.contractTariffOption = contractOption;
    }

    public Contract getContract()
    {
        return contract;
    }
}
