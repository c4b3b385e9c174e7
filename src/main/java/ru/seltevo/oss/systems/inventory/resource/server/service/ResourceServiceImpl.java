/*
 * Implements the web-service resource inventory for VLAN numbers and IP address ranges:
 * categories, resources (ranges valid over a date period) and subscriptions that bind a subscriber
 * to a VLAN or to IP addresses. Every public call works through DAOs that init builds from the
 * container's connection and module id, so init must run before any service method. Writes check
 * their preconditions first (range order, overlaps inside a category, existing subscribers) and
 * throw BGMessageException before touching storage. IP changes publish IpResourceModifiedEvent or
 * IpResourceSubscriptionEvent through context.publishAfterCommit, so listeners only see them once
 * the transaction commits. IP subscriptions are stored twice: a planned record and a separate
 * "real" record whose start is clamped to today.
 */
package ru.seltevo.oss.systems.inventory.resource.server.service;

import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.inet.IpAddress;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.common.util.RangedIntegerSet;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpCategory;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResource;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResourceNet;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResourceRange;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResourceSubscription;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResourceSubscriptionReal;
import ru.seltevo.oss.systems.inventory.resource.common.bean.VlanCategory;
import ru.seltevo.oss.systems.inventory.resource.common.bean.VlanResource;
import ru.seltevo.oss.systems.inventory.resource.common.bean.VlanResourceSubscription;
import ru.seltevo.oss.systems.inventory.resource.common.event.IpResourceModifiedEvent;
import ru.seltevo.oss.systems.inventory.resource.common.event.IpResourceSubscriptionEvent;
import ru.seltevo.oss.systems.inventory.resource.common.service.ResourceService;
import ru.seltevo.oss.systems.inventory.resource.server.bean.IpCategoryDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.IpResourceDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.IpResourceSubscriptionDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.IpResourceSubscriptionRealDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.VlanCategoryDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.VlanResourceDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.VlanResourceSubscriptionDao;

/**
 * Реализация сервиса {@link ResourceService}
 */
@WebService(endpointInterface = "ru.seltevo.oss.systems.inventory.resource.common.service.ResourceService")
public class ResourceServiceImpl
        extends AbstractService
        implements ResourceService
{
    /**
     * Доступ к ресурсам DAO
     */
    private VlanResourceDao vlanResourceDao = null;

    /**
     * Доступ к подписчикам DAO
     */
    private VlanResourceSubscriptionDao vlanResourceSubscriptionDao = null;

    /**
     * Доступ к Ip категиориям
     */
    private IpCategoryDao ipCategoryDao = null;

    /**
     * Доступ к Ip ресурсам
     */
    private IpResourceDao ipResourceDao = null;

    /**
     * Доступ к Ip подпискам
     */
    private IpResourceSubscriptionDao ipResourceSubscriptionDao;

    /**
     * Доступ к Ip подпискам
     */
    private IpResourceSubscriptionRealDao ipResourceSubscriptionRealDao;

    /**
     * Доступ к Van категориям
     */
    private VlanCategoryDao vlanCategoryDao = null;

    /**
     * Runs once after injection; each DAO gets its own getConnection() result and the module id,
     * so every later method depends on this having completed.
     */
    @PostConstruct
    protected void init() {
        vlanResourceDao = new VlanResourceDao(getConnection(), moduleId);
        vlanResourceSubscriptionDao = new VlanResourceSubscriptionDao(getConnection(), moduleId);
        ipResourceDao = new IpResourceDao(getConnection(), moduleId);
        ipResourceSubscriptionDao = new IpResourceSubscriptionDao(getConnection(), moduleId);
        ipResourceSubscriptionRealDao = new IpResourceSubscriptionRealDao(getConnection(), moduleId);
        ipCategoryDao = new IpCategoryDao(getConnection(), moduleId);
        vlanCategoryDao=new VlanCategoryDao(getConnection(), moduleId);
    }

    @Override
    public List<VlanResource> vlanResourceList(int categoryId)
            throws BGException
    {
        // A categoryId of zero or below means no filter, so every VLAN resource of the module is
        // returned.
        if (categoryId > 0) {
            return vlanResourceDao.list(categoryId);
        }
        return vlanResourceDao.list();
    }

    @Override
    public VlanResource vlanResourceGet(int id)
            throws BGException
    {
        return vlanResourceDao.get(id);
    }

    @Override
    public void vlanResourceDelete(int id)
            throws BGException
    {
        // Passing null dates asks for subscriptions over any period; a single one found blocks the
        // delete.
        List<VlanResourceSubscription> list = vlanResourceSubscriptionDao.list(id, null, null);
        if (list.size() > 0) {
            throw new BGMessageException("Нельзя удалить этот ресурс, так на него есть подсписчики ");
        }
        vlanResourceDao.delete(id);
    }

    /**
     * Validates the range against its neighbours, refuses to move a range that has subscribers,
     * then saves it and returns the id held by the bean after the DAO update.
     */
    @Override
    public int vlanResourceUpdate(VlanResource resource)
            throws BGException
    {
        final List<VlanResource> list = vlanResourceDao.list(resource.getCategoryId());

        // Two VLAN ranges collide when each starts no later than the other ends; for example, a
        // stored 100-199 against a new 150-250 gives 100 <= 250 and 199 >= 150, so it is rejected.
        // The id test skips the resource's own stored row.
        for (VlanResource r : list) {
            if (r.getId() != resource.getId()
                    && r.getVlanFrom() <= resource.getVlanTo()
                    && r.getVlanTo() >= resource.getVlanFrom())
                if ((r.getDateFrom() == null
                        || resource.getDateTo() == null
                        || r.getDateFrom().compareTo(resource.getDateTo()) <= 0)
                        && (r.getDateTo() == null
                        || resource.getDateFrom() == null
                        || r.getDateTo().compareTo(resource.getDateFrom()) >= 0)) {
                    throw new BGMessageException(
                            "Этот диапазон пересекается с другим диапазоном в данной категории!");
                }
        }

        // Only existing resources (positive id) can have subscribers, so new ones skip this check.
        if (resource.getId() > 0) {
            final VlanResource oldRes = vlanResourceDao.get(resource.getId());
            // The XOR clauses come first so that a null on exactly one side already counts as a
            // change and the following compareTo is never given a null argument; both-null counts
            // as unchanged.
            final boolean datesChanged =
                    ((oldRes.getDateFrom() == null) ^ (resource.getDateFrom() == null))
                            || (oldRes.getDateFrom() != null
                                && oldRes.getDateFrom().compareTo(resource.getDateFrom()) != 0)
                            || ((oldRes.getDateTo() == null) ^ (resource.getDateTo() == null))
                            || (oldRes.getDateTo() != null
                                && oldRes.getDateTo().compareTo(resource.getDateTo()) != 0);
            final boolean vlanChanged = oldRes.getVlanFrom() != resource.getVlanFrom()
                    || oldRes.getVlanTo() != resource.getVlanTo();
            // Changing only other fields (such as a title) is allowed even when subscribers exist.
            if (datesChanged || vlanChanged) {
                final List<VlanResourceSubscription> subList =
                        vlanResourceSubscriptionDao.list(resource.getId(), null, null);
                if (subList.size() > 0) {
                    throw new BGMessageException(
                            "Нельзя Изменить этот ресурс, так как на него есть подписчики ");
                }
            }
        }

        vlanResourceDao.update(resource);
        return resource.getId();
    }

    /**
     * Searches the matching resources in DAO order and returns the first VLAN not yet subscribed
     * in the period; throws if none of them has a free value.
     */
    @Override
    public Integer freeVlan(Set<Integer> vlanResourceCategoryIds, Date dateFrom, Date dateTo)
            throws BGException
    {
        Integer vlan = null;
        // The module setting vlan.resource.reverse, when positive, makes the search start from the
        // top of each range instead of the bottom.
        final boolean reverse = getModuleSetup().getInt("vlan.resource.reverse", 0) > 0;
        for (final VlanResource resource : vlanResourceDao.list(vlanResourceCategoryIds, dateFrom,
                dateTo)) {
            final Set<Integer> subscribed =
                    vlanResourceSubscriptionDao.subscribedVlans(resource.getId(), dateFrom, dateTo);
            // The set holds the single inclusive range vlanFrom..vlanTo of this resource; the
            // subscribed numbers are passed as exclusions to the search.
            final RangedIntegerSet intSet = new RangedIntegerSet(new int[]{resource.getVlanFrom(),
                    resource.getVlanTo()});
            // nextReverse starts at the last position (size() - 1) and next at position 0; a null
            // result means this resource is exhausted and the loop moves on to the next one.
            vlan = reverse
                ? intSet.nextReverse(intSet.size() - 1, subscribed)
                : intSet.next(0, subscribed);
            if (vlan != null) {
                break;
            }
        }
        if (vlan == null) {
            throw new BGMessageException(
                    "Нет свободных VLAN в ресурсе на указанный период.");
        }
        return vlan;
    }

    /**
     * Kept for old callers; the device id plays no part and the single category becomes a
     * one-element set.
     */
    @Deprecated
    @Override
    public Integer nextFreeVlan(int vlanResourceCategoryId, int deviceId, Date dateFrom, Date dateTo)
            throws BGException
    {
        return freeVlan(Collections.singleton(vlanResourceCategoryId), dateFrom, dateTo);
    }

    /**
     * Replaces any existing VLAN subscriptions of the subscriber with one for the given VLAN,
     * bound to the first resource in the categories whose range contains it.
     */
    @Override
    public boolean vlanResourceSubscribe(int vlan, short subscriberType, int subscriberId,
            String subscriberTitle, Date dateFrom, Date dateTo, Set<Integer> vlanResourceCategoryIds, boolean isVlanPersonal)
        throws BGException
    {
        final VlanResourceSubscription subcripton = new VlanResourceSubscription();
        // The subscriber's old subscriptions are removed first, so its own previous VLAN never
        // counts as taken in the personal check below.
        vlanResourceUnsubscribe(subscriberType, subscriberId);

        final List<VlanResource> sources =
                vlanResourceDao.list(vlanResourceCategoryIds, dateFrom, dateTo);

        int resourceId = -1;
        for (final VlanResource resource : sources) {
            // Every resource containing the VLAN is checked, but only the first one found supplies
            // the resource id.
            if (resource.getVlanFrom() <= vlan && vlan <= resource.getVlanTo()) {
                // Only personal VLANs must be unique; shared VLANs may be subscribed by several
                // subscribers at once.
                if (isVlanPersonal) {
                    final List<VlanResourceSubscription> list = vlanResourceSubscriptionDao
                            .list(resource.getId(), dateFrom, dateTo);
                    for (final VlanResourceSubscription sub : list) {
                        if (sub.getVlan() == vlan) {
                            throw new BGMessageException("Этот VLAN уже занят.");
                        }
                    }
                }

                if (resourceId == -1) {
                    resourceId = resource.getId();
                }
            }
        }

        if (resourceId != -1) {
            subcripton.setSubscriberType(subscriberType);
            subcripton.setSubscriberId(subscriberId);
            subcripton.setSubscriberTitle(subscriberTitle);
            subcripton.setVlan(vlan);
            subcripton.setVlanResourseId(resourceId);
            subcripton.setDateFrom(dateFrom);
            subcripton.setDateTo(dateTo);

            // A fresh bean is passed, so the DAO update stores it as a new subscription.
            vlanResourceSubscriptionDao.update(subcripton);
        } else
            throw new BGException("Не найден подходящий ресурс VLAN.");
        return true;
    }

    @Override
    @Deprecated
    public void vlanResourceUnsubscribe(int subscriberId)
            throws BGException
    {
        // The old single-argument form assumes subscriber type 1.
        vlanResourceUnsubscribe((short) 1, subscriberId);
    };

    /**
     * Removes every VLAN subscription of this subscriber type and id, whatever resource or period
     * it belongs to.
     */
    @Override
    public void vlanResourceUnsubscribe(short subscriberType, int subscriberId)
            throws BGException
    {
        vlanResourceSubscriptionDao.deleteBySubscriberId(subscriberType, subscriberId);
    };

    /**
     * Unpaged variant of vlanSubscriptionList; it is not part of the service interface.
     */
    public List<VlanResourceSubscription> vlanSubscriptionList1(int vlanResourceId, Date dateFrom,
            Date dateTo)
                throws BGException
    {
        return vlanResourceSubscriptionDao.list(vlanResourceId, dateFrom, dateTo);
    }

    @Override
    public Result<VlanResourceSubscription> vlanSubscriptionList(int vlanResourceId, Date dateFrom,
            Date dateTo, Page page)
                throws BGException
    {
        return vlanResourceSubscriptionDao.list(vlanResourceId, dateFrom, dateTo, page);
    }

    // ======================================================
    // IP мануал

    @Override
    public IpCategory ipCategoryRoot()
            throws BGException
    {
        return ipCategoryDao.root();
    }

    @Override
    public List<IpCategory> ipCategoryList()
            throws BGException
    {
        return ipCategoryDao.list();
    }

    @Override
    public int ipCategoryUpdate(IpCategory category)
            throws BGException
    {
        ipCategoryDao.update(category);
        return category.getId();
    }

    /**
     * Only resources directly in this category are checked; a category with resources cannot be
     * removed until they are deleted.
     */
    @Override
    public void ipCategoryDelete(int id)
            throws BGException
    {
        if (ipResourceDao.list(id).size() > 0) {
            throw new BGMessageException(
                    "В удаляемой категории есть ресурсы, удалите вначале их");
        }
        ipCategoryDao.delete(id);
    }

    @Override
    public List<IpResource> ipResourceList(Collection<Integer> categoryIds)
            throws BGException
    {
        // A null or empty collection means all resources; otherwise the per-category lists are
        // concatenated, so a category id given twice contributes its resources twice.
        if (categoryIds == null || categoryIds.size() <= 0) {
            return ipResourceDao.list();
        } else {
            final List<IpResource> result = new ArrayList<>();
            for (Integer categoryId : categoryIds) {
                result.addAll(ipResourceDao.list(categoryId.intValue()));
            }
            return result;
        }
    }

    /**
     * Удаление ресурса
     *
     * @param id
     *            удаляемого ресурса
     * @param skipSubscriptionCheck
     *            признак необходимости пропустить проверку на наличие подписок на этот ресурс
     */
    @Override
    public void ipResourceDelete(int id, boolean skipSubscriptionCheck)
            throws BGException
    {
        // A page of one row is enough to tell whether any subscription exists, without loading
        // them all.
        if (!skipSubscriptionCheck) {
            List<IpResourceSubscription> subList =
                    ipResourceSubscriptionDao.list(id, null, null,
                            new Page(1, 1)).getList();
            if (subList.size() > 0) {
                throw new BGMessageException(
                                             "Нельзя удалить этот ресурс, так как на него есть подсписчики!");
            }
        }
        // The deleted bean is kept so the event can still name its category and id after the row
        // is gone.
        final IpResource oldIpResource = ipResourceDao.getAndDelete(id);
        context.publishAfterCommit(new IpResourceModifiedEvent(moduleId, userId, oldIpResource.getCategoryId(), oldIpResource.getId()));
    }

    /**
     * Обновление ресурса
     *
     * @param resource
     *            сохраняемый ресурс
     * @param skipSubscriptionCheck
     *            признак необходимости пропустить проверку на наличие подписок на этот ресурс
     * @return идентификатор ресурса
     */
    @Override
    public int ipResourceUpdate(IpResource resource, boolean skipSubscriptionCheck)
        throws BGException
    {
        // The overlap query below takes a set of categories, so the single category is wrapped in
        // one.
        final Set<Integer> categoryIds = new HashSet<Integer>();
        categoryIds.add(resource.getCategoryId());
        // Address bytes are compared as IP values; an equal pair is a one-address range and is
        // allowed.
        if (IpAddress.compare(resource.getAddressFrom(), resource.getAddressTo()) > 0) {
            throw new BGMessageException("Неправильный диапазон IP-адресов");
        }

        // An end date before the start date is rejected; equal dates give a one-day resource.
        if (TimeUtils.dateBefore(resource.getDateTo(), resource.getDateFrom())) {
            throw new BGMessageException("Неправильный диапазон дат");
        }

        // Only resources of the same category whose dates overlap the new period are compared; the
        // id check lets a resource be saved over its own old version. The new end bounds the stored
        // start and the new start bounds the stored end; a null date leaves that side open.
        final List<IpResource> list =
                ipResourceDao.list(categoryIds, resource.getDateTo(), resource.getDateFrom());

        for (IpResource res : list) {
            if (res.getId() != resource.getId()
                    && IpAddress.compare(res.getAddressFrom(), resource.getAddressTo()) <= 0
                    && IpAddress.compare(res.getAddressTo(), resource.getAddressFrom()) >= 0) {
                throw new BGMessageException("Сохраняемый ресурс пересекается с другими ресурсами в текущий категории.");
            }
        }

        // The skip flag lets callers change address bounds or dates even when subscriptions
        // reference the resource.
        if (resource.getId() > 0 && !skipSubscriptionCheck) {
            final IpResource oldRes = ipResourceDao.get(resource.getId());
            // Same null-safe change test as for VLAN resources: the XOR clauses come first so
            // compareTo never receives null.
            final boolean datesChanged =
                    ((oldRes.getDateFrom() == null) ^ (resource.getDateFrom() == null))
                            || (oldRes.getDateFrom() != null
                                && oldRes.getDateFrom().compareTo(resource.getDateFrom()) != 0)
                            || ((oldRes.getDateTo() == null) ^ (resource.getDateTo() == null))
                            || (oldRes.getDateTo() != null
                                && oldRes.getDateTo().compareTo(resource.getDateTo()) != 0);
            // Here vlanChanged reports a change of either IP address bound, compared as addresses
            // rather than by array identity.
            final boolean vlanChanged =
                    IpAddress.compare(oldRes.getAddressFrom(), resource.getAddressFrom()) != 0
                            || IpAddress.compare(oldRes.getAddressTo(), resource.getAddressTo()) != 0;
            if (datesChanged || vlanChanged) {
                final List<IpResourceSubscription> subList =
                        ipResourceSubscriptionDao.list(resource.getId(), null, null);
                if (subList.size() > 0) {
                    throw new BGMessageException(
                            "Нельзя изменить этот ресурс, так как на него есть подписчики.");
                }
            }
        }

        if (Utils.notBlankString(resource.getDns())) {
            final String[] addresses = resource.getDns().trim().split("\\s*,\\s*");
            for (final String address : addresses) {
                try {
                    InetAddress.getByName(address);
                } catch (UnknownHostException e) {
                    throw new BGMessageException("Неправильный формат IP-адреса DNS: " + address);
                }
            }
        }

        // A blank or null DNS value is stored as an empty string.
        if (Utils.isBlankString(resource.getDns())) {
            resource.setDns("");
        }

        // The event carries the id read after the DAO update, so a new resource is announced with
        // the id it was saved under.
        ipResourceDao.update(resource);
        context.publishAfterCommit(
            new IpResourceModifiedEvent(moduleId, userId, resource.getCategoryId(), resource.getId()));
        return resource.getId();
    }

    /**
     * Collects free subnets of the given mask from the resources until max entries are gathered.
     */
    @Override
    public List<IpResourceNet> freeIpResourceNetList(Collection<Integer> ipResourceCategoryIds,
            Collection<Integer> ipResourceIds, Date dateFrom, Date dateTo, int mask, int max,
            String filter)
        throws BGException
    {
        final List<IpResourceNet> result = new ArrayList<>();
        for (final IpResource resource : ipResourceDao.list(ipResourceCategoryIds, ipResourceIds,
                dateFrom, dateTo, false)) {
            final List<IpResourceSubscription> subscriptionList = ipResourceSubscriptionDao
                    .list(resource.getId(), dateFrom, dateTo);
            // The remaining budget max - result.size() is passed on, and the helper appends into
            // result itself.
            IpResourceNet.newIpResourceNetList(resource, subscriptionList, filter, mask,
                    max - result.size(), result);
            // Stops scanning further resources once enough subnets are found; a max of zero or
            // less also ends after the first resource.
            if (result.size() >= max) {
                break;
            }
        }
        return result;
    }

    /**
     * Same as the subnet search but yields free ranges of the requested size, and honours the
     * resource's reserve flags.
     */
    @Override
    public List<IpResourceRange> freeIpResourceRangeList(Collection<Integer> ipResourceCategoryIds,
            Collection<Integer> ipResourceIds, Date dateFrom, Date dateTo, int range, int max,
            String filter)
        throws BGException
    {
        final List<IpResourceRange> result = new ArrayList<>();
        for (final IpResource resource : ipResourceDao.list(ipResourceCategoryIds, ipResourceIds,
                dateFrom, dateTo, false)) {
            final List<IpResourceSubscription> subscriptionList = ipResourceSubscriptionDao
                    .list(resource.getId(), dateFrom, dateTo);
            // A reserved start is modelled as a one-address subscription on the first address, put
            // at the head of the list, so the range builder treats that address as taken.
            if (resource.isReserveStart()) {
                subscriptionList.add(0,
                    IpResourceSubscription.builder().setIpResourseId(resource.getId()).
                        setAddressFrom(resource.getAddressFrom()).
                        setAddressTo(resource.getAddressFrom()).build());
            }
            // Likewise a reserved end becomes a one-address subscription on the last address,
            // appended at the tail.
            if (resource.isReserveEnd()) {
                subscriptionList.add(IpResourceSubscription.builder().
                    setIpResourseId(resource.getId()).
                    setAddressFrom(resource.getAddressTo()).
                    setAddressTo(resource.getAddressTo()).build());
            }
            IpResourceRange.newIpRangeList(resource, subscriptionList, filter, range,
                    max - result.size(), result);
            if (result.size() >= max) {
                break;
            }
        }
        return result;
    }

    /**
     * Удаляет подписку {@link IpResourceSubscriptionReal} из {@link IpResourceSubscriptionRealDao},
     * если дата начала действия больше текущей, подписка удаляется, иначе, если подписка еще не
     * закончнилась, датой окончания подписки устанавливается вчерашние число Так, если подписка
     * закончнилась ранее вчерашней даты, ничего не делаем
     *
     * @param subscriberId
     * @param addressFrom
     *            начальный адрес подписываемого ip-диапаона
     * @param addressTo
     *            конечный адрес подписываемого ip-диапаона
     * @throws BGException
     */
    private void ipResourceUnsubscribeReal(int subscriberId, byte[] addressFrom, byte[] addressTo)
            throws BGException
    {
        // Dates are reduced to midnight so today and yesterday compare by day only.
        final Calendar calendar = new GregorianCalendar();
        TimeUtils.clear_HOUR_MIN_MIL_SEC(calendar);
        final Date today = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, -1); // устанавливаем даты на вчера
        final Date yesterday = calendar.getTime();

        // Only the real record active from today for this subscriber and address range is looked
        // up; if none exists the call logs a warning and does nothing.
        IpResourceSubscriptionReal oldSubscription = ipResourceSubscriptionRealDao.findFromDate(subscriberId, addressFrom, addressTo, today);
        if (oldSubscription == null) {
            getLogger().warn("Subcribe was not found for unsuscribing");
            return;
        }
        // A record that has not started yet is removed outright rather than closed.
        if (oldSubscription.getDateFrom() != null
                && TimeUtils.dateBefore(today, oldSubscription.getDateFrom())) {  // если дата начала действия больше текущей, подписка удаляется
            ipResourceSubscriptionRealDao.delete(oldSubscription.getId());
            return;
        }
        // An open or still-running record is closed on yesterday; one that already ended keeps its
        // end date.
        if (oldSubscription.getDateTo() == null
                || TimeUtils.dateBeforeOrEq(today, oldSubscription.getDateTo())) {  // если подписка еще не закончнилась, она закрывается вчерашним днем
            oldSubscription.setDateTo(yesterday);
        }
        // A record that started today ends up with yesterday as end, before its start, so it is
        // deleted; one started ten days ago is kept with the new end.
        if (TimeUtils.dateBefore(oldSubscription.getDateTo(), oldSubscription.getDateFrom())) { // если дата завершения раньше даты начала действия подписки
            ipResourceSubscriptionRealDao.delete(oldSubscription.getId()); //то такая архивная подписка не нужна, удаляем
        } else {
            ipResourceSubscriptionRealDao.update(oldSubscription);
        }
    }

    /**
     * Удаление подписки
     *
     * @param subscriberId
     *            идентификатор подписчика
     * @param ipResourceSubscriptionId
     *            идентификатор подписки
     * @param addressFrom
     *            начальный адрес подписываемого ip-диапаона
     * @param addressTo
     *            конечный адрес подписываемого ip-диапаона
     * @throws BGException
     */
    @Override
    public void ipResourceUnsubscribe(int subscriberId, int ipResourceSubscriptionId,
            byte[] addressFrom, byte[] addressTo)
        throws BGException
    {
        // A positive subscription id selects that exact subscription; otherwise the subscriber's
        // current subscription is searched by subscriber id alone.
        final IpResourceSubscription oldSubscription = ipResourceSubscriptionId > 0
            ? ipResourceSubscriptionDao.get(ipResourceSubscriptionId)
            : ipResourceSubscriptionDao.findSubscribed(subscriberId);
        if (oldSubscription == null) {
            getLogger().warn("Subcribe was not found for unsuscribing");
            return;
        }
        // The planned subscription is deleted, then the real record is closed using the addresses
        // passed in, not the ones stored on the subscription.
        ipResourceSubscriptionDao.delete(oldSubscription.getId());
        ipResourceUnsubscribeReal(subscriberId, addressFrom, addressTo);

        // Type 2 marks an unsubscribe; the event is built from the deleted bean with no title and
        // no start date.
        context.publishAfterCommit(new IpResourceSubscriptionEvent((short) 2, moduleId, -1,
                subscriberId, null, oldSubscription.getIpResourseId(), oldSubscription.getId(),
                oldSubscription.getAddressFrom(), oldSubscription.getAddressTo(),
                null, oldSubscription.getDateTo(), false));
    }

    /**
     * Создает подписку {@link IpResourceSubscriptionReal} в {@link IpResourceSubscriptionRealDao},
     * если дата окончания действия меньше текущей даты, то подписка не создается, иначе,
     * если текущая дата меньше даты начала подписки,
     * то датой начала действия подписки устанавливается эта дата, иначе текущая дата
     * @param subscriberId идентификатор подписчика
     * @param subscriberTitle наименование подписчика
     * @param addressFrom   начальный адрес подписываемого ip-диапаона
     * @param addressTo конечный адрес подписываемого ip-диапаона
     * @param dateFrom дата начала действия подписки
     * @param dateTo дата окончания действия подписки
     * @return созданная подписка {@link IpResourceSubscriptionReal} или null, если подписка не создана
     * @throws BGException
     */
    private IpResourceSubscriptionReal ipResourceSubscribeReal(int subscriberId, String subscriberTitle,
                    byte[] addressFrom, byte[] addressTo, Date dateFrom, Date dateTo)
                                    throws BGException
    {
        // Midnight today is the cut-off: a record that ends before today is not created at all and
        // null is returned.
        final Calendar calendar = new GregorianCalendar();
        TimeUtils.clear_HOUR_MIN_MIL_SEC(calendar);

        final Date today = calendar.getTime();
        if (TimeUtils.dateBefore(dateTo, today)) {
            return null;
        }

        // A missing end address means a single address, and a start in the past is moved forward
        // to today.
        final IpResourceSubscriptionReal subscription = IpResourceSubscriptionReal.builder().
            setSubscriberId(subscriberId).
            setSubscriberTitle(subscriberTitle).
            setDateTo(dateTo).
            setAddressFrom(addressFrom).
            setAddressTo(addressTo != null ? addressTo : addressFrom).
            setDateFrom(TimeUtils.dateBefore(today, dateFrom) ? dateFrom : today).
            build();

        // The bean has no id, so the update creates a new real record.
        ipResourceSubscriptionRealDao.update(subscription);

        return subscription;
    }

    /**
     * Books an address or address range for a subscriber on a resource with free space, stores
     * both the planned and the real subscription, and announces it after commit.
     */
    @Override
    public IpResourceSubscription ipResourceSubscribe(int subscriberId, String subscriberTitle,
            Collection<Integer> ipResourceCategoryIds, int ipResourceId, byte[] addressFrom,
            byte[] addressTo, Date dateFrom, Date dateTo)
        throws BGException
    {
        // A null end address means a single-address subscription.
        if (addressTo == null) {
            addressTo = addressFrom;
        }

        final Calendar utilCalendar = new GregorianCalendar();
        // The start is moved to midnight of its day.
        if (dateFrom != null) {
            utilCalendar.setTime(dateFrom);
            TimeUtils.clear_HOUR_MIN_MIL_SEC(utilCalendar);
            dateFrom = utilCalendar.getTime();
        }

        // The end is moved to the last millisecond of its day, so an end at 14:30 becomes
        // 23:59:59.999 of that same day and the whole day is included.
        if (dateTo != null) {
            utilCalendar.setTime(dateTo);
            TimeUtils.clear_HOUR_MIN_MIL_SEC(utilCalendar);
            utilCalendar.add(Calendar.DAY_OF_MONTH, 1); // устанавливаем даты на следующий день
            utilCalendar.add(Calendar.MILLISECOND, -1); // и отнимаем 1мс
            dateTo = utilCalendar.getTime();
        }

        final IpResourceSubscription subscription = IpResourceSubscription.builder().
                setSubscriberId(subscriberId).
                setSubscriberTitle(subscriberTitle).
                setDateFrom(dateFrom).
                setDateTo(dateTo).
                setAddressFrom(addressFrom).
                setAddressTo(addressTo).
                build();
        final Object[] resourceRef;
        try {
            // findFree returns an array whose first element is the chosen IpResource; any failure
            // inside it is surfaced to the caller as a BGMessageException with the same message.
            resourceRef =
                    ipResourceSubscriptionDao.findFree(ipResourceCategoryIds, ipResourceId,
                            addressFrom, addressTo, dateFrom, dateTo, subscriberId);
        } catch (Exception e) {
            throw new BGMessageException(e.getMessage());
        }
        if (resourceRef == null) {
            throw new BGMessageException("Подходящий ip ресурс не найден");
        }
        final IpResource resource = (IpResource) resourceRef[0];
        // The resource id must be set before the update, since it links the stored subscription to
        // the resource.
        subscription.setIpResourseId(resource.getId());

        ipResourceSubscriptionDao.update(subscription);
        // The real record gets the normalized dates; its result is not used, so a period already
        // ended creates no real record but the planned one stays.
        ipResourceSubscribeReal(subscriberId, subscriberTitle,addressFrom, addressTo, dateFrom, dateTo);
        // Type 1 marks a subscribe; the event carries the id assigned by the DAO update.
        context.publishAfterCommit(new IpResourceSubscriptionEvent((short) 1, moduleId, -1,
                subscriberId, subscription.getSubscriberTitle(),
                subscription.getIpResourseId(),
                subscription.getId(),
                subscription.getAddressFrom(),
                subscription.getAddressTo(), subscription.getDateFrom(),
                subscription.getDateTo(), false));

        return subscription;
    }

    /**
     * Treats two nulls as equal and a single null as different; two non-null dates are compared by
     * TimeUtils.dateEqual.
     */
    protected boolean dateEqual(Date date1, Date date2)
    {
        return (date1 == null && date2 == null)
                || (date1 != null && date2 != null && TimeUtils.dateEqual(date1, date2));
    }
    
    @Override
    public VlanCategory vlanCategoryRoot()       throws BGException
    {
    	return vlanCategoryDao.root();
    }
    
    @Override
    public int vlanCategoryUpdate(VlanCategory vlanCategory) throws BGException{
    	vlanCategoryDao.update(vlanCategory);
    	return vlanCategory.getId();
    }
    
    @Override
    public void vlanCategoryDelete(int id) throws BGException{
    	// A VLAN category that still holds ranges cannot be deleted.
    	if (vlanResourceDao.list(id).size() > 0) {
            throw new BGMessageException(" Вы не можете удалить эту категорию, так как в ней есть диапазоны");
        }
    	vlanCategoryDao.delete(id);
    }

    @Override
    public Result<IpResourceSubscription> ipSubscriptionList(int ipResourceId, Date dateFrom,
            Date dateTo, Page page) throws BGException {
        return ipResourceSubscriptionDao.list(ipResourceId, dateFrom, dateTo, page);
    }


    /**
     * Lists VLAN resources of the given categories with no date filter; it is not part of the
     * service interface.
     */
    protected List<VlanResource> getVlanResources(Set<Integer> vlanResourceCategoryIds) throws BGException {
    	return  vlanResourceDao.list(vlanResourceCategoryIds);
    }


	@Override
	public IpResource ipResourceGet(int id) throws BGException, BGMessageException, BGIllegalAccessException {
		return ipResourceDao.get(id);
        
	}


}
