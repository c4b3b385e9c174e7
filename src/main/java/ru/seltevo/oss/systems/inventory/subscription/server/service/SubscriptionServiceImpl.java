package ru.seltevo.oss.systems.inventory.subscription.server.service;

import jakarta.jws.WebService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.oss.systems.inventory.subscription.common.bean.Subscription;
import ru.seltevo.oss.systems.inventory.subscription.common.bean.SubscriptionMode;
import ru.seltevo.oss.systems.inventory.subscription.common.bean.SubscriptionType;
import ru.seltevo.oss.systems.inventory.subscription.common.service.SubscriptionService;
import ru.seltevo.oss.systems.inventory.subscription.server.bean.SubscriptionDao;
import ru.seltevo.oss.systems.inventory.subscription.server.bean.SubscriptionModeDao;
import ru.seltevo.oss.systems.inventory.subscription.server.bean.SubscriptionTypeDao;

/**
 * SOAP endpoint for subscription types, their activation modes and the subscriptions of contracts.
 */
@WebService(endpointInterface = "ru.seltevo.oss.systems.inventory.subscription.common.service.SubscriptionService")
public class SubscriptionServiceImpl
    extends AbstractService
    implements SubscriptionService
{
    /**
     * A new DAO is built on the service connection on every call; none is kept between calls.
     */
    private SubscriptionTypeDao typeDao()
    {
        return new SubscriptionTypeDao(getConnection(), moduleId);
    }

    private SubscriptionModeDao modeDao()
    {
        return new SubscriptionModeDao(getConnection(), moduleId);
    }

    private SubscriptionDao subscriptionDao()
    {
        return new SubscriptionDao(getConnection(), moduleId, userId);
    }

    /**
     * The type with its activation modes (all of them when date is null, else those valid then).
     */
    private SubscriptionType withModes(SubscriptionType type, Date date)
        throws BGException
    {
        if (type != null)
        {
            // Modes are loaded per type, so listing n types costs n further mode queries.
            type.setActivateModeList(modeDao().list(type.getId(), date));
        }
        return type;
    }

    @Override
    public SubscriptionType subscriptionTypeGet(int subscriptionTypeId)
        throws BGException
    {
        // A null date loads every mode of the type, not only those valid now.
        return withModes(typeDao().get(subscriptionTypeId), null);
    }

    @Override
    public List<SubscriptionType> subscriptionTypeList(Date date)
        throws BGException
    {
        // With a date, both the types and their modes are limited to that date.
        List<SubscriptionType> result = date != null ? typeDao().list(date) : typeDao().list();
        for (SubscriptionType type : result)
        {
            withModes(type, date);
        }
        return result;
    }

    /**
     * The types that may be subscribed to at date beside the given subscriptions: a type whose
     * depends are not all subscribed, or that is incompatible with a subscribed type (either way
     * round), is left out. Subscribed types are listed only with addCurrent; with addActive only
     * types that have an activation mode valid at date are listed. subscriptionModeId, when
     * positive, keeps only the type of that mode.
     */
    @Override
    public List<SubscriptionType> subscriptionTypeListAvailable(int subscriptionModeId, Date date, List<Subscription> subscriptionList,
                                                                boolean addCurrent, boolean addActive)
        throws BGException
    {
        List<SubscriptionType> types = subscriptionTypeList(date);
        Set<Integer> current = new HashSet<>();
        if (subscriptionList != null)
        {
            for (Subscription subscription : subscriptionList)
            {
                current.add(subscription.getTypeId());
            }
        }
        // -1 means no mode filter. An unknown mode gives 0, so only a type with id 0 could pass.
        int modeTypeId = -1;
        if (subscriptionModeId > 0)
        {
            SubscriptionMode mode = modeDao().get(subscriptionModeId);
            modeTypeId = mode != null ? mode.getTypeId() : 0;
        }

        List<SubscriptionType> result = new ArrayList<>();
        for (SubscriptionType type : types)
        {
            if (modeTypeId >= 0 && type.getId() != modeTypeId)
                continue;
            // The mode list was filled by subscriptionTypeList for the same date, so an empty list
            // means no mode is valid at date.
            if (addActive && type.getActivateModeList().isEmpty())
                continue;
            // A subscribed type skips the dependency and compatibility checks and is kept only
            // with addCurrent.
            if (current.contains(type.getId()))
            {
                if (addCurrent)
                    result.add(type);
                continue;
            }
            // Example: a type depending on {2, 3} is left out while only type 2 is subscribed.
            if (type.getDepends() != null && !current.containsAll(type.getDepends()))
                continue;
            if (isIncompatible(type, current, types))
                continue;
            result.add(type);
        }
        return result;
    }

    /**
     * Checks both directions. Example: if subscribed type 4 lists 7 as incompatible, type 7 is
     * refused even when 7 lists nothing.
     */
    private static boolean isIncompatible(SubscriptionType type, Set<Integer> current, List<SubscriptionType> types)
    {
        if (type.getIncompatible() != null)
        {
            for (Integer id : type.getIncompatible())
            {
                if (current.contains(id))
                    return true;
            }
        }
        for (SubscriptionType other : types)
        {
            if (current.contains(other.getId()) && other.getIncompatible() != null && other.getIncompatible().contains(type.getId()))
                return true;
        }
        return false;
    }

    @Override
    public void subscriptionTypeDelete(int subscriptionTypeId)
        throws BGException
    {
        // Modes are removed before the type. A failure midway leaves some modes deleted and the
        // type still stored.
        for (SubscriptionMode mode : modeDao().list(subscriptionTypeId, null))
        {
            modeDao().delete(mode.getId());
        }
        typeDao().delete(subscriptionTypeId);
    }

    @Override
    public void subscriptionTypeUpdate(SubscriptionType subscriptionType)
        throws BGException
    {
        // A null or blank title is refused with a message before anything is stored.
        if (subscriptionType.getTitle() == null || subscriptionType.getTitle().isBlank())
            throw new BGMessageException("Не указано название.");
        typeDao().update(subscriptionType);
    }

    /**
     * The activation modes of the subscription type with id typeId valid at date (all for null).
     */
    @Override
    public List<SubscriptionMode> subscriptionModeList(int typeId, Date date)
        throws BGException
    {
        return modeDao().list(typeId, date);
    }

    @Override
    public SubscriptionMode subscriptionModeGet(int subscriptionModeId)
        throws BGException
    {
        return modeDao().get(subscriptionModeId);
    }

    @Override
    public int subscriptionModeUpdate(SubscriptionMode subscriptionMode)
        throws BGException
    {
        modeDao().update(subscriptionMode);
        return subscriptionMode.getId();
    }

    @Override
    public Subscription subscriptionGet(int subscriptionId)
        throws BGException
    {
        return subscriptionDao().get(subscriptionId);
    }

    /**
     * Adds a subscription (id 0), ends one (timeTo set) or restores an ended one (timeTo null). A
     * new subscription must be to a type available beside the contract's current ones. With
     * preliminary nothing is stored: only the checks run.
     */
    @Override
    public void subscriptionUpdate(Subscription subscription, boolean preliminary)
        throws BGException
    {
        // Id 0 or less is a new subscription; only a new one gets the availability check, the
        // subscribe time and the user.
        if (subscription.getId() <= 0)
        {
            Date now = new Date();
            if (subscription.getTimeFrom() == null)
                subscription.setTimeFrom(now);
            // The contract's subscriptions at timeFrom are the ones the new type is checked
            // against.
            List<Subscription> current = subscriptionDao().list(subscription.getContractId(), subscription.getTimeFrom());
            // Mode 0 applies no mode filter. addCurrent false means a type the contract already
            // has is not available again.
            boolean available = subscriptionTypeListAvailable(0, subscription.getTimeFrom(), current, false, false).stream()
                .anyMatch(type -> type.getId() == subscription.getTypeId());
            if (!available)
                throw new BGMessageException("Подписка на этот тип недоступна.");
            // Set even when preliminary, so the caller's bean carries the values it would be
            // stored with.
            subscription.setSubscribeTime(now);
            subscription.setUserId(userId);
        }
        if (!preliminary)
        {
            subscriptionDao().update(subscription, true);
        }
    }
}
