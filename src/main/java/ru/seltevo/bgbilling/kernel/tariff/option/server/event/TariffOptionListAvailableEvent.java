/*
 * A local event carrying a contract, a date, a set of tariff ids, the contract's current options
 * and two flags, along with a list of tariff options that a handler may replace through
 * setTariffOptionList. Every other field is final, so the list is the one value that can change
 * after construction. The deprecated constructor takes no customer flag and sets it to false.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.server.event;

import seltevo.billing.server.contract.bean.Contract;

import java.util.Date;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;

public class TariffOptionListAvailableEvent 
    extends LocalEvent
{
    private final Date date;
    private final Contract contract;
    /**
     * Stored as given, not copied, so changes the caller makes to the set show through
     * getTariffIds.
     */
    private final Set<Integer> tariffIds;
    private final List<ContractTariffOption> currentContractOptionList;
    private final boolean onlyAvailable;
    private final boolean customer;
    /**
     * Not final: whoever processes the event can swap in another list, and getTariffOptionList
     * returns the current one.
     */
    private List<TariffOption> tariffOptionList;

    public TariffOptionListAvailableEvent(int contractId, int userId, Date date, 
            Contract contract, Set<Integer> tariffIds, 
            List<ContractTariffOption> currentContractOptionList, 
            boolean onlyAvailable,
            boolean customer,
            List<TariffOption> tariffOptionList)
    {
        super(0, contractId, userId);
        this.date = date;
        this.contract = contract;
        this.tariffIds = tariffIds;
        this.currentContractOptionList = currentContractOptionList;
        this.onlyAvailable = onlyAvailable;
        this.customer = customer;
        this.tariffOptionList = tariffOptionList;
    }

    /**
     * Equivalent to the other constructor called with customer set to false.
     */
    @Deprecated
    public TariffOptionListAvailableEvent(int contractId, int userId, Date date,
            Contract contract, Set<Integer> tariffIds,
            List<ContractTariffOption> currentContractOptionList,
            boolean onlyAvailable,
            List<TariffOption> tariffOptionList)
    {
        super(0, contractId, userId);
        this.date = date;
        this.contract = contract;
        this.tariffIds = tariffIds;
        this.currentContractOptionList = currentContractOptionList;
        this.onlyAvailable = onlyAvailable;
        this.customer = false;
        this.tariffOptionList = tariffOptionList;
    }

    public Date getDate()
    {
        return date;
    }

    public Contract getContract()
    {
        return contract;
    }

    public Set<Integer> getTariffIds()
    {
        return tariffIds;
    }

    public List<ContractTariffOption> getCurrentContractOptionList()
    {
        return currentContractOptionList;
    }

    public boolean isOnlyAvailable()
    {
        return onlyAvailable;
    }

    public List<TariffOption> getTariffOptionList()
    {
        return tariffOptionList;
    }

    public void setTariffOptionList(List<TariffOption> tariffOptionList)
    {
        this.tariffOptionList = tariffOptionList;
    }

    public boolean isCustomer()
    {
        return customer;
    }
}
