/*
 * Stores subscriber address ranges with a period and a title in a table that has no resource id
 * column. updateImpl inserts or updates through one column list, and findFromDate finds a
 * subscriber's range that is still open at a date.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResourceSubscriptionReal;

public class IpResourceSubscriptionRealDao
        extends AbstractIdDao<IpResourceSubscriptionReal>
{
    public IpResourceSubscriptionRealDao(Connection con, int moduleId)
    {
        super(con, moduleId, "inv_ip_resource_subscription_real");
    }

    @Override
    protected IpResourceSubscriptionReal getFromRS(ResultSet rs)
            throws SQLException, BGException
    {
        return IpResourceSubscriptionReal.builder()
                .setId(rs.getInt("id"))
                .setAddressFrom(rs.getBytes("addressFrom"))
                .setAddressTo(rs.getBytes("addressTo"))
                .setDateFrom(TimeUtils.convertSqlDateToDate(rs.getDate("dateFrom")))
                .setDateTo(TimeUtils.convertSqlDateToDate(rs.getDate("dateTo")))
                .setSubscriberId(rs.getInt("subscriberId"))
                .setSubscriberTitle(rs.getString("subscriberTitle"))
                .build();
    }

    @Override
    protected void updateImpl(IpResourceSubscriptionReal ipResourceSubscriptionReal)
            throws BGException, SQLException
    {
        boolean insert = ipResourceSubscriptionReal.getId() <= 0;
        // The INSERT ... SET form lets both statements share one column list; an id of zero or
        // less selects the insert, which has no WHERE, so its six parameters line up.
        String query = (insert ? "INSERT INTO " : "UPDATE ") + tableName
                + " SET "
                + " addressFrom=?, addressTo=?, dateFrom=?, dateTo=?, subscriberId=?, subscriberTitle=?"
                + (insert ? "" : " WHERE id=?");
        try (
                final PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
        ){
            int paramIndex = 1;
            ps.setBytes(paramIndex++, ipResourceSubscriptionReal.getAddressFrom());
            ps.setBytes(paramIndex++, ipResourceSubscriptionReal.getAddressTo());
            ps.setDate(paramIndex++, TimeUtils.convertDateToSqlDate(ipResourceSubscriptionReal.getDateFrom()));
            ps.setDate(paramIndex++, TimeUtils.convertDateToSqlDate(ipResourceSubscriptionReal.getDateTo()));
            ps.setInt(paramIndex++, ipResourceSubscriptionReal.getSubscriberId());
            ps.setString(paramIndex++, ipResourceSubscriptionReal.getSubscriberTitle());
            if (!insert)
            {
                // Update only: the seventh parameter is the WHERE id.
                ps.setInt(paramIndex++, ipResourceSubscriptionReal.getId());
            }
            ps.executeUpdate();
            if (insert)
            {
                // After an insert the generated key is written back into the bean.
                ipResourceSubscriptionReal.setId(ServerUtils.lastInsertId(ps));
            }
        }
    }

    /**
     * Returns the subscriber's first row whose range overlaps addressFrom–addressTo and whose
     * dateTo is null or not before dateFrom; null when none. The row's own dateFrom is not
     * checked.
     */
    public IpResourceSubscriptionReal findFromDate(int subscriberId, byte[] addressFrom, byte[] addressTo, Date dateFrom)
            throws BGException
    {
        if(addressTo == null)
        {
            addressTo = addressFrom;
        }
        IpResourceSubscriptionReal result = null;
        try
        {
            StringBuilder sb = new StringBuilder(100);
            sb.append("SELECT * ")
                .append(" FROM " + tableName + " as subscription ")
                .append(" WHERE 1=1 AND (subscription.dateTo IS NULL OR subscription.dateTo>=?)");

            sb.append(" AND (subscription.addressFrom<=?) AND (subscription.addressTo>=?)");
            // The subscriber id is written into the SQL as an integer literal.
            sb.append(" AND subscription.subscriberId = " + subscriberId);

            PreparedStatement ps = con.prepareStatement(sb.toString());
            ps.setDate(1, TimeUtils.convertDateToSqlDate(dateFrom));
            // Crossed parameters give the overlap test: the stored addressFrom must not exceed the
            // requested addressTo, and the stored addressTo must not be below the requested
            // addressFrom.
            ps.setBytes(2, addressTo);
            ps.setBytes(3, addressFrom);

            ResultSet rs = ps.executeQuery();
            // Only the first row is read; there is no ORDER BY to choose among several matches.
            if (rs.next())
            {
                result = getFromRS(rs);
            }
            rs.close();
            ps.close();

            return result;
        }
        catch (final SQLException ex)
        {
            throw new BGException(ex);
        }
    }
}
