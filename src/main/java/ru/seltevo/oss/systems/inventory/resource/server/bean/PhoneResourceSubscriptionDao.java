/*
 * Records which single phone numbers from a phone range are assigned to which subscriber, and over
 * which period, in inv_phone_resource_subscription. getFromRS and updateImpl map rows to and from
 * PhoneResourceSubscription. updateImpl inserts when the id is zero or below and reads the
 * generated id back, or else updates by id. The query methods share one filter that selects
 * subscriptions overlapping a requested span, and return either a bare set of numbers or full
 * rows, plain or paged. deleteBySubscriberId removes every row of a subscriber and returns the
 * inherited delete result.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.oss.systems.inventory.resource.common.bean.PhoneResourceSubscription;

public class PhoneResourceSubscriptionDao
extends AbstractDao<PhoneResourceSubscription>
{
    public PhoneResourceSubscriptionDao(Connection con, int moduleId) {
        super(con, moduleId, "inv_phone_resource_subscription");
    }

    @Override
    protected PhoneResourceSubscription getFromRS(ResultSet rs) throws SQLException, BGException {
        final PhoneResourceSubscription result = new PhoneResourceSubscription();
        result.setId( rs.getInt( "id" ) );
        result.setPhoneResourseId(rs.getInt("phoneResId"));
        result.setPhone(rs.getLong("phone"));
        result.setDateFrom(rs.getDate("dateFrom"));
        result.setDateTo(rs.getDate("dateTo"));
        result.setSubscriberId(rs.getInt("subscriberId"));
        result.setSubscriberTitle(rs.getString("subscriberTitle"));
        return result;
    }

    @Override
    protected void updateImpl(PhoneResourceSubscription b) throws BGException, SQLException {
        final PreparedStatement ps;
        if( b.getId() <= 0 ) {
            ps = con.prepareStatement( "INSERT INTO " + tableName + " (phoneResId, phone, dateFrom, dateTo,  subscriberId, subscriberTitle) VALUES (?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS );
        }
        else {
            // The id is bound at the seventh placeholder, after the six shared column values, so
            // insert and update use the same indices 1 to 6.
            ps = con.prepareStatement( "UPDATE " + tableName + " SET phoneResId=?, phone=?, dateFrom=?, dateTo=?,  subscriberId=?, subscriberTitle=? WHERE id=?" );
            ps.setInt( 7, b.getId() );
        }
        ps.setLong(1, b.getPhoneResourseId());
        ps.setLong(2, b.getPhone());
        ps.setDate(3, TimeUtils.convertDateToSqlDate(b.getDateFrom()));
        ps.setDate(4, TimeUtils.convertDateToSqlDate(b.getDateTo()));
        ps.setInt(5, b.getSubscriberId());
        ps.setString(6, b.getSubscriberTitle());

        ps.executeUpdate();

        if( b.getId() <= 0 ) {
            b.setId( ServerUtils.lastInsertId( ps ) );
        }

        ps.close();
    }

    /**
     * Collects the numbers taken in the range during any part of the requested span. A row is kept
     * when it starts no later than dateTo and ends no earlier than dateFrom. A NULL on either the
     * row side or the requested side leaves that side open. For example, a subscription ending the
     * day before dateFrom is excluded, and one ending on dateFrom is included.
     */
    public Set<Long> subscribedPnones(int phoneResourceId, Date dateFrom, Date dateTo)
            throws BGException
    {
        try {
            // A set is returned, so a number held by several overlapping rows appears once. The
            // 128 is only the initial capacity.
            Set<Long> result = new HashSet<Long>(128);
            final PreparedStatement ps = con.prepareStatement(
                "SELECT phone FROM " + tableName
                + " WHERE phoneResId=? AND (dateFrom IS NULL OR ? IS NULL OR dateFrom<=?) AND (dateTo IS NULL OR ? IS NULL OR dateTo>=?)");
            int idx=1;
            ps.setInt(idx++, phoneResourceId);
            // Each requested date is bound twice because it appears in both the IS NULL test and
            // the comparison. dateTo comes first because it is compared with the row's dateFrom.
            ps.setDate(idx++, TimeUtils.convertDateToSqlDate(dateTo));
            ps.setDate(idx++, TimeUtils.convertDateToSqlDate(dateTo));
            ps.setDate(idx++, TimeUtils.convertDateToSqlDate(dateFrom));
            ps.setDate(idx++, TimeUtils.convertDateToSqlDate(dateFrom));
            final ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                result.add(rs.getLong(1));
            }
            rs.close();
            ps.close();
            return result;
        } catch (SQLException ex) {
            // SQL errors reach the caller wrapped in BGException.
            throw new BGException(ex);
        }
    }

    public List<PhoneResourceSubscription> list(int phoneResourceId, Date dateFrom, Date dateTo, long phone)
            throws BGException
    {
        // Uses the same overlap filter narrowed to one number, to find which subscriptions hold
        // that number during the span.
        return list("phoneResId=? AND (dateFrom IS NULL OR ? IS NULL OR dateFrom<=?) AND (dateTo IS NULL OR ? IS NULL OR dateTo>=?) AND phone = ? ", "id",
                new Object[]{phoneResourceId, dateTo, dateTo, dateFrom, dateFrom, phone});
    }

    public List<PhoneResourceSubscription> list(int phoneResourceId, Date dateFrom, Date dateTo)
            throws BGException
    {
        return list("phoneResId=? AND (dateFrom IS NULL OR ? IS NULL OR dateFrom<=?) AND (dateTo IS NULL OR ? IS NULL OR dateTo>=?)", "id",
                new Object[]{phoneResourceId, dateTo, dateTo, dateFrom, dateFrom});
    }

    public Result<PhoneResourceSubscription> list(int phoneResourceId, Date dateFrom, Date dateTo, Page page)
            throws BGException
    {
        // Paged variant ordered by phone rather than by id. The Page is passed through to the
        // inherited paged list.
        return list(page, "phoneResId=? AND (dateFrom IS NULL OR ? IS NULL OR dateFrom<=?) AND (dateTo IS NULL OR ? IS NULL OR dateTo>=?)", "phone",
            new Object[]{phoneResourceId, dateTo, dateTo, dateFrom, dateFrom});
    }

    public int deleteBySubscriberId( int subscriberId )
            throws BGException
    {
        // Deletes every subscription of the subscriber across all ranges and periods.
        return delete("subscriberId=?", new Object[]{subscriberId});
    }
}
