/*
 * Persists IP address ranges for a module. Each row holds a category, start and end addresses as
 * byte arrays, a prefix length, an optional validity period, network settings, config text and two
 * reserve flags packed into one byte. getIpResourceFromRS is the row mapper and also works with
 * prefixed column labels. updateImpl writes an insert or an update from one shared SET clause. The
 * list overloads filter by category, id, date and the dynamic column, and the date-range variants
 * differ in how a missing date is treated.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResource;

/**
 * Управление ресурсом IP.
 */
public class IpResourceDao extends AbstractIdDao<IpResource> {

    /**
     * The module id becomes part of the table name, e.g. 4 gives inv_ip_resource_4, and 0 goes to
     * the parent.
     */
    public IpResourceDao(Connection con, int moduleId) {
        super(con, 0, "inv_ip_resource_" + moduleId);
    }

    @Override
    protected IpResource getFromRS(ResultSet rs) throws SQLException, BGException {
        return getIpResourceFromRS("", rs);
    }

    /**
     * prefix is put in front of every column label, so a query that aliases its columns can reuse
     * this mapper.
     */
    public IpResource getIpResourceFromRS(String prefix, ResultSet rs) throws SQLException, BGException {
        // Bit 0 of flags is reserveStart and bit 1 is reserveEnd, so a stored 3 sets both flags
        // and a stored 2 sets only reserveEnd.
        byte flags = rs.getByte(prefix + "flags");
        return IpResource.builder()
            .setId(rs.getInt(prefix + "id"))
            .setCategoryId(rs.getInt(prefix + "categoryId"))
            .setAddressFrom(rs.getBytes(prefix + "addressFrom"))
            .setAddressTo(rs.getBytes(prefix + "addressTo"))
            .setPrefixLength(rs.getShort(prefix + "prefixLength"))
            .setDateFrom(rs.getDate(prefix + "dateFrom"))
            .setDateTo(rs.getDate(prefix + "dateTo"))
            .setSubnetMask(rs.getString(prefix + "subnetMask"))
            .setRouter(rs.getString(prefix + "router"))
            .setDns(rs.getString(prefix + "dns"))
            .setReserveStart((flags & 0b00000001) > 0)
            .setReserveEnd((flags & 0b00000010) > 0)
            .setConfig(rs.getString(prefix + "config"))
            .setComment(rs.getString(prefix + "comment"))
            .build();
    }

    @Override
    protected void updateImpl(IpResource ipResource) throws BGException, SQLException {
        boolean update = ipResource.getId() > 0;
        // Both statements use the same SET list, which relies on the INSERT ... SET form. dynamic
        // is always written as 0, and the WHERE clause with the id placeholder is added only for
        // updates.
        String queryUpdate = (update ? "UPDATE " : "INSERT INTO ") + tableName
                + " SET categoryId=?, addressFrom=?, addressTo=?, dateFrom=?, dateTo=?, router=?,"
                + " subnetMask=?, dns=?, config=?, comment=?, dynamic=0, prefixLength=?, flags=?"
                + (update ? " WHERE id=?" : "");

        try (PreparedStatement ps = con.prepareStatement(queryUpdate, Statement.RETURN_GENERATED_KEYS)) {
            // Packs the flags in the layout the reader decodes: reserveStart gives 1, reserveEnd
            // adds 2, and both together give 3.
            byte flags = 0;
            flags |= ipResource.isReserveStart() ? 0b00000001 : 0;
            flags |= ipResource.isReserveEnd() ? 0b00000010 : 0;
            // The running index fills placeholders in the exact order of the SET list, so a new
            // column needs its setter at the matching position. The id lands in slot 13 only for
            // updates.
            int index = 1;
            ps.setInt(index++, ipResource.getCategoryId());
            ps.setBlob(index++, new ByteArrayInputStream(ipResource.getAddressFrom()));
            ps.setBlob(index++, new ByteArrayInputStream(ipResource.getAddressTo()));
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(ipResource.getDateFrom()));
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(ipResource.getDateTo()));
            ps.setString(index++, Utils.maskNull(ipResource.getRouter()));
            ps.setString(index++, Utils.maskNull(ipResource.getSubnetMask()));
            ps.setString(index++, Utils.maskNull(ipResource.getDns()));
            ps.setString(index++, Utils.maskNull(ipResource.getConfig()));
            // The comment is passed as it is, unlike router, subnet mask, dns and config, which go
            // through Utils.maskNull.
            ps.setString(index++, ipResource.getComment());
            ps.setShort(index++, ipResource.getPrefixLength());
            ps.setByte(index++, flags);
            if (update) {
                ps.setInt(index++, ipResource.getId());
            }
            ps.executeUpdate();
            // The generated key is read back only for inserts, which gives the bean its new id.
            if (!update) {
                ipResource.setId(ServerUtils.lastInsertId(ps));
            }
        }
    }

    /**
     * Each optional filter is ANDed onto 1=1, and a null or empty id collection adds nothing. The
     * ids are written into the SQL text, so the placeholders stay fixed: 1 and 2 are the dates and
     * 3 is dynamic when it is given.
     */
    public List<IpResource> list(
        Collection<Integer> categoryIds, Collection<Integer> resourceIds, Date dateFrom, Date dateTo, Boolean dynamic)
    throws BGException {
        List<IpResource> result = new ArrayList<>();
        StringBuilder sb = new StringBuilder(50).append("1=1");
        if (categoryIds != null && categoryIds.size() > 0) {
            sb.append(" AND categoryId IN (").append(Utils.toString(categoryIds)).append(")");
        }
        if (resourceIds != null && resourceIds.size() > 0) {
            sb.append(" AND id IN (").append(Utils.toString(resourceIds)).append(")");
        }
        // A row matches when its start is absent or not after dateFrom and its end is absent or
        // not before dateTo. The row must therefore cover the whole requested span, e.g. a row
        // valid on days 1–31 matches a request for days 5–10.
        sb.append(" AND (dateFrom IS NULL OR dateFrom<=?) AND (dateTo IS NULL OR dateTo>=?) ");
        String query = " SELECT * FROM " + tableName + " WHERE " + sb.toString();
        // The dynamic condition is added only for a non-null value, so passing null ignores that
        // column.
        if (dynamic != null) {
            query += " AND dynamic = ?";
        }
        query += " ORDER BY id";

        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setDate(1, TimeUtils.convertDateToSqlDate(dateFrom));
            ps.setDate(2, TimeUtils.convertDateToSqlDate(dateTo));
            if (dynamic != null) {
                ps.setBoolean(3, dynamic);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(getFromRS(rs));
                }
            }
        } catch (SQLException e) {
            throw new BGException(e);
        }
        return result;
    }

    /**
     * categoryIds must not be null, since its size is read directly, and an empty set keeps every
     * category. Each date is paired with a boolean placeholder that is true when that date is
     * null, which switches that bound off. No ORDER BY is added.
     */
    public List<IpResource> list(Set<Integer> categoryIds, Date dateFrom, Date dateTo) throws BGException {
        List<IpResource> result = new ArrayList<>();
        try {
            StringBuilder sb = new StringBuilder(100);
            sb.append(" SELECT * FROM " + tableName);
            sb.append(" WHERE 1 =1 ");
            if (categoryIds.size() > 0) {
                sb.append("AND categoryId IN (" + Utils.toString(categoryIds) + ")");
            }
            // Example: when dateFrom is null, placeholder 1 is true and the first group matches
            // every row, while dateTo still limits the second group.
            sb.append(" AND (dateFrom IS NULL OR ? OR dateFrom<=?) AND (dateTo IS NULL OR ? OR dateTo>=?)");

            java.sql.Date dateFromSql = TimeUtils.convertDateToSqlDate(dateFrom);
            java.sql.Date dateToSql = TimeUtils.convertDateToSqlDate(dateTo);

            PreparedStatement ps = con.prepareStatement(sb.toString());
            ps.setBoolean(1, dateFromSql == null);
            ps.setDate(2, dateFromSql);
            ps.setBoolean(3, dateToSql == null);
            ps.setDate(4, dateToSql);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                result.add(getFromRS(rs));
            }
            ps.close();
        } catch (SQLException e) {
            throw new BGException(e);
        }
        return result;
    }

    public List<IpResource> list(int categoryId, Date dateFrom, Date dateTo) throws BGException {
        List<IpResource> result = new ArrayList<>();
        try {
            java.sql.Date dateFromSql = TimeUtils.convertDateToSqlDate(dateFrom);
            java.sql.Date dateToSql = TimeUtils.convertDateToSqlDate(dateTo);
            String query = "SELECT * FROM " + tableName + " WHERE 1=1 ";
            query += "AND (dateFrom IS NULL OR ? OR dateFrom<=?) AND (dateTo IS NULL OR ? OR dateTo>=?)";
            // A categoryId of zero or below lists every category. Only a positive one adds
            // placeholder 5, after the four date slots.
            if (categoryId > 0) query += " AND categoryId=?";
            query += " ORDER BY id";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setBoolean(1, dateFromSql == null);
            ps.setDate(2, dateFromSql);
            ps.setBoolean(3, dateToSql == null);
            ps.setDate(4, dateToSql);
            if (categoryId > 0) ps.setInt(5, categoryId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(getFromRS(rs));
                }
            }
            ps.close();
        } catch (SQLException e) {
            throw new BGException(e);
        }
        return result;
    }

    /**
     * Filters by one category, ordered by id, with no date limits.
     */
    public List<IpResource> list(int categoryId) throws BGException {
        return list("categoryId=?", "id", categoryId);
    }

    public List<IpResource> list() throws BGException {
        return list("", "id");
    }
}
