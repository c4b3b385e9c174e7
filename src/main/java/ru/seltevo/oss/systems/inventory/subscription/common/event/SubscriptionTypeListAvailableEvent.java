/*
 * Lets handlers narrow the subscription types offered for a contract. The event carries the query
 * time, the contract, its tariff ids, its current subscriptions and the onlyAvailable switch.
 * These inputs are final and stored as the same references the caller passed. The type list is the
 * one mutable field: a handler replaces it through setSubscriptionTypeList, and the publisher
 * reads the result back through getTariffOptionList.
 */
package ru.seltevo.oss.systems.inventory.subscription.common.event;

import seltevo.billing.server.contract.bean.Contract;

import java.util.Date;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.oss.systems.inventory.subscription.common.bean.Subscription;
import ru.seltevo.oss.systems.inventory.subscription.common.bean.SubscriptionType;

public class SubscriptionTypeListAvailableEvent extends LocalEvent
{
    private final Date date;
    private final Contract contract;
    private final Set<Integer> tariffIds;
    private final List<Subscription> currentSubscriptionList;
    private final boolean onlyAvailable;
    /**
     * Starts as the list handed to the constructor and is overwritten by any handler that filters
     * it.
     */
    private List<SubscriptionType> subscriptionTypeList;

    public SubscriptionTypeListAvailableEvent(int contractId, int userId, Date date, Contract contract, Set<Integer> tariffIds, List<Subscription> currentContractOptionList, boolean onlyAvailable, List<SubscriptionType> tariffOptionList)
    {
        // The first super argument is a literal 0. The contract id and user id go to the base
        // event.
        super(0, contractId, userId);
        this.date = date;
        this.contract = contract;
        this.tariffIds = tariffIds;
        this.currentSubscriptionList = currentContractOptionList;
        this.onlyAvailable = onlyAvailable;
        this.subscriptionTypeList = tariffOptionList;
    }

    /**
     * Дата, на которую делается запрос.
     */
    public Date getDate()
    {
        return date;
    }

    /**
     * Договор, для которого делается запрос.
     */
    public Contract getContract()
    {
        return contract;
    }

    /**
     * Список текущих тарифных планов.
     */
    public Set<Integer> getTariffIds()
    {
        return tariffIds;
    }

    /**
     * Список текущих опций подключенных к договору.
     */
    public List<Subscription> getCurrentSubscriptionList()
    {
        return currentSubscriptionList;
    }

    /**
     * Если true - запрашиваются только доступные в этот момент опции, в противном случае - все опции.
     */
    public boolean isOnlyAvailable()
    {
        return onlyAvailable;
    }

    /**
     * Список опций.
     */
    public List<SubscriptionType> getTariffOptionList()
    {
        // Returns whatever setSubscriptionTypeList last stored, or the constructor list if nothing
        // was set.
        return subscriptionTypeList;
    }

    /**
     * Установка отфильтрованного списка опций.
     */
    public void setSubscriptionTypeList(List<SubscriptionType> tariffOptionList)
    {
        this.subscriptionTypeList = tariffOptionList;
    }
}
