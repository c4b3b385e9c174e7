/*
 * Declares, as a web service interface, operations that get, list, update and delete subscription
 * types, list, get and update subscription modes, and get and update subscriptions; every
 * operation declares BGException.
 */
package ru.seltevo.oss.systems.inventory.subscription.common.service;

import jakarta.jws.WebService;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.oss.systems.inventory.subscription.common.bean.Subscription;
import ru.seltevo.oss.systems.inventory.subscription.common.bean.SubscriptionMode;
import ru.seltevo.oss.systems.inventory.subscription.common.bean.SubscriptionType;

@WebService
public interface SubscriptionService {

    public SubscriptionType subscriptionTypeGet(int subscriptionTypeId) throws BGException;
    public List<SubscriptionType> subscriptionTypeList(Date date) throws BGException;
    /**
     * Unlike subscriptionTypeList, this result also depends on a mode id, a list of subscriptions
     * and two boolean flags.
     */
    public List<SubscriptionType> subscriptionTypeListAvailable(int subscriptionModeId, Date date, List<Subscription> subscriptionList, boolean addCurrent, boolean addActive) throws BGException;
    public void subscriptionTypeDelete(int subscriptionTypeId) throws BGException;
    public void subscriptionTypeUpdate(SubscriptionType subscriptionType) throws BGException;

    public List<SubscriptionMode> subscriptionModeList(int contractId, Date date) throws BGException;   
    public SubscriptionMode subscriptionModeGet(int subscriptionModeId) throws BGException;
    public int subscriptionModeUpdate(SubscriptionMode subscriptionMode) throws BGException;

    public Subscription subscriptionGet(int subscriptionId) throws BGException;
    public void subscriptionUpdate(Subscription subscription, boolean preliminary) throws BGException;
}
