/*
 * Maps subscription-type rows to SubscriptionType beans and writes them back through JDBC. Reads
 * pass a filter, an ordering column and bind values to the inherited list helper, and getFromRS
 * turns each row into a bean. Saving goes through updateImpl, which inserts when the bean's id is
 * not positive and updates otherwise. The set-valued fields tariffIds, depends and incompatible
 * are stored as strings and converted with Utils in both directions.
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
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.oss.systems.inventory.subscription.common.bean.SubscriptionType;

/**
 * DAO for subscription types, stored in the "inv_subscription_type" table. It also acts as a Directory,
 * but lookup by title is not supported.
 */
public class SubscriptionTypeDao
    extends AbstractIdDao<SubscriptionType>
    implements Directory<SubscriptionType>
{
    /**
     * Fixes the table name for the base class and passes the connection and module id through
     * unchanged.
     */
    public SubscriptionTypeDao(Connection con, int moduleId)
    {
        super(con, moduleId, "inv_subscription_type");
    }

    /**
     * Returns the types whose dateFrom..dateTo period covers the given date, sorted by title. A NULL
     * bound on either side counts as open-ended, so a row with both bounds NULL always matches.
     */
    public List<SubscriptionType> list(Date date)
        throws BGException
    {
        // The one converted date is bound to both placeholders, so both bounds are inclusive: with
        // dateFrom on the 1st and dateTo on the 31st, a date of the 31st matches because 1st<=31st
        // and 31st<=31st.
        java.sql.Date sqlDate = TimeUtils.convertDateToSqlDate(date);
        return list("(dateFrom IS NULL OR dateFrom<=?) AND (dateTo IS NULL OR ?<=dateTo)", "title", new Object[]{sqlDate, sqlDate});
    }

    @Override
    protected SubscriptionType getFromRS(ResultSet rs)
        throws SQLException
    {
        // Column NULLs follow JDBC rules: contractGroups reads as 0 and the two hide flags read as
        // false, while the text and date columns stay null.
        SubscriptionType result = new SubscriptionType();
        result.setId(rs.getInt("id"));
        result.setTitle(rs.getString("title"));
        result.setTariffIdSet(Utils.toIntegerSet(rs.getString("tariffIds")));
        result.setContractGroups(rs.getLong("contractGroups"));
        result.setComment(rs.getString("comment"));
        result.setDescription(rs.getString("description"));
        result.setDateFrom(rs.getDate("dateFrom"));
        result.setDateTo(rs.getDate("dateTo"));
        result.setDepends(Utils.toIntegerSet(rs.getString("depends")));
        result.setIncompatible(Utils.toIntegerSet(rs.getString("incompatible")));
        result.setHideForCustomer(rs.getBoolean("hideForCustomer"));
        result.setHideActivationForCustomer(rs.getBoolean("hideActivationForCustomer"));

        return result;
    }

    @Override
    protected void updateImpl(SubscriptionType option)
        throws BGException, SQLException
    {
        PreparedStatement ps;
        // A non-positive id marks a new row; the same test runs again after execution to decide
        // whether to read back the id.
        if (option.getId() <= 0)
        {
            ps = con.prepareStatement("INSERT INTO " + tableName + " (title, tariffIds, contractGroups, comment, description, dateFrom, dateTo, depends, incompatible, hideForCustomer, hideActivationForCustomer) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
        }
        else
        {
            ps = con.prepareStatement("UPDATE " + tableName + " SET title=?, tariffIds=?, contractGroups=?, comment=?, description=?, dateFrom=?, dateTo=?, depends=?, incompatible=?, hideForCustomer=?, hideActivationForCustomer=? WHERE id=?");
            // Parameter 12 exists only in the UPDATE text, for the WHERE id; indexes 1 to 11 are
            // the same in both statements, so the setters below serve either one.
            ps.setInt(12, option.getId());
        }

        ps.setString(1, option.getTitle());
        ps.setString(2, Utils.toString(option.getTariffIdSet()));
        ps.setLong(3, option.getContractGroups());
        ps.setString(4, option.getComment());
        ps.setString(5, option.getDescription());
        ps.setDate(6, TimeUtils.convertDateToSqlDate(option.getDateFrom()));
        ps.setDate(7, TimeUtils.convertDateToSqlDate(option.getDateTo()));
        ps.setString(8, Utils.toString(option.getDepends()));
        ps.setString(9, Utils.toString(option.getIncompatible()));
        ps.setBoolean(10, option.isHideForCustomer());
        ps.setBoolean(11, option.isHideActivationForCustomer());
        ps.executeUpdate();

        if (option.getId() <= 0)
        {
            // Stores the id that ServerUtils.lastInsertId returns for this statement on the bean,
            // so the caller's object carries it after the call.
            option.setId(ServerUtils.lastInsertId(ps));
        }

        ps.close();
    }

    @Override
    public SubscriptionType get(String title)
        throws BGException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SubscriptionType> list()
        throws BGException
    {
        // Passes no filter and no bind values, so every row is returned, sorted by title.
        return list(null, "title", new Object[0]);
    }
}
