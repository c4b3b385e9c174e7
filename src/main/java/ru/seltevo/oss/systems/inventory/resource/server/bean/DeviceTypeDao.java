/*
 * Generic base for device-type directories stored in a table named by the subclass. It finds a
 * type by title, lists all types by id and records which configuration is active, while subclasses
 * provide newDeviceType.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;

public abstract class DeviceTypeDao<T extends DeviceType> extends AbstractIdDao<T> implements Directory<T> {

    public DeviceTypeDao(Connection con, int mid, String tableName) {
        super(con, mid, tableName);
    }

    @Override
    public T get(String title) throws BGException {
        return super.get("title=?", title);
    }

    @Override
    public List<T> list() throws BGException {
        return super.list(null, "id");
    }

    /**
     * The first argument selects the device type row and the second becomes its activeConfigId, so
     * activateConfig(7, 12) sets activeConfigId=12 on the type with id 7.
     */
    public void activateConfig(int deviceTypeId, int id) throws BGException {
        try {
            PreparedStatement ps = con.prepareStatement("UPDATE " + tableName + " SET activeConfigId=? WHERE id=?");
            ps.setInt(1, id);
            ps.setInt(2, deviceTypeId);
            ps.executeUpdate();
            ps.close();
        }
        catch(SQLException e){
            throw new BGException(e);
        }
    }

    abstract protected T newDeviceType();
}
