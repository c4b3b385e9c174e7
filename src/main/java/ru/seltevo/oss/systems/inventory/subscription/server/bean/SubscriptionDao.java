/*
 * Persists contract subscriptions in table inv_subscription. One updateImpl serves creation,
 * cancellation and restoration, and the case is chosen by the bean's id and timeTo. Cancellation
 * and restoration only touch rows in the matching state and otherwise raise a user-facing message.
 * The list queries join the subscription type to fill in its title. They can filter on an instant,
 * either active at that instant or already ended before it, and can drop rows whose period is
 * empty.
 */
package ru.seltevo.oss.systems.inventory.subscription.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.oss.systems.inventory.subscription.common.bean.Subscription;

public class SubscriptionDao extends AbstractIdDao<Subscription> {

    /**
     * The table name is fixed. Only con and mid reach the base DAO.
     */
    public SubscriptionDao(Connection con, int mid, int userId) {
        super(con, mid, "inv_subscription");
    }

    /**
     * titleLoad must be true only for queries that joined subscription_type, because otherwise the
     * column subscription_type.title is missing from the result set.
     */
    private Subscription getFromRS(ResultSet rs, boolean titleLoad) throws SQLException {
        Subscription result = new Subscription();
        result.setId(rs.getInt("id"));
        result.setContractId(rs.getInt("contractId"));
        result.setServId(rs.getInt("servId"));
        result.setTypeId(rs.getInt("typeId"));
        result.setTimeFrom(TimeUtils.convertTimestampToDate(rs.getTimestamp("timeFrom")));
        result.setTimeTo(TimeUtils.convertTimestampToDate(rs.getTimestamp("timeTo")));
        result.setSubscribeMode(rs.getInt("subscribeMode"));
        result.setSubscribeTime(TimeUtils.convertTimestampToDate(rs.getTimestamp("subscriptionTime")));
        result.setUnsubscribeTime(TimeUtils.convertTimestampToDate(rs.getTimestamp("unsubscriptionTime")));
        result.setUserId(rs.getInt("userId"));

        if(titleLoad) {
            result.setTypeTitle(rs.getString("subscription_type.title"));
        }
        return result;
    }

    /**
     * The base class's own reads do not join the type table, so the title is not read there.
     */
    @Override
    protected Subscription getFromRS(ResultSet rs) throws SQLException {
        return getFromRS(rs, false);
    }

    /**
     * Wraps SQLException in BGException, so callers can pick the checkDeactivated mode without
     * handling JDBC errors.
     */
    public void update(Subscription subscription, boolean checkDeactivated) throws BGException {
        try {
            updateImpl(subscription, checkDeactivated);
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    @Override
    protected void updateImpl(Subscription subscription) throws BGException, SQLException {
        // The inherited update path always uses the strict cancellation check.
        updateImpl(subscription, true);
    }

    /**
     * Добавление подписки, её отмена или восстановление
     */
    protected void updateImpl(Subscription subscription, boolean checkDeactivated) throws BGException, SQLException {
        // A non-positive id means a new row. Its generated key is copied back into the bean so
        // callers see the assigned id.
        if (subscription.getId() <= 0) {
            String query = "INSERT INTO " + tableName + " (contractId, servId, typeId, subscribeMode, timeFrom, timeTo, subscriptionTime, unsubscriptionTime, userId) VALUES (?,?,?,?,?,?,?,?,?)";
            PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
            ps.setInt(1, subscription.getContractId());
            ps.setInt(2, subscription.getServId());
            ps.setInt(3, subscription.getTypeId());
            ps.setInt(4, subscription.getSubscribeMode());
            ps.setTimestamp(5, TimeUtils.convertDateToTimestamp(subscription.getTimeFrom()));
            ps.setTimestamp(6, TimeUtils.convertDateToTimestamp(subscription.getTimeTo()));
            ps.setTimestamp(7, TimeUtils.convertDateToTimestamp(subscription.getSubscribeTime()));
            ps.setTimestamp(8, TimeUtils.convertDateToTimestamp(subscription.getUnsubscribeTime()));
            ps.setInt(9, subscription.getUserId());
            ps.executeUpdate();
            subscription.setId(ServerUtils.lastInsertId(ps));
            ps.close();
        } else if (subscription.getTimeTo() != null)
        {
            String query;
            // In strict mode only a row that is still open (timeTo IS NULL) matches, so cancelling
            // twice updates zero rows and raises the message below. Without the check, an already
            // cancelled row gets its end time overwritten.
            if (checkDeactivated) {
                query = "UPDATE " + tableName + " SET timeTo=?, unsubscriptionTime=? WHERE id=? AND timeTo IS NULL";
            } else {
                query = "UPDATE " + tableName + " SET timeTo=?, unsubscriptionTime=? WHERE id=?";
            }
            PreparedStatement ps = con.prepareStatement(query);
            ps.setTimestamp(1, TimeUtils.convertDateToTimestamp(subscription.getTimeTo()));
            ps.setTimestamp(2, TimeUtils.convertDateToTimestamp(subscription.getTimeTo()));
            ps.setInt(3, subscription.getId());
            try {
                if (ps.executeUpdate() == 0)
                    throw new BGMessageException("Подписка уже отменена.");
            } finally {
                ps.close();
            }
        } else
        {
            // A null timeTo means restoration. It matches only a row where both timeTo and
            // unsubscriptionTime are set, clears timeTo and stores the bean's unsubscribeTime. A
            // row that was never cancelled updates zero rows and fails.
            String query = "UPDATE " + tableName + " SET timeTo=?, unsubscriptionTime=? WHERE id=? AND (timeTo IS NOT NULL AND unsubscriptionTime IS NOT NULL)";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setTimestamp(1, TimeUtils.convertDateToTimestamp(subscription.getTimeTo()));
            ps.setTimestamp(2, TimeUtils.convertDateToTimestamp(subscription.getUnsubscribeTime()));
            ps.setInt(3, subscription.getId());
            try {
                if (ps.executeUpdate() == 0)
                    throw new BGMessageException("Эту подписку нельзя восстановить!");
            } finally {
                ps.close();
            }
        }
    }

    /**
     * Возвращает список всех подписок договора.
     */
    public List<Subscription> list(int contractId, Date time) throws BGException
    {
        // Returns current subscriptions at that time and includes empty-period rows.
        return list(contractId, time,false, true);
    }

    /**
     * Возвращает список всех подписок договора. Действующих или отмененных.
     * @param history если false - возвращаются только действующие подписки, в противном случае, только отмененные на указанное время
     * @param needNonActive нужно ли возвращать отключенные или еще не подключенные услуги
     */
    public List<Subscription> list(int contractId, Date date, boolean history, boolean needNonActive) throws BGException {
        try {
            List<Subscription> result = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT subscription.*, subscription_type.title FROM ").append(tableName).append(" AS subscription");
            sb.append(" LEFT JOIN inv_subscription_type as subscription_type ON subscription.typeId=subscription_type.id ");
            sb.append(" WHERE subscription.contractId=?");
            if (date != null) {
                if (history) {
                    // History uses a strict comparison. A row whose timeTo equals the requested
                    // time still counts as active in the other branch, because that branch tests
                    // ?<=timeTo, and is excluded here.
                    sb.append("\n AND (subscription.timeTo IS NOT NULL AND ?>subscription.timeTo)");
                } else {
                    sb.append("\n AND (subscription.timeTo IS NULL OR ?<=subscription.timeTo)");
                }
            }
            // This drops rows with timeFrom at or after timeTo, meaning periods of zero or
            // negative length. Open-ended rows stay.
            if (!needNonActive) {
                sb.append("\n AND (subscription.timeTo IS NULL OR subscription.timeFrom<subscription.timeTo)");
            }
            sb.append("\n ORDER BY subscription.timeFrom");
            PreparedStatement ps = con.prepareStatement(sb.toString());
            ps.setInt(1, contractId);
            // Parameter 2 exists only when a date clause was appended. With a null date, history
            // has no effect and there is a single parameter.
            if (date != null) {
                ps.setTimestamp(2, TimeUtils.convertDateToTimestamp(date));
            }

            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // The type comes from a LEFT JOIN, so a subscription whose type row is missing is
                // still returned, with a null title.
                result.add(getFromRS(rs, true));
            }
            ps.close();
            return result;
        } catch (SQLException e) {
            throw new BGException(e);
        }
    }

}
