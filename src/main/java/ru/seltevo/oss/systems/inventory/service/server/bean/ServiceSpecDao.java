/*
 * Stores service specifications as a tree linked by parentId, with entity handling from
 * AbstractEntityDao and the Directory list interface. updateImpl inserts or rewrites a row and
 * getFromRSImpl maps rows back. list filters by module, period overlap and title. move re-parents
 * a set of specs after checking the whole tree for cycles. Each write prepares a fresh statement.
 */
package ru.seltevo.oss.systems.inventory.service.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.TreeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;
import ru.seltevo.oss.kernel.entity.server.bean.AbstractEntityDao;
import ru.seltevo.oss.systems.inventory.service.common.bean.ServiceSpec;

public class ServiceSpecDao extends AbstractEntityDao<ServiceSpec> implements Directory<ServiceSpec>
{
    public ServiceSpecDao(Connection con)
    {
        // Module and user both default to 0.
        this(con, 0, 0);
    }

    public ServiceSpecDao(Connection con, int moduleId)
    {
        this(con, moduleId, 0);
    }

    public ServiceSpecDao(Connection con, int moduleId, int userId)
    {
        super(con, moduleId, userId, "inv_service_spec", null);
    }

    @Override
    protected void updateImpl(ServiceSpec b) throws BGException, SQLException
    {
        // For a new spec, the key generated by the database is written back into b, so the caller
        // can use b.getId() right after the call. parentId is written only here, on insert.
        if (b.getId() <= 0)
        {
            PreparedStatement ps = con.prepareStatement(
                    "INSERT INTO " + tableName + " (entityId, parentId, title, moduleId, identifier, dateFrom, dateTo, comment, description) VALUES (?,?,?,?,?,?,?,?,?)",
                    Statement.RETURN_GENERATED_KEYS);
            ps.setInt(1, b.getEntityId());
            ps.setInt(2, b.getParentId());
            ps.setString(3, b.getTitle());
            ps.setInt(4, b.getModuleId());
            ps.setString(5, b.getIdentifier());
            ps.setDate(6, TimeUtils.convertDateToSqlDate(b.getDateFrom()));
            ps.setDate(7, TimeUtils.convertDateToSqlDate(b.getDateTo()));
            ps.setString(8, b.getComment());
            ps.setString(9, b.getDescription());
            ps.executeUpdate();
            b.setId(ServerUtils.lastInsertId(ps));
        }
        else
        {
            // parentId is not in this UPDATE, so after creation only move changes where a spec
            // sits in the tree.
            PreparedStatement ps = con
                    .prepareStatement("UPDATE " + tableName
                            + " SET entityId=?, title=?, moduleId=?, identifier=?, dateFrom=?, dateTo=?, comment=?, description=? WHERE id=?");
            ps.setInt(1, b.getEntityId());
            ps.setString(2, b.getTitle());
            ps.setInt(3, b.getModuleId());
            ps.setString(4, b.getIdentifier());
            ps.setDate(5, TimeUtils.convertDateToSqlDate(b.getDateFrom()));
            ps.setDate(6, TimeUtils.convertDateToSqlDate(b.getDateTo()));
            ps.setString(7, b.getComment());
            ps.setString(8, b.getDescription());
            ps.setInt(9, b.getId());
            ps.executeUpdate();
        }
    }

    /**
     * A negative moduleId switches off the module filter, and a blank title switches off the
     * substring match. The dates keep specs whose period overlaps the query, with null spec dates
     * treated as open. For example, a spec valid from day 3 to day 9 and a query for days 8..12
     * pass, since 3 <= 12 and 8 <= 9. Note that sqlDateTo bounds the spec's dateFrom and
     * sqlDateFrom bounds its dateTo.
     */
    public List<ServiceSpec> list(int moduleId, Date dateFrom, Date dateTo, String title, List<FilterEntityAttr> entityFilter) throws BGException
    {
        java.sql.Date sqlDateFrom = TimeUtils.convertDateToSqlDate(dateFrom);
        java.sql.Date sqlDateTo = TimeUtils.convertDateToSqlDate(dateTo);

        return super.list(true, null, null, null, entityFilter,
                "(? OR moduleId=?) AND (? OR dateFrom IS NULL OR dateFrom<=?) AND (? OR dateTo IS NULL OR ?<=dateTo) AND (? OR " + tableName + ".title LIKE ?)", tableName + ".id",
                null,
                new Object[]
        { moduleId < 0, moduleId, sqlDateTo == null, sqlDateTo, sqlDateFrom == null, sqlDateFrom, Utils.isBlankString(title), "%" + title + "%" });
    }

    @Override
    public List<ServiceSpec> list() throws BGException
    {
        // -1 and the nulls switch off the module, date and title filters, so specs of every module
        // are listed.
        return list(-1, null, null, null, null);
    }

    @Override
    protected ServiceSpec getFromRSImpl(ResultSet rs) throws SQLException, BGException
    {
        ServiceSpec result = new ServiceSpec();
        result.setId(rs.getInt("id"));
        result.setEntityId(rs.getInt("entityId"));
        result.setTitle(rs.getString("title"));
        result.setParentId(rs.getInt("parentId"));
        result.setModuleId(rs.getInt("moduleId"));
        result.setIdentifier(rs.getString("identifier"));
        // getDate returns java.sql.Date, a subclass of java.util.Date, and it is stored as is.
        result.setDateFrom(rs.getDate("dateFrom"));
        result.setDateTo(rs.getDate("dateTo"));
        result.setComment(rs.getString("comment"));
        result.setDescription(rs.getString("description"));
        return result;
    }

    @Override
    public ServiceSpec get(String title) throws BGException
    {
        // Lookup by title is not supported, and every call throws.
        throw new UnsupportedOperationException();
    }

    /**
     * Rejects a negative parent, a null children set and an empty one. All children are checked
     * before anything is written, so a rejected move changes no row.
     */
    public void move(int newParentId, Set<Integer> children) throws BGException
    {
        if (newParentId < 0 || children == null || children.size() == 0)
        {
            throw new BGIllegalArgumentException();
        }

        //проверка обнаружения
        List<ServiceSpec> list = list();
        for (Integer id : children)
        {
            // The subtree rooted at the child is built from the full list and searched for
            // newParentId. A hit means the new parent lies below the child, as when moving spec 2
            // under its grandchild 5, and that would make a cycle.
            ServiceSpec child = TreeUtils.tree(list, id);
            ServiceSpec parent = TreeUtils.find(child, newParentId);
            if (parent != null)
            {
                throw new BGMessageException("Невозможно переместить родительский объект в дочерний.");
            }
        }

        try
        {
            // The child ids are joined into the IN list, so one statement re-parents the whole
            // set.
            PreparedStatement ps = con.prepareStatement("UPDATE " + tableName + " SET parentId=? WHERE id IN (" + Utils.toString(children) + ")");
            ps.setInt(1, newParentId);
            ps.executeUpdate();
        }
        catch (SQLException e)
        {
            throw new BGException(e);
        }
    }
}
