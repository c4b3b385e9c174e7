/*
 * Reads and writes subscriber subscriptions that occupy an address range inside an IP resource for
 * a period, stored in one table with byte-array address bounds. The listing methods filter by
 * resource and by period overlap, where a null bound on either the stored row or the argument
 * leaves that side open. The private find joins resources to overlapping subscriptions and groups
 * the rows per resource in one pass. From that it picks a resource that is free for a requested
 * range or already holds it; findFree and findSubscribed are thin entry points to it. Rows map to
 * beans through getSubscriptionFromRS, whose prefix variant serves both plain and joined queries.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResource;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResourceSubscription;

/**
 * Объекты DAO для работы с абонетскими подписками для типа объекта {@link IpResource}.
 *
 */
public class IpResourceSubscriptionDao
    extends AbstractIdDao<IpResourceSubscription>
{
    /**
     * Uses the default table name; the protected constructor lets a subclass run the same SQL
     * against another table.
     */
    public IpResourceSubscriptionDao(Connection con, int moduleId)
    {
        this(con, moduleId, "inv_ip_resource_subscription");
    }

    protected IpResourceSubscriptionDao(Connection con, int moduleId, String tableName)
    {
        super(con, moduleId, tableName);
    }

    @Override
    protected IpResourceSubscription getFromRS(ResultSet rs)
        throws SQLException
    {
        return getSubscriptionFromRS("", rs);
    }

    /**
     * The prefix selects the column set: an empty prefix reads plain columns, while
     * "subscription." reads the joined columns of find. Null integer columns read as 0.
     */
    protected IpResourceSubscription getSubscriptionFromRS(String prefix, ResultSet rs)
        throws SQLException
    {
        return IpResourceSubscription.builder()
            .setId(rs.getInt(prefix + "id"))
            .setIpResourseId(rs.getInt(prefix + "ipResourceId"))
            .setAddressFrom(rs.getBytes(prefix + "addressFrom"))
            .setAddressTo(rs.getBytes(prefix + "addressTo"))
            .setDateFrom(TimeUtils.convertSqlDateToDate(rs.getDate(prefix + "dateFrom")))
            .setDateTo(TimeUtils.convertSqlDateToDate(rs.getDate(prefix + "dateTo")))
            .setSubscriberId(rs.getInt(prefix + "subscriberId"))
            .setSubscriberTitle(rs.getString(prefix + "subscriberTitle"))
            .build();
    }

    /**
     * Получает список абонентских подписок, размещённых в указаннным объект ресурса,
     * пересекающих указанный период.
     *
     * @param ipResourceId идентификатор объекта {@link IpResource}.
     * @param dateFrom нижняя граница периода. Может отсутствовать.
     * @param dateTo верхняя граница периода. Может отсутствовать.
     * @return список найденных объектов.
     */
    public List<IpResourceSubscription> list(int ipResourceId, Date dateFrom,
        Date dateTo)
        throws BGException
    {
        final java.sql.Date sqlDateFrom = TimeUtils.convertDateToSqlDate(dateFrom);
        final java.sql.Date sqlDateTo = TimeUtils.convertDateToSqlDate(dateTo);

        // Each date is bound twice: first for the "? IS NULL" test, which drops that bound when
        // the argument is null, then for the comparison. A row overlaps when its dateTo is not
        // before dateFrom and its dateFrom is not after dateTo. For example, a query for March
        // matches a row running from February to March 10 and a row with no dateTo that starts in
        // January.
        return list("ipResourceId=? AND (dateTo IS NULL OR ? IS NULL OR dateTo>=?) AND (dateFrom IS NULL OR ? IS NULL OR dateFrom<=?)",
            "addressFrom", new Object[]
            { ipResourceId, sqlDateFrom, sqlDateFrom, sqlDateTo, sqlDateTo });
    }

    /**
     * Same period filter as list, but it reads only id and the two address bounds into range
     * objects, ordered by addressFrom.
     */
    public List<IpResourceSubscriptionRuntime> listRuntime(int ipResourceId, Date dateFrom, Date dateTo)
        throws BGException
    {
        try
        {
            final List<IpResourceSubscriptionRuntime> result = new ArrayList<>(100);
            final PreparedStatement ps = con.prepareStatement("SELECT id, addressFrom, addressTo "
                + "FROM " + tableName + " WHERE ipResourceId=? "
                + " AND (dateTo IS NULL OR ? IS NULL OR dateTo>=?) "
                + " AND (dateFrom IS NULL OR ? IS NULL OR dateFrom<=?) "
                + "ORDER BY addressFrom");
            final java.sql.Date dateFromSql = TimeUtils.convertDateToSqlDate(dateFrom);
            final java.sql.Date dateToSql = TimeUtils.convertDateToSqlDate(dateTo);
            ps.setInt(1, ipResourceId);
            ps.setDate(2, dateFromSql);
            ps.setDate(3, dateFromSql);
            ps.setDate(4, dateToSql);
            ps.setDate(5, dateToSql);
            final ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                IpResourceSubscriptionRuntime runtime = new IpResourceSubscriptionRuntime(rs.getInt(1), rs.getBytes(2), rs.getBytes(3));
                result.add(runtime);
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

    public Result<IpResourceSubscription> list(int ipResourceId, Date dateFrom,
        Date dateTo, Page page)
        throws BGException
    {
        final java.sql.Date sqlDateFrom = TimeUtils.convertDateToSqlDate(dateFrom);
        final java.sql.Date sqlDateTo = TimeUtils.convertDateToSqlDate(dateTo);

        // Paged variant of the period query; the filter, parameter order and sorting match the
        // unpaged list.
        return list(page, "ipResourceId=? AND (dateTo IS NULL OR ? IS NULL OR dateTo>=?) AND (dateFrom IS NULL OR ? IS NULL OR dateFrom<=?)",
            "addressFrom", new Object[]
            { ipResourceId, sqlDateFrom, sqlDateFrom, sqlDateTo, sqlDateTo });
    }

    @Override
    protected void updateImpl(final IpResourceSubscription b)
        throws BGException, SQLException
    {
        final PreparedStatement ps;

        // An id of zero or less marks a new row; the insert asks the driver for generated keys so
        // the new id can be written back into the bean.
        if (b.getId() <= 0)
        {
            ps = con.prepareStatement("INSERT INTO "
                + tableName
                + " (ipResourceId, addressFrom, addressTo,  dateFrom, dateTo, subscriberId, subscriberTitle ) VALUES (?,?,?,?,?,?,?)",
                Statement.RETURN_GENERATED_KEYS);
        }
        else
        {
            ps = con.prepareStatement("UPDATE "
                + tableName
                + " SET ipResourceId=?, addressFrom=?, addressTo=?, dateFrom=?, dateTo=?, subscriberId=?, subscriberTitle = ? WHERE id=?");

            // Parameter 8 is the WHERE id; parameters 1–7 below are shared by both statements and
            // follow the same column order.
            ps.setInt(8, b.getId());
        }

        ps.setInt(1, b.getIpResourseId());
        // Addresses are bound as blob streams; ByteArrayInputStream needs a non-null array, so
        // both bounds must be set before saving.
        ps.setBlob(2, new ByteArrayInputStream(b.getAddressFrom()));
        ps.setBlob(3, new ByteArrayInputStream(b.getAddressTo()));
        ps.setDate(4, TimeUtils.convertDateToSqlDate(b.getDateFrom()));
        ps.setDate(5, TimeUtils.convertDateToSqlDate(b.getDateTo()));
        ps.setInt(6, b.getSubscriberId());
        ps.setString(7, b.getSubscriberTitle());

        ps.executeUpdate();

        if (b.getId() <= 0)
        {
            // After an insert the caller's bean carries its database id.
            b.setId(ServerUtils.lastInsertId(ps));
        }

        ps.close();
    }

    /**
     * Removes every subscription of the subscriber across all resources and returns the count
     * reported by the inherited delete.
     */
    public int deleteBySubsciberId(int subscriberId)
        throws BGException
    {
        return delete("subscriberId=?", new Object[]
        { subscriberId });
    }

    /**
     * Looks up a single subscription by subscriber id through the inherited get.
     */
    public IpResourceSubscription findSubscribed(int subscriberId)
        throws BGException
    {
        return get("subscriberId=?", new Object[]
        { subscriberId });
    }

    /**
     * Looks for a resource that can take the range: an overlapping subscription of any other
     * subscriber disqualifies a resource. Throws when every candidate was disqualified by such a
     * conflict.
     */
    public Object[] findFree(Collection<Integer> ipResourceCategoryIds,
        int ipResourceId, byte[] addressFrom, byte[] addressTo,
        Date dateFrom, Date dateTo,
        int subscriberId)
        throws BGException
    {
        return find(ipResourceCategoryIds, ipResourceId, addressFrom, addressTo, dateFrom, dateTo, subscriberId, true);
    }

    /**
     * Looks for a resource already holding exactly this range during the period, limited to the
     * subscriber when subscriberId is positive.
     */
    public Object[] findSubscribed(Set<Integer> ipResourceCategoryIds,
        int ipResourceId, byte[] addressFrom, byte[] addressTo,
        Date dateFrom, Date dateTo,
        int subscriberId)
        throws BGException
    {
        return find(ipResourceCategoryIds, ipResourceId, addressFrom, addressTo, dateFrom, dateTo, subscriberId, false);
    }

    /**
     * Returns a two-element array holding the matching IpResource and its first kept subscription
     * (null when there is none), or null when nothing matches. Rows come ordered by resource id,
     * so each resource's rows arrive together and the resource can be dropped at its first
     * conflict.
     */
    private Object[] find(Collection<Integer> ipResourceCategoryIds,
        int ipResourceId, byte[] addressFrom, byte[] addressTo,
        Date dateFrom, Date dateTo,
        int subscriberId,
        boolean free)
        throws BGException
    {
        try (IpResourceDao ipResourceDao = new IpResourceDao(con, moduleId))
        {
            StringBuilder sb = new StringBuilder(100);
            sb.append("SELECT resource.*, subscription.* FROM inv_ip_resource_" + moduleId + " as resource ");
            // The subscription conditions sit in the ON clause, so a resource with no matching
            // subscription still yields one row with null subscription columns; that row marks the
            // resource as free.
            sb.append("LEFT JOIN " + tableName
                    + " as subscription ON subscription.ipResourceId=resource.id"
                    + " AND (subscription.dateFrom IS NULL OR ? IS NULL OR subscription.dateFrom<=?) AND (subscription.dateTo IS NULL OR subscription.dateTo>=?)");

            if (free)
            {
                // Overlap test: a stored range meets the requested one when it starts no later
                // than addressTo and ends no earlier than addressFrom. That is why parameter 4 is
                // addressTo and parameter 5 is addressFrom.
                sb.append(" AND (subscription.addressFrom IS NULL OR subscription.addressFrom<=?) AND (subscription.addressTo IS NULL OR subscription.addressTo>=?)");
            }
            else
            {
                // In the subscribed search only a subscription with exactly the same bounds joins.
                sb.append(" AND (subscription.addressFrom=?) AND (subscription.addressTo=?)");
            }

            // A condition that is always true, so every later filter can be appended with a
            // leading AND.
            sb.append(" WHERE 1=1");

            if(ipResourceCategoryIds != null && ipResourceCategoryIds.size()>0)
            {
                // Category ids are written into the SQL as text rather than bound; a null or empty
                // collection applies no category filter.
                sb.append(" AND resource.categoryId IN (").append(Utils.toString(ipResourceCategoryIds)).append(")");
            }

            // A positive subscriberId keeps only that subscriber's rows. Otherwise the subscribed
            // mode accepts any joined subscription, which also drops the null rows produced by the
            // left join.
            if(!free && subscriberId > 0)
            {
                sb.append(" AND subscription.subscriberId=").append(subscriberId);
            }
            else if(!free)
            {
                sb.append(" AND subscription.id IS NOT NULL");
            }

            if(ipResourceId > 0)
            {
                sb.append(" AND resource.id=").append(ipResourceId);
            }

            // The resource must start no later than dateFrom and contain the whole requested
            // range. A resource that has a dateTo matches only when dateTo is given and not later
            // than the resource's own.
            sb.append(" AND (resource.dateFrom IS NULL OR resource.dateFrom<=?)")
                .append(" AND (resource.dateTo IS NULL OR (? IS NOT NULL AND resource.dateTo>=?))")
                .append(" AND (resource.addressFrom IS NULL OR resource.addressFrom<=?)")
                .append(" AND (resource.addressTo IS NULL OR resource.addressTo>=?)");

            // упорядочивание результатов для группировки записей подписок
            sb.append(" ORDER BY resource.id");

            PreparedStatement ps = con.prepareStatement(sb.toString());
            java.sql.Date dateFromSql = TimeUtils.convertDateToSqlDate(dateFrom);
            java.sql.Date dateToSql = TimeUtils.convertDateToSqlDate(dateTo);

            // Parameters 1–2 bind dateTo for the test on the subscription start, where a null
            // dateTo drops that test; parameter 3 is dateFrom for the test on the subscription
            // end.
            ps.setDate(1, dateToSql);
            ps.setDate(2, dateToSql);
            ps.setDate(3, dateFromSql);

            if(free)
            {
                ps.setBlob(4, new ByteArrayInputStream(addressTo));
                ps.setBlob(5, new ByteArrayInputStream(addressFrom));
            }
            else
            {
                ps.setBlob(4, new ByteArrayInputStream(addressFrom));
                ps.setBlob(5, new ByteArrayInputStream(addressTo));
            }

            // Parameters 6–10 bind the resource filters in the order they were appended: dateFrom,
            // dateTo twice, addressFrom, addressTo.
            ps.setDate(6, dateFromSql);
            ps.setDate(7, dateToSql);
            ps.setDate(8, dateToSql);
            ps.setBlob(9, new ByteArrayInputStream(addressFrom));
            ps.setBlob(10, new ByteArrayInputStream(addressTo));

            // Loop state: the resource whose rows are being read, a flag to ignore its remaining
            // rows after a conflict, and the last conflicting subscriber title for the error
            // message.
            int currentIpResourceId = -1;
            boolean skip = false;
            Map<IpResource, List<IpResourceSubscription>> map = new HashMap<>();
            ResultSet rs = ps.executeQuery();
            String conflictsubscriberTitle = null;
            while(rs.next())
            {
                int oldIpResourceId = rs.getInt("resource.id");
                // A new resource id resets the skip flag; further rows of a dropped resource are
                // ignored.
                if(currentIpResourceId != oldIpResourceId)
                {
                    skip = false;
                    currentIpResourceId = oldIpResourceId;
                }
                else if(skip)
                {
                    continue;
                }

                // The map groups rows by IpResource equals and hashCode.
                IpResource resource = ipResourceDao.getIpResourceFromRS("resource.", rs);
                List<IpResourceSubscription> list = map.get(resource);
                if(list == null)
                {
                    map.put(resource, list = new ArrayList<>());
                }
                // getInt returns 0 for the null id of a left-joined row, so such a resource stays
                // in the map with an empty list.
                if(rs.getInt("subscription.id") != 0)
                {
                    // A subscription is kept when the subscribed search has no subscriber filter
                    // or when it belongs to the requested subscriber. Example: a free search for
                    // subscriber 7 meets subscriber 9 overlapping the range; the resource is
                    // dropped and 9's title is recorded.
                    if((!free && subscriberId <= 0) || subscriberId == rs.getInt("subscription.subscriberId"))
                    {
                        list.add(getSubscriptionFromRS("subscription.", rs));
                    }
                    else
                    {
                        // The skip flag keeps the removed resource from being put back by its
                        // later rows.
                        conflictsubscriberTitle = rs.getString("subscription.subscriberTitle");
                        map.remove(resource);
                        skip = true;
                    }
                }
            }
            rs.close();
            ps.close();

            // Returns from inside the loop on the first entry the map iteration yields.
            for(Map.Entry<IpResource, List<IpResourceSubscription>> e : map.entrySet())
            {
                List<IpResourceSubscription> list = e.getValue();
                return new Object[] {e.getKey(), list.size() > 0 ? list.get(0) : null};
            }

            // Reached only when no resource remained. In the free search a recorded conflict turns
            // this into an error naming that subscriber; otherwise null is returned.
            if(free && conflictsubscriberTitle != null)
            {
                throw new BGException("Данный диапазон ip пересекается с подписчиком: "+conflictsubscriberTitle);
            }

            return null;
        }
        catch(final SQLException ex)
        {
            throw new BGException(ex);
        }
    }

    /**
     * Static equivalent of getSubscriptionFromRS with the "subscription." prefix.
     */
    protected static IpResourceSubscription getSubscriptionFromRS(ResultSet rs)
        throws SQLException
    {
        return IpResourceSubscription.builder()
            .setId(rs.getInt("subscription.id"))
            .setIpResourseId(rs.getInt("subscription.ipResourceId"))
            .setAddressFrom(rs.getBytes("subscription.addressFrom"))
            .setAddressTo(rs.getBytes("subscription.addressTo"))
            .setDateFrom(TimeUtils.convertSqlDateToDate(rs.getDate("subscription.dateFrom")))
            .setDateTo(TimeUtils.convertSqlDateToDate(rs.getDate("subscription.dateTo")))
            .setSubscriberId(rs.getInt("subscription.subscriberId"))
            .setSubscriberTitle(rs.getString("subscription.subscriberTitle"))
            .build();
    }
}
