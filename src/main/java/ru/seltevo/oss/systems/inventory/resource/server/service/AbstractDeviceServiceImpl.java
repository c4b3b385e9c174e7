/*
 * Provides a base device-inventory service for one device model `D` and its type `T`, delegating
 * device-group, device-type and device operations to DAOs and a type directory. The group DAO is
 * built in `init`, while the type directory and device DAO come from subclass hooks. After `init`,
 * each public method is a thin wrapper over one of those three objects. The exceptions are the
 * type-delete guard, the device-manager method lookup and the reflective loading of configuration
 * parameters from a handler class.
 */
package ru.seltevo.oss.systems.inventory.resource.server.service;

import jakarta.annotation.PostConstruct;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.ConfigParameter;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.systems.inventory.resource.common.bean.Device;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceGroup;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceManagerMethod;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceTreeFilter;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;
import ru.seltevo.oss.systems.inventory.resource.common.service.DeviceService;
import ru.seltevo.oss.systems.inventory.resource.server.bean.DeviceDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.DeviceGroupDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.DeviceManagerMethodMap;
import ru.seltevo.oss.systems.inventory.resource.server.bean.DeviceTypeDao;

/**
 * `D` is bound to a device whose generic arguments are itself and `T`, so the DAO and directory
 * fields below stay typed to the concrete device/type pair a subclass picks.
 */
public abstract class AbstractDeviceServiceImpl<D extends Device<D, T>, T extends DeviceType>
        extends AbstractService
        implements DeviceService<D, T> {

    /**
     * These three fields are null until `init` has run, so every public method below depends on
     * the container calling `init` before the first request.
     */
    protected DeviceGroupDao deviceGroupDao = null;
    protected Directory<T> deviceTypeDirectory = null;
    protected DeviceDao<D, T> deviceDao = null;

    @PostConstruct
    protected void init() throws BGException {
        // The group DAO is built before the hooks are called, so `getDeviceTypeDirectory` and
        // `getDeviceDao` may already use `deviceGroupDao`. `getDeviceDao` also runs after
        // `deviceTypeDirectory` is set.
        deviceGroupDao = new DeviceGroupDao(getConnection(), this.moduleId);
        deviceTypeDirectory = getDeviceTypeDirectory();
        deviceDao = getDeviceDao();
    }

    /***********************************************
     * Device group
     ***********************************************/
    @Override
    public DeviceGroup deviceGroupGet(int id) throws BGException {
        return deviceGroupDao.get(id);
    }

    @Override
    public DeviceGroup deviceGroupRoot() throws BGException {
        return deviceGroupDao.root();
    }

    @Override
    public void deviceGroupDelete(int id) throws BGException {
        deviceGroupDao.delete(id);
    }

    @Override
    public int deviceGroupUpdate(DeviceGroup b) throws BGException {
        deviceGroupDao.update(b);
        // The id is read from the bean after the DAO call, so it reflects whatever state `update`
        // leaves in the bean.
        return b.getId();
    }


    /***********************************************
     * Device type
     ***********************************************/
    @Override
    public List<T> deviceTypeList() throws BGException {
        return deviceTypeDirectory.list();
    }

    @Override
    public List<IdTitle> deviceTypeTitleList() throws BGException {
        // Each type from the directory is reduced to an id/title pair, keeping the directory's
        // order.
        return deviceTypeDirectory.list().stream().map(IdTitle::toIdTitle).toList();
    }

    @Override
    public void deviceTypeDelete(int id) throws BGException {
        // Deletion is refused with a user-facing message while any device of this type is listed
        // by the DAO. Removing this check would let the directory drop a type that existing
        // devices still reference.
        if (deviceDao.listByType(id, false).size() > 0) {
            throw new BGMessageException("Удаление невозможно, существуют зависимые устройства");
        }
        deviceTypeDirectory.delete(id);
    }

    @Override
    public int deviceTypeUpdate(T d) throws BGException {
        deviceTypeDirectory.update(d);
        return d.getId();
    }

    /***********************************************
     * Device
     ***********************************************/
    @Override
    public D deviceRoot(DeviceTreeFilter deviceTreeFilter) throws BGException {
        return deviceDao.root(deviceTreeFilter);
    }

    @Override
    public void deviceMove(int id, Set<Integer> children) throws BGException {
        deviceDao.move(id, children);
    }

    @Override
    public void deviceDelete(int id) throws BGException {
        deviceDao.delete(id);
    }

    @Override
    public List<D> deviceList(int deviceTypeId) throws BGException {
        return deviceDao.list(deviceTypeId, false);
    }

    /***********************************************
    * ABSTRACT METHODS
    ***********************************************/

    /**
     * Возвращает хранилище типов устройств
     */
    protected abstract Directory<T> getDeviceTypeDirectory() throws BGException;

    /**
     * Возвращает объект доступа к данным об устройствах
     */
    protected abstract DeviceDao<D, T> getDeviceDao() throws BGException;

    /**
     * Возвращает объект доступа к данным о типах устройств
     */
    protected abstract DeviceTypeDao<T> getDeviceTypeDao() throws BGException;

    /**
     * Список методов для операций менеджера устройств для типа устройств
     */
    @Override
    public List<DeviceManagerMethod> deviceManagerMethodList(int deviceTypeId) throws Exception {

        // `deviceTypeGet` is not defined in this class, so the lookup relies on the concrete
        // service. An unknown id yields an empty list instead of an error.
        T t = deviceTypeGet(deviceTypeId);
        if (t == null) {
            return Collections.emptyList();
        }

        String className = t.getDeviceManagerClass();
        // A type with a null or blank manager class has no manager operations, so it also yields
        // an empty list.
        if (Utils.isBlankString(className)) {
            return Collections.emptyList();
        }

        // Methods are looked up by class name in a process-wide singleton map, so every type that
        // names the same manager class gets the same list.
        return DeviceManagerMethodMap.getInstance().getMethodList(className);
    }

    /**
     * Get parameter list by DeviceManager handler or managers
     * @param className handler class name
     */
    @Override
    public List<ConfigParameter> configParameterList(String className) throws BGException, BGMessageException {
        // A null or empty class name short-circuits before any class loading is attempted.
        if (Utils.isEmptyString(className)) {
            return Collections.emptyList();
        }

        List<ConfigParameter> configParameters = new ArrayList<>();

        try {
            // The handler class is loaded through the dynamic class manager. It must expose a
            // public no-argument `configParameterList` method and a public no-argument
            // constructor.
            Class<?> clazz = DynamicClassManager.getInstance().loadClass(className);
            Method method = clazz.getMethod("configParameterList");
            Object object = clazz
                    .getConstructor()
                    .newInstance();

            List<ConfigParameter> list = (List<ConfigParameter>) method.invoke(object);
            // Each parameter is tagged with the handler's simple class name before copying. For
            // example, a class `a.b.SnmpHandler` tags every parameter with `SnmpHandler`.
            list.forEach(a -> a.setHandlerName(clazz.getSimpleName()));
            configParameters.addAll(list);
        } catch (Exception ignored) {
        }

        // Any exception caught during loading, construction, invocation or tagging leaves this
        // list empty. This includes a null return from `configParameterList`, which fails at
        // `forEach` before `addAll` runs.
        return configParameters;
    }

}
