/*
 * Reads and saves group rights in the user_group_right table through AbstractIdDao, and also
 * serves as a Directory lookup by title. Rows map to GroupRight, with the type byte decoded
 * through RightType. Saving a right with id 0 first looks for an identical row and reuses its id
 * instead of inserting a duplicate. Otherwise it inserts and takes the new key, or updates by id.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.GroupRight;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RightType;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.dao.AbstractIdDao;

public class GroupRightDao extends AbstractIdDao<GroupRight> implements Directory<GroupRight> {

    public GroupRightDao(Connection con) {
        super(con, 0, "user_group_right");
    }

    @Override
    public GroupRight get(String title) throws BGException {
        GroupRight groupRight = null;
        try {
            try (PreparedStatement ps = con.prepareStatement("SELECT * FROM " + tableName + " WHERE title=?")) {
                ps.setString(1, title);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        groupRight = getFromRS(rs);
                    }
                }
            }
            return groupRight;
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    @Override
    public List<GroupRight> list() throws BGException {
        List<GroupRight> list = new ArrayList<GroupRight>();
        try {
            try (Statement st = con.createStatement()) {
                // Ordered by title, giving an alphabetical list; an empty table gives an empty
                // list.
                try (ResultSet rs = st.executeQuery("SELECT * FROM " + tableName + " ORDER BY title")) {
                    while (rs.next()) {
                        list.add(getFromRS(rs));
                    }
                }
            }
            return list;
        } catch (Exception e) {
            throw new BGException(e);
        }
    }

    @Override
    protected GroupRight getFromRS(ResultSet rs) throws SQLException, BGException {
        GroupRight groupRight = new GroupRight();
        groupRight.setId(rs.getInt("id"));
        groupRight.setParentId(rs.getInt("parent_id"));
        groupRight.setModuleId(rs.getInt("module_id"));
        groupRight.setTitle(rs.getString("title"));
        groupRight.setType(RightType.getRightTypeByCode(rs.getByte("type")));
        return groupRight;
    }

    @Override
    protected void updateImpl(GroupRight groupRight) throws BGException, SQLException {
        // Only an id of exactly 0 counts as new; any other id, negative included, takes the UPDATE
        // path.
        boolean insert = groupRight.getId() == 0;
        if (insert) {
            // Checks all four columns. If a right with the same parent, module, title and type
            // exists, its id is copied in and nothing is written.
            String sql = "SELECT id FROM " + tableName + " WHERE parent_id=? AND module_id=? AND title=? AND type=?";
            try (PreparedStatement psSelect = con.prepareStatement(sql)) {

                int index = 1;
                psSelect.setInt(index++, groupRight.getParentId());
                psSelect.setInt(index++, groupRight.getModuleId());
                psSelect.setString(index++, groupRight.getTitle());
                psSelect.setByte(index, groupRight.getType().getCode());
                ResultSet rs = psSelect.executeQuery();
                // If several rows match, the id read last is the one kept.
                while (rs.next()) {
                    groupRight.setId(rs.getInt(1));
                }
                rs.close();
            }
            if (groupRight.getId() > 0) {
                return;
            }
        }
        String sql = (insert ? "INSERT INTO " : "UPDATE ") + tableName + " SET parent_id=?, module_id=?, title=?, type=?"
                + (insert ? "" : " WHERE id=?");
        try {
            try (PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
                int index = 1;
                ps.setInt(index++, groupRight.getParentId());
                ps.setInt(index++, groupRight.getModuleId());
                ps.setString(index++, groupRight.getTitle());
                ps.setByte(index++, groupRight.getType().getCode());
                if (!insert) {
                    ps.setInt(index, groupRight.getId());
                }
                ps.executeUpdate();
                if (insert) {
                    // Reads the generated key through the connection, so it must follow
                    // executeUpdate on that same connection.
                    groupRight.setId(ServerUtils.lastInsertId(con));
                }
            }
        } catch (Exception e) {
            throw new BGException(e);
        }
    }
}
