/*
 * Stores subscription modes in table inv_subscription_mode and serves them as a directory. Each
 * mode belongs to a type and has an optional date window, period settings and an unsubscribe mode.
 * Lookup by title is not supported. The typed list returns the modes of one type that are valid on
 * a date, or all modes of that type when no date is given.
 */
package ru.seltevo.oss.systems.inventory.subscription.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.oss.systems.inventory.subscription.common.bean.SubscriptionMode;

public class SubscriptionModeDao extends AbstractIdDao<SubscriptionMode> implements Directory<SubscriptionMode> {

    public SubscriptionModeDao(Connection con, int moduleId) {
        super(con, moduleId, "inv_subscription_mode");
    }

    /**
     * dateFrom and dateTo are DATE columns read as java.util.Date, so they carry no time of day.
     */
    @Override
    protected SubscriptionMode getFromRS(ResultSet rs) throws SQLException, BGException {
        SubscriptionMode result = new SubscriptionMode();
        result.setId(rs.getInt("id"));
        result.setTitle(rs.getString("title"));
        result.setTypeId(rs.getInt("typeId"));
        result.setDateFrom(TimeUtils.convertSqlDateToDate(rs.getDate("dateFrom")));
        result.setDateTo(TimeUtils.convertSqlDateToDate(rs.getDate("dateTo")));
        result.setPeriodMode(rs.getInt("periodMode"));
        result.setPeriodValue(rs.getInt("periodValue"));
        result.setUnsubscribeMode(rs.getInt("unsubscribeMode"));
        return result;
    }

    @Override
    protected void updateImpl(SubscriptionMode subscriptionMode) throws BGException, SQLException {
        // Insert and update share parameters 1 to 7 in the same order. Only the update adds the id
        // as parameter 8.
        PreparedStatement ps;
        if (subscriptionMode.getId() <= 0) {
            ps = con.prepareStatement("INSERT INTO " + tableName + " (title, typeId, dateFrom, dateTo, periodMode, periodValue, unsubscribeMode)" +
                " VALUES (?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
        } else {
            ps = con.prepareStatement("UPDATE " + tableName + " SET title=?, typeId=?, dateFrom=?, dateTo=?, periodMode=?, periodValue=?, unsubscribeMode=? WHERE id=?");
            ps.setInt(8, subscriptionMode.getId());
        }
        ps.setString(1, subscriptionMode.getTitle());
        ps.setInt(2, subscriptionMode.getTypeId());
        ps.setDate(3, TimeUtils.convertDateToSqlDate(subscriptionMode.getDateFrom()));
        ps.setDate(4, TimeUtils.convertDateToSqlDate(subscriptionMode.getDateTo()));
        ps.setInt(5, subscriptionMode.getPeriodMode());
        ps.setInt(6, subscriptionMode.getPeriodValue());
        ps.setInt(7, subscriptionMode.getUnsubscribeMode());
        ps.executeUpdate();
        // The id is read again here. It is still non-positive only on the insert path, so only new
        // rows take the generated key.
        if (subscriptionMode.getId() <= 0) {
            subscriptionMode.setId(ServerUtils.lastInsertId(ps));
        }
        ps.close();
    }

    @Override
    public SubscriptionMode get(String title) throws BGException
    {
        // Lookup by title always throws UnsupportedOperationException, so callers must use get by
        // id or the list methods.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SubscriptionMode> list() throws BGException
    {
        // Passes a null condition and "id" to the inherited list, which returns every mode
        // regardless of type.
        return list(null, "id");
    }

    public List<SubscriptionMode> list(int subscriptionTypeId, Date date) throws BGException
    {
        java.sql.Date sqlDate = TimeUtils.convertDateToSqlDate(date);
        // The boolean parameter short-circuits the date test. With a null date, sqlDate == null is
        // true and every mode of the type matches. With a date, both bounds are inclusive and a
        // null bound is open. For example, a date equal to dateTo still matches.
        return list("typeId=? AND (? OR ((dateFrom IS NULL OR dateFrom<=?) AND (dateTo IS NULL OR ?<=dateTo)))", "id",
            subscriptionTypeId, sqlDate == null, sqlDate, sqlDate);
    }
}
