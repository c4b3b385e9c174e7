/*
 * Manages device interfaces (ports) and the subscriber subscriptions attached to them, through one
 * DAO for ports and one for subscriptions, both created in `init`. Port delete and update read the
 * port's prior state first, then write it, and publish a modification event with old and new state
 * after the transaction commits. Status 0 marks a reserved port: subscribing to a reserved port is
 * refused, and a port cannot be switched to reserved while a subscription covers the current
 * moment. Free-port queries test each port of a device for subscriptions overlapping a requested
 * date range.
 */
package ru.seltevo.oss.systems.inventory.resource.server.service;

import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.modules.inet.common.bean.InvDevice;
import ru.seltevo.bgbilling.modules.inet.common.service.InetDeviceService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceInterface;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DevicePortSubscription;
import ru.seltevo.oss.systems.inventory.resource.common.event.DeviceInterfaceModifiedEvent;
import ru.seltevo.oss.systems.inventory.resource.common.service.DeviceInterfaceService;
import ru.seltevo.oss.systems.inventory.resource.server.bean.DevicePortDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.DevicePortSubscriptionDao;

/**
 * The public operations are exposed as a web service through the named endpoint interface.
 */
@WebService(endpointInterface = "ru.seltevo.oss.systems.inventory.resource.common.service.DeviceInterfaceService")
public class DeviceInterfaceServiceImpl
        extends AbstractService
        implements DeviceInterfaceService {

    private DevicePortDao devicePortDao;
    private DevicePortSubscriptionDao devicePortSubscriptionDao;

    @PostConstruct
    protected void init() {
        // Both DAOs share the service's connection and module id. Until `init` runs they are null,
        // and every method below needs them.
        devicePortDao = new DevicePortDao(getConnection(), moduleId);
        devicePortSubscriptionDao = new DevicePortSubscriptionDao(getConnection(), moduleId);
    }

    @Deprecated
    @Override
    public List<DeviceInterface> devicePortList(int deviceId) throws BGException {
        // This overload keeps the older signature by delegating with subscription loading turned
        // off.
        return devicePortList(deviceId, false);
    }

    @Override
    public List<DeviceInterface> devicePortList(int deviceId, boolean loadSubscription) throws BGException {
        return devicePortDao.list(deviceId, -1, true, true, loadSubscription);
    }

    @Override
    public DeviceInterface devicePort(int deviceId, int port) throws BGException {
        return devicePortDao.get(deviceId, port);
    }

    @Override
    public void devicePortDelete(int deviceId, int port) throws BGException {
        // Deletion is blocked while the subscription DAO returns any row for this port when
        // queried with null dates.
        List<DevicePortSubscription> subs = devicePortSubscriptionDao.list(deviceId, port, null, null);
        if (subs.size() > 0) {
            throw new BGException("На этот интерфейс есть подписчики, удалите вначале их");
        }
        // The port is read before it is deleted so the event can carry its last state. The new
        // state in that event is null, which marks a removal.
        DeviceInterface oldIface = devicePortDao.get(deviceId, port);
        devicePortDao.delete(deviceId, port);
        context.publishAfterCommit(new DeviceInterfaceModifiedEvent(moduleId, userId, oldIface, null));
    }

    @Override
    public void devicePortUpdate(DeviceInterface port, boolean deviceTypeUpdate) throws BGException {
        DeviceInterface oldPort = devicePortDao.get(port.getDeviceId(), port.getPort());

        // Title checks run only for edits not driven by a device-type update.
        if (!deviceTypeUpdate) {
            InetDeviceService inetDeviceService = context.getService(InetDeviceService.class, moduleId);
            InvDevice invDevice = inetDeviceService.deviceGet(port.getDeviceId());

            // A title change on an existing port is refused when the inet service reports that the
            // device's type does not have unique interfaces. A port that does not exist yet
            // (`oldPort` null) skips this check.
            if (oldPort != null && !port.getTitle().equals(oldPort.getTitle()) && !inetDeviceService.isUniqueInterface(invDevice.getDeviceTypeId())) {
                throw new BGMessageException("Нельзя изменить название интерфейса");
            }
        }

        // status 0 means the interface is reserved
        if (oldPort != null && oldPort.getStatus() != 0 && port.getStatus() == 0) {
            List<DevicePortSubscription> subs = devicePortSubscriptionDao.list(port.getDeviceId(), port.getPort(), null, null);
            boolean notReserve = false;
            Date date = new Date();
            for (DevicePortSubscription devicePort : subs) {
                // A subscription blocks reservation only if the current time falls in its range.
                // For example, a subscription running from yesterday to tomorrow sets
                // `notReserve`, while one that ended last week does not.
                if (TimeUtils.dateInRange(date, devicePort.getDateFrom(), devicePort.getDateTo())) {
                    notReserve = true;
                }
            }
            if (subs.size() > 0 && notReserve) {
                throw new BGException("Вы не можете зарезервировать интерфейс, так как на него есть подписчики ");
            }
        }
        devicePortDao.update(port);
        // The event pairs the pre-update port, which may be null, with the submitted one and is
        // sent only after commit.
        context.publishAfterCommit(new DeviceInterfaceModifiedEvent(moduleId, userId, oldPort, port));
    }

    @Override
    public void devicePortCommentUpdate(DeviceInterface deviceInterface) throws BGException {
        devicePortDao.updateDevicePortComment(deviceInterface.getDeviceId(), deviceInterface.getPort(), deviceInterface.getComment());
    }

    @Override
    public boolean devicePortSubscribe(int subscriberId, String subscriberTitle, int deviceId, int port, Date dateFrom, Date dateTo, boolean isInterfacePersonal) throws BGException {
        DeviceInterface devicePort = devicePort(deviceId, port);
        if (devicePort == null) {
            throw new BGMessageException("Этого интерфейса нет на этом устройтстве ");
        }
        // Reserved ports (status 0) cannot take subscribers.
        if (devicePort.getStatus() == 0) {
            throw new BGMessageException("Этот интерфейс зарезервирован на устройтстве ");
        }

        // Every existing subscription of this subscriber is deleted first. A re-subscription
        // therefore replaces the old one, and the subscriber's own former row cannot trip the
        // personal-interface check below.
        devicePortUnsubscribe(subscriberId);

        if (isInterfacePersonal) {
            // For a personal interface, any other subscription overlapping the requested range on
            // this port rejects the request.
            List<DevicePortSubscription> subList = devicePortSubscriptionDao.list(deviceId, port, dateFrom, dateTo);
            if (subList.size() > 0) {
                throw new BGMessageException("Этот интерфейс используется другими подписчиками");
            }
        }
        DevicePortSubscription result = new DevicePortSubscription();
        // The new subscription is handed to `update` with id -1.
        result.setId(-1);
        result.setDeviceId(deviceId);
        result.setPortId(port);
        result.setDateFrom(dateFrom);
        result.setDateTo(dateTo);
        result.setSubscriberId(subscriberId);
        result.setSubscriberTitle(subscriberTitle);
        devicePortSubscriptionDao.update(result);

        // The method returns true on success; every failure path throws instead.
        return true;

    }

    @Override
    public void devicePortUnsubscribe(int subscriberId) throws BGException {
        devicePortSubscriptionDao.deleteBySubscriberId(subscriberId);
    }

    @Override
    public Result<DevicePortSubscription> devicePortSubscriptionList(int deviceId, int port, Date dateFrom, Date dateTo, Page page) throws BGException {
        return devicePortSubscriptionDao.list(deviceId, port, dateFrom, dateTo, page);
    }

    @Override
    public Integer nextFreeInterface(int deviceId, Date dateFrom, Date dateTo) throws BGException {
        List<DeviceInterface> portList = devicePortDao.list(deviceId, 1, false, false, null);
        devicePortList(deviceId, false);
        Integer port = null;

        // Ports are tried in DAO order, and the first with no subscription in the range wins. For
        // example, if port 1 has an overlapping subscription and port 2 has none, the result is 2
        // even when port 3 is also free.
        for (DeviceInterface iface : portList) {
            List<DevicePortSubscription> subList = devicePortSubscriptionDao.list(deviceId, iface.getPort(), dateFrom, dateTo);
            if (subList.size() == 0) {
                port = iface.getPort();
                break;
            }
        }
        if (port == null) {
            // Finding no free port is an error here, unlike `deviceInterfaceListFree`, which
            // returns an empty list.
            throw new BGMessageException("Нет свободных интерфейсов в ресурсе ");
        }
        return port;
    }

    @Override
    public List<DeviceInterface> deviceInterfaceListFree(int deviceId, Date dateFrom, Date dateTo, String interfaceTitle) throws BGException {
        List<DeviceInterface> result = new ArrayList<>();
        // The title filter is passed to the DAO. Each returned port is kept only if no
        // subscription overlaps the given range, so every free port is collected in DAO order.
        List<DeviceInterface> portList = devicePortDao.list(deviceId, 1, true, false, interfaceTitle);

        for (DeviceInterface iface : portList) {
            List<DevicePortSubscription> subList = devicePortSubscriptionDao.list(deviceId, iface.getPort(), dateFrom, dateTo);
            if (subList.size() == 0) {
                result.add(iface);
            }
        }
        return result;
    }
}
