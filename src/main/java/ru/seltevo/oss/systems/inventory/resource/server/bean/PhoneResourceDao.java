/*
 * Stores and queries phone number ranges in inv_phone_resource, each row holding a from/to number
 * pair, an optional validity period, a comment and a category. getFromRS maps a row into a
 * PhoneResource. updateImpl rejects negative or reversed ranges, then inserts when the id is zero
 * or below and reads the generated id back, or else updates by id. The list overloads only build a
 * WHERE fragment, an order column and parameters for the inherited list. importData turns
 * tab-separated text into new ranges of one category and saves each one through update.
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
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.oss.systems.inventory.resource.common.bean.PhoneResource;

public class PhoneResourceDao
extends AbstractIdDao<PhoneResource>
{

    public PhoneResourceDao(Connection con, int mid) {
        super(con, mid, "inv_phone_resource");
    }

    @Override
    protected PhoneResource getFromRS(ResultSet rs) throws SQLException, BGException {
        PhoneResource result = new PhoneResource();
        result.setId(rs.getInt("id"));
        result.setPhoneFrom(rs.getLong("phoneFrom"));
        result.setPhoneTo(rs.getLong("phoneTo"));
        result.setDateFrom(rs.getDate("dateFrom"));
        result.setDateTo(rs.getDate("dateTo"));
        result.setComment(rs.getString("comment"));
        result.setCategoryId(rs.getInt("categoryId"));
        return result;
    }

    @Override
    protected void updateImpl(PhoneResource b) throws BGException, SQLException {
        // A single-number range with from equal to to passes, so 500..500 is accepted. 500..499,
        // or any negative end, throws before any statement is prepared.
        if (b.getPhoneTo() < 0 || b.getPhoneFrom() < 0 || b.getPhoneTo() < b.getPhoneFrom())
            throw new BGIllegalArgumentException();

        final PreparedStatement ps;
        // An id of zero or below marks a new row. The insert asks for generated keys so that the
        // new id can be read back after execution.
        if (b.getId() <= 0) {
            ps = con.prepareStatement(
                    "INSERT INTO " + tableName
                    + " ( phoneFrom, phoneTo, dateFrom, dateTo, comment, categoryId ) VALUES (?,?,?,?,?,?)",
                    Statement.RETURN_GENERATED_KEYS);
        } else {
            ps = con.prepareStatement(
                    "UPDATE " + tableName
                    + " SET phoneFrom=?, phoneTo=?, dateFrom=?, dateTo=?, comment=?, categoryId = ? WHERE id=?");
            // The id goes to the seventh placeholder, after the six column values bound below, so
            // both statements share indices 1 to 6.
            ps.setInt(7, b.getId());
        }
        ps.setLong(1, b.getPhoneFrom());
        ps.setLong(2, b.getPhoneTo());
        ps.setDate(3, TimeUtils.convertDateToSqlDate(b.getDateFrom()));
        ps.setDate(4, TimeUtils.convertDateToSqlDate(b.getDateTo()));
        ps.setString(5, b.getComment());
        ps.setInt(6, b.getCategoryId());

        ps.executeUpdate();
        if (b.getId() <= 0) {
            // The generated key is written back into the passed bean, so the caller sees the new
            // id after the call.
            b.setId(ServerUtils.lastInsertId(ps));
        }
        ps.close();
    }

    public List<PhoneResource> list() throws BGException {
        return list(null, "id");
    }

    public List<PhoneResource> list(int categoryId) throws BGException {
        // Ordered by phoneFrom, so the ranges of one category come back in ascending number order.
        return list("categoryId=?", "phoneFrom", new Object[] {categoryId});
    }

    public List<PhoneResource> list(int categoryId, Date date) throws BGException {
        // Keeps resources whose period contains the given day. A NULL dateFrom or dateTo in the
        // row counts as open on that side, and the date is bound twice, once for each bound.
        return list("categoryId=? and (dateFrom IS NULL OR dateFrom <= ?) and ( dateTo IS NULL OR dateTo >= ? ) "
                , "id", new Object[] {categoryId, date, date});
    }

    public List<PhoneResource> list(Date dateFrom, Date dateTo) throws BGException {
        // Keeps only rows whose period covers the whole requested span: the row must start on or
        // before dateFrom and end on or after dateTo. NULL row dates count as unbounded.
        return list("(dateFrom IS NULL OR dateFrom <= ?) and ( dateTo IS NULL OR dateTo >= ? ) "
                , "id", new Object[] {dateFrom, dateTo});
    }

    public List<PhoneResource> list(Set<Integer> categoryIds) throws BGException {
        // A null or empty set returns a new empty list without a query, because IN () would not
        // form a valid condition.
        if (categoryIds == null || categoryIds.size() == 0) {
            return new ArrayList<>();
        }
        return list("categoryId IN (" + Utils.toString(categoryIds) + ")" , "id");
    }

    public void importData(int categoryId, String importData) throws BGException {

        if (importData == null) {            
            throw new BGMessageException( "importData is null!!!");
        }

        if (categoryId < 1) {
            throw new BGMessageException( "categoryId not set!!!");
        }

        // Each line becomes a separate new range of the given category. Fields are tab-separated
        // in the order from, to, dateFrom, dateTo, comment.
        for (String line : importData.split("\n")) {
            String[] resourceData = line.split("\t");
            PhoneResource phoneResource = new PhoneResource();
            phoneResource.setCategoryId(categoryId);
            phoneResource.setComment("");
            
            // Fields are read in groups: the numbers need at least two fields and the dates need
            // at least four. A three-field line therefore drops its third field.
            if (resourceData.length > 1) {
                phoneResource.setPhoneFrom(Utils.parseLong(resourceData[0]));
                phoneResource.setPhoneTo(Utils.parseLong(resourceData[1]));                
            }
            if (resourceData.length > 3) {                
                // Both dates are parsed as day.month.year.
                phoneResource.setDateFrom(TimeUtils.parseDate(resourceData[2], "dd.MM.yyyy"));                
                phoneResource.setDateTo(TimeUtils.parseDate(resourceData[3], "dd.MM.yyyy"));
            }
            if (resourceData.length > 4) {                
                phoneResource.setComment(resourceData[4]);
            } 
            // Lines are saved one at a time. An exception on a later line leaves the earlier lines
            // already passed to update.
            update(phoneResource);
        }
    }
}
