/*
 * Maps rows of a per-module device-type configuration table to DeviceTypeConfig beans and writes
 * them back. getFromRS builds one bean per row. updateImpl inserts or updates depending on the
 * bean's id. list(int) returns the configurations of one device type, ordered by id.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractDao;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceTypeConfig;

public class DeviceTypeConfigDao extends AbstractDao<DeviceTypeConfig> {

    /**
     * The module id is used only in the table name, so mid 5 gives inv_device_type_config_5; the
     * parent receives 0 as its second argument.
     */
    public DeviceTypeConfigDao(Connection con, int mid) {
        super(con, 0, "inv_device_type_config_" + mid );
    }

    @Override
    protected DeviceTypeConfig getFromRS(ResultSet rs) throws SQLException, BGException {
        DeviceTypeConfig result = new DeviceTypeConfig();
        result.setId(rs.getInt("id"));
        result.setDeviceTypeId(rs.getInt("deviceTypeId"));
        result.setTitle(rs.getString("title"));
        result.setConfig(rs.getString("config"));
        result.setModifyTime(rs.getTimestamp("modifyTime"));
        result.setUserId(rs.getInt("userId"));
        return result;
    }

    @Override
    protected void updateImpl(DeviceTypeConfig b) throws BGException, SQLException {
        PreparedStatement ps;
        // The bean gets the current time before the write, so after the call the caller holds the
        // same modifyTime that was stored.
        b.setModifyTime(new Date());

        // An id of zero or below means a new row. deviceTypeId is written only on insert, because
        // the UPDATE form uses slot 5 for the id and never changes the owning type.
        if (b.getId() <= 0) {
            ps = con.prepareStatement("INSERT INTO " + tableName + " (title, config, modifyTime, userId, deviceTypeId) VALUES (?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
            ps.setInt(5, b.getDeviceTypeId());
        } else {
            ps = con.prepareStatement("UPDATE " + tableName + " SET title=?, config=?, modifyTime=?, userId=? WHERE id=?");
            ps.setInt(5, b.getId());
        }

        ps.setString(1, b.getTitle());
        ps.setString(2, b.getConfig());
        ps.setTimestamp(3, TimeUtils.convertDateToTimestamp(b.getModifyTime()));
        ps.setInt(4, b.getUserId());

        ps.executeUpdate();

        // After an insert the generated key is copied back, so a bean saved with id 0 comes back
        // holding its new row id.
        if (b.getId() <= 0) {
            b.setId(ServerUtils.lastInsertId(ps));
        }
        ps.close();
    }

    public List<DeviceTypeConfig> list(int deviceTypeId) throws BGException {
        return list("deviceTypeId=?", "id", deviceTypeId);
    }
}
