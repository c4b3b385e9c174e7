/*
 * A local event sent before a tariff option is activated on a contract. Contract, option and
 * activation mode are fixed, while the activate flag, message, charge and contract tariff option
 * have setters, so a handler can change them and whoever holds the event can read the changed
 * values back. It has no no-argument constructor and no XML annotations, unlike the queue events
 * of this package.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.server.event;

import seltevo.billing.server.contract.bean.Contract;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;

public class TariffOptionBeforeActivateEvent 
    extends LocalEvent
{
    private final Contract contract;
    private final TariffOption tariffOption;
    private final TariffOptionActivateMode activateMode;
    private Charge charge;
    private ContractTariffOption contractTariffOption;
    /**
     * Starts as the value passed in; setActivate can turn it either way.
     */
    private boolean activate;
    /**
     * Starts null; only setMessage fills it.
     */
    private String message;
    
    public TariffOptionBeforeActivateEvent(int contractId, int userId, Contract contract, TariffOption tariffOption, 
            TariffOptionActivateMode activateMode, Charge charge, ContractTariffOption contractOption,            
            boolean activate)
    {
        // contractId is passed on separately; nothing here checks that it matches contract.
        super(0, contractId, userId);
        this.contract = contract;
        this.tariffOption = tariffOption;
        this.activateMode = activateMode;
        this.charge = charge;
        this.contractTariffOption = contractOption;
        this.activate = activate;
    }
    
    public TariffOption getTariffOption()
    {
        return tariffOption;
    }

    public TariffOptionActivateMode getActivateMode()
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

    public void setMessage(String message)
    {
        this.message = message;
    }

    public Charge getCharge()
    {
        return charge;
    }

    public void setCharge(Charge charge)
    {
        this.charge = charge;
    }   
    
    public ContractTariffOption getContractTariffOption()
    {
        return contractTariffOption;
    }

    public void setContractTariffOption(ContractTariffOption contractOption)
    {
        this.contractTariffOption = contractOption;
    }

    public Contract getContract()
    {
        return contract;
    }
}
