package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.oss.systems.inventory.resource.common.bean.Device;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceTreeFilter;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;

/**
 * Storage of the devices of a module. A module that manages devices extends it with its device
 * table (and its device service extends AbstractDeviceServiceImpl).
 */
public abstract class DeviceDao<D extends Device<D, T>, T extends DeviceType> extends AbstractIdDao<D> {

    /**
     * The subclass gives its device table name whole, and moduleId goes to the base class;
     * DeviceGroupDao instead puts the module into the table name.
     */
    public DeviceDao(Connection con, int moduleId, String tableName) {
        super(con, moduleId, tableName);
    }

    /**
     * The device tree under a root that is not stored, with the devices that the filter accepts.
     */
    public abstract D root(DeviceTreeFilter filter) throws BGException;

    /**
     * The devices of a type (all for 0 or less).
     */
    public abstract List<D> list(int deviceTypeId, boolean loadChildren) throws BGException;

    /**
     * The devices of a type.
     */
    public abstract List<D> listByType(int deviceTypeId, boolean loadChildren) throws BGException;

    /**
     * Puts the devices children under the device id.
     */
    public abstract void move(int id, Set<Integer> children) throws BGException;
}
