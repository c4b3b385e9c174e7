/*
 * Stores VLAN number ranges in inv_vlan_resource, each with a title, from/to VLAN numbers, an
 * optional validity period, a comment and a category. updateImpl validates the range and the
 * title. It then inserts when the id is zero or below and reads the generated id back, or else
 * updates by id. getFromRS maps rows back into VlanResource. The list overloads build WHERE
 * fragments for the inherited list, and the last one adds a date condition only for each date that
 * is given.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.oss.systems.inventory.resource.common.bean.VlanResource;

public class VlanResourceDao
extends AbstractIdDao<VlanResource>
{

    public VlanResourceDao(Connection con, int mid) {
        super(con, mid, "inv_vlan_resource");
    }

    @Override
    protected VlanResource getFromRS(ResultSet rs) throws SQLException, BGException {
        VlanResource result = new VlanResource();
        result.setId(rs.getInt("id"));
        result.setTitle(rs.getString("title"));
        result.setVlanFrom(rs.getInt("vlanFrom"));
        result.setVlanTo(rs.getInt("vlanTo"));
        result.setDateFrom(rs.getDate("dateFrom"));
        result.setDateTo(rs.getDate("dateTo"));
        result.setComment(rs.getString("comment"));
        result.setCategoryId(rs.getInt("categoryId"));
        return result;
    }

    @Override
    protected void updateImpl(VlanResource b) throws BGException, SQLException {
        // Rejects negative ends, a reversed range such as 200..100, and a blank title. A
        // single-VLAN range such as 100..100 passes.
        if (b.getVlanTo() < 0 || b.getVlanFrom() < 0 || b.getVlanTo() < b.getVlanFrom()
                || Utils.isBlankString(b.getTitle()))
        {
            throw new BGIllegalArgumentException();
        }
        final PreparedStatement ps;
        if (b.getId() <= 0) {
            ps = con.prepareStatement(
                    "INSERT INTO " + tableName
                    + " (title, vlanFrom, vlanTo, dateFrom, dateTo, comment, categoryId ) VALUES (?,?,?,?,?,?,?)",
                    Statement.RETURN_GENERATED_KEYS);
        } else {
            ps = con.prepareStatement(
                    "UPDATE " + tableName
                    + " SET title=?, vlanFrom=?, vlanTo=?, dateFrom=?, dateTo=?, comment=?, categoryId = ? WHERE id=?");
            // The id takes the eighth placeholder, after the seven column values bound below.
            ps.setInt(8, b.getId());
        }
        ps.setString(1, b.getTitle());
        ps.setInt(2, b.getVlanFrom());
        ps.setInt(3, b.getVlanTo());
        ps.setDate(4, TimeUtils.convertDateToSqlDate(b.getDateFrom()));
        ps.setDate(5, TimeUtils.convertDateToSqlDate(b.getDateTo()));
        ps.setString(6, b.getComment());
        ps.setInt(7, b.getCategoryId());

        ps.executeUpdate();
        if (b.getId() <= 0) {
            b.setId(ServerUtils.lastInsertId(ps));
        }
        ps.close();
    }

    public List<VlanResource> list() throws BGException {
        return list(null, "id");
    }

    public List<VlanResource> list(int vlanCategoryId) throws BGException {
        return list("categoryId=?", "id", new Object[] {vlanCategoryId});
    }

    public List<VlanResource> list(Set<Integer> vlanCategoryIds) throws BGException {
        // An empty set returns an empty list without a query. The set must not be null, because
        // size() is called on it.
        if (vlanCategoryIds.size() == 0) {
            return new ArrayList<>();
        }
        return list("categoryId IN (" + Utils.toString(vlanCategoryIds) + ")", "id");
    }

    public List<VlanResource> list(Set<Integer> vlanCategoryIds, Date dateFrom, Date dateTo)
            throws BGException
    {
        if (vlanCategoryIds.size() == 0) {
            return new ArrayList<>();
        }
        String filter = "categoryId IN (" + Utils.toString(vlanCategoryIds) + ") ";
        // Each given date adds one placeholder. The branches below pass exactly the matching
        // values in the same order, dateFrom first and then dateTo.
        if (dateFrom != null) {
            // A resource qualifies when it starts on or before dateFrom and ends on or after
            // dateTo, so its period must cover the whole requested span. NULL row dates count as
            // open.
            filter += " AND (dateFrom is NULL or dateFrom <= ?)";
        }
        if (dateTo != null) {
            filter += " AND (dateTo is NULL or dateTo >= ?)";
        }
        // Example: with only dateTo set, the filter has one placeholder, and the third branch
        // binds dateTo alone.
        if (dateFrom == null && dateTo == null) {
            return list(filter, "id");
        } else if (dateFrom != null && dateTo == null) {
            return list(filter, "id", dateFrom);
        } else if (dateFrom == null && dateTo != null) {
            return list(filter, "id", dateTo);
        } else {
            return list(filter, "id", dateFrom, dateTo);
        }
    }
}
