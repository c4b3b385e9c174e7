/*
 * Stores IP resource categories in a per-module table and returns them as a tree. Each category
 * holds a parent id, a title and a comment. updateImpl validates one category and then inserts or
 * updates it, list returns every row, and root places that flat list under a synthetic top node
 * through TreeUtils.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TreeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpCategory;

public class IpCategoryDao extends AbstractIdDao<IpCategory> {
    /**
     * The module id goes into the table name, e.g. mid 2 gives inv_ip_category_2, and the parent
     * receives 0.
     */
    public IpCategoryDao(Connection con, int mid) {
        super(con, 0, "inv_ip_category_" + mid);
    }

    @Override
    protected IpCategory getFromRS(ResultSet rs) throws SQLException, BGException {
        IpCategory result = new IpCategory();
        result.setId(rs.getInt("id"));
        result.setParentId(rs.getInt("parentId"));
        result.setTitle(rs.getString("title"));
        result.setComment(rs.getString("comment"));
        return result;
    }

    @Override
    protected void updateImpl(IpCategory b) throws BGException, SQLException {
        // A null bean or a blank title is rejected before any SQL runs.
        if (b == null || Utils.isBlankString(b.getTitle())) {
            throw new BGIllegalArgumentException();
        }
        PreparedStatement ps;
        // An id of zero or below inserts. Slots 1 to 3 are shared by both statements, and only the
        // UPDATE form has a fourth placeholder for the id.
        if (b.getId() <= 0) {
            ps = con.prepareStatement("INSERT INTO " + tableName + " (parentId, title, comment) VALUES (?,?,?)", Statement.RETURN_GENERATED_KEYS);
        } else {
            ps = con.prepareStatement("UPDATE " + tableName + " SET parentId=?, title=?, comment=? WHERE id=?");
            ps.setInt(4, b.getId());
        }
        ps.setInt(1, b.getParentId());
        ps.setString(2, b.getTitle());
        ps.setString(3, b.getComment());
        ps.executeUpdate();
        if (b.getId() <= 0) {
            b.setId(ServerUtils.lastInsertId(ps));
        }
        ps.close();
    }

    /**
     * The root has id 0, is built fresh on each call and is never stored. It is passed with every
     * category row to TreeUtils.tree, and that result is returned.
     */
    public IpCategory root() throws BGException {
        IpCategory root = new IpCategory();
        root.setId(0);
        root.setTitle("Категории IP ресурсов");
        return TreeUtils.tree(list(null, null), root);
    }

    public List<IpCategory> list() throws BGException {
        return list(null, null);
    }
}
