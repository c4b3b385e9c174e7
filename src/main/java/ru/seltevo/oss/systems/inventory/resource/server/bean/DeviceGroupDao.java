/*
 * Reads and writes device groups in a per-module table and builds them into one tree. getFromRS
 * maps a row to a group, updateImpl inserts or updates a row and gives a new group its generated
 * id, and root hangs the loaded groups under an unsaved root with id 0.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TreeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceGroup;

/**
 * Tree of device groups, one table per module; parentId 0 places a group at the top.
 */
public class DeviceGroupDao extends AbstractIdDao<DeviceGroup> {
    public DeviceGroupDao(Connection con, int mid) {
        // The module id goes into the table name, so the base class is given 0 as its module id.
        super(con, 0, "inv_device_group_" + mid);
    }

    @Override
    protected DeviceGroup getFromRS(ResultSet rs) throws SQLException, BGException {
        DeviceGroup result = new DeviceGroup();
        result.setId(rs.getInt("id"));
        result.setParentId(rs.getInt("parentId"));
        result.setTitle(rs.getString("title"));
        result.setComment(rs.getString("comment"));
        return result;
    }

    @Override
    protected void updateImpl(DeviceGroup b) throws BGException, SQLException {
        // A group without a title is refused before any SQL runs.
        if (b == null || Utils.isBlankString(b.getTitle())) {
            throw new BGIllegalArgumentException();
        }
        // An id of 0 or less means the group is not stored yet. The same SET clause serves both
        // INSERT and UPDATE, with WHERE id=? added only on update.
        boolean insert = b.getId() <= 0;
        try (PreparedStatement ps = con.prepareStatement((insert ? "INSERT INTO " : "UPDATE ") + tableName
            + " SET parentId=?, title=?, comment=?" + (insert ? "" : " WHERE id=?"), Statement.RETURN_GENERATED_KEYS)) {
            ps.setInt(1, b.getParentId());
            ps.setString(2, b.getTitle());
            ps.setString(3, b.getComment());
            if (!insert) {
                ps.setInt(4, b.getId());
            }
            ps.executeUpdate();
            if (insert) {
                // Writes the generated key back, so the caller's bean carries its new id after an
                // insert.
                b.setId(ServerUtils.lastInsertId(ps));
            }
        }
    }

    /**
     * The whole tree under a root with id 0 that is not stored.
     */
    public DeviceGroup root() throws BGException {
        DeviceGroup root = new DeviceGroup();
        root.setId(0);
        root.setTitle("Группы устройств");
        return TreeUtils.tree(list(null, "title"), root);
    }
}
