/*
 * Records which single VLAN numbers from a VLAN range are assigned to which subscriber, of which
 * subscriber type, over which period, in inv_vlan_resource_subscription. getFromRS and updateImpl
 * map rows to and from VlanResourceSubscription. updateImpl inserts when the id is zero or below
 * and reads the generated id back, or else updates by id. subscribedVlans and the list overloads
 * share one filter for overlapping periods, and return bare VLAN numbers or full rows, plain or
 * paged. Deletion goes by subscriber id, with the subscriber type either fixed or given by the
 * caller.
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
import ru.seltevo.oss.systems.inventory.resource.common.bean.VlanResourceSubscription;

public class VlanResourceSubscriptionDao
extends AbstractDao<VlanResourceSubscription>
{
    public VlanResourceSubscriptionDao(Connection con, int moduleId) {
        super(con, moduleId, "inv_vlan_resource_subscription");
    }

    @Override
    protected VlanResourceSubscription getFromRS(ResultSet rs) throws SQLException, BGException {
        final VlanResourceSubscription result = new VlanResourceSubscription();
        result.setId( rs.getInt( "id" ) );
        result.setVlanResourseId(rs.getInt("vlanResId"));
        result.setVlan(rs.getInt("vlan"));
        result.setDateFrom(rs.getDate("dateFrom"));
        result.setDateTo(rs.getDate("dateTo"));
        // subscriberType is read as a short, matching the setShort used when writing.
        result.setSubscriberType(rs.getShort("subscriberType"));
        result.setSubscriberId(rs.getInt("subscriberId"));
        result.setSubscriberTitle(rs.getString("subscriberTitle"));
        return result;
    }

    @Override
    protected void updateImpl(VlanResourceSubscription b) throws BGException, SQLException {
        final PreparedStatement ps;
        if( b.getId() <= 0 ) {
            // Seven columns, including subscriberType. The update binds the id at the eighth
            // placeholder.
            ps = con.prepareStatement( "INSERT INTO " + tableName + " (vlanResId, vlan, dateFrom, dateTo,  subscriberType, subscriberId, subscriberTitle) VALUES (?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS );
        }
        else {
            ps = con.prepareStatement( "UPDATE " + tableName + " SET vlanResId=?, vlan=?, dateFrom=?, dateTo=?,  subscriberType=?, subscriberId=?, subscriberTitle=? WHERE id=?" );
            ps.setInt( 8, b.getId() );
        }
        ps.setInt(1, b.getVlanResourseId());
        ps.setInt(2, b.getVlan());
        ps.setDate(3, TimeUtils.convertDateToSqlDate(b.getDateFrom()));
        ps.setDate(4, TimeUtils.convertDateToSqlDate(b.getDateTo()));
        ps.setShort(5, b.getSubscriberType());
        ps.setInt(6, b.getSubscriberId());
        ps.setString(7, b.getSubscriberTitle());

        ps.executeUpdate();

        // The generated key is written back into the passed bean, so the caller sees the new id
        // after an insert.
        if( b.getId() <= 0 ) {
            b.setId( ServerUtils.lastInsertId( ps ) );
        }

        ps.close();
    }

    /**
     * Collects the VLANs of the range that are taken during any part of the requested span. A row
     * is kept when it starts no later than dateTo and ends no earlier than dateFrom. A NULL on the
     * row side or the requested side leaves that side open. For example, a subscription ending the
     * day before dateFrom is excluded, and one ending on dateFrom is included.
     */
    public Set<Integer> subscribedVlans(int vlanResourceId, Date dateFrom, Date dateTo)
            throws BGException
    {
        try {
            // A set is returned, so a VLAN held by several overlapping rows appears once.
            Set<Integer> result = new HashSet<Integer>(128);
            final PreparedStatement ps = con.prepareStatement(
                "SELECT vlan FROM " + tableName
                + " WHERE vlanResId=? AND (dateFrom IS NULL OR ? IS NULL OR dateFrom<=?) AND (dateTo IS NULL OR ? IS NULL OR dateTo>=?)");
            int idx=1;
            ps.setInt(idx++, vlanResourceId);
            // Each requested date is bound twice, once for its IS NULL test and once for its
            // comparison. dateTo is bound first because it is compared with the row's dateFrom.
            ps.setDate(idx++, TimeUtils.convertDateToSqlDate(dateTo));
            ps.setDate(idx++, TimeUtils.convertDateToSqlDate(dateTo));
            ps.setDate(idx++, TimeUtils.convertDateToSqlDate(dateFrom));
            ps.setDate(idx++, TimeUtils.convertDateToSqlDate(dateFrom));
            final ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                result.add(rs.getInt(1));
            }
            rs.close();
            ps.close();
            return result;
        } catch (SQLException ex) {
            // SQL errors reach the caller wrapped in BGException.
            throw new BGException(ex);
        }
    }

    public List<VlanResourceSubscription> list(int vlanResourceId, Date dateFrom, Date dateTo)
            throws BGException {
        // Full rows under the same overlap filter as subscribedVlans, ordered by id.
        return list("vlanResId=? AND (dateFrom IS NULL OR ? IS NULL OR dateFrom<=?) AND (dateTo IS NULL OR ? IS NULL OR dateTo>=?)", "id",
                new Object[]{vlanResourceId, dateTo, dateTo, dateFrom, dateFrom});
    }

    public Result<VlanResourceSubscription> list(int vlanResourceId, Date dateFrom, Date dateTo, Page page)
            throws BGException {
        // Paged variant with the same filter. Unlike the paged phone subscription list, it orders
        // by id.
        return list(page, "vlanResId=? AND (dateFrom IS NULL OR ? IS NULL OR dateFrom<=?) AND (dateTo IS NULL OR ? IS NULL OR dateTo>=?)", "id",
            new Object[]{vlanResourceId, dateTo, dateTo, dateFrom, dateFrom});
    }

    /**
     * @deprecated Удаляет только записи с типом абонента 1. Используйте:
     *              {@link VlanResourceSubscriptionDao#deleteBySubscriberId(short, int)}.
     */
    @Deprecated
    public int deleteBySubscriberId(int subscriberId)
            throws BGException
    {
        return delete("subscriberId=? AND subscriberType=1", new Object[]{subscriberId});
    }

    public int deleteBySubscriberId(short subscriberType, int subscriberId)
            throws BGException
    {
        // Matches on both subscriber id and type. The parameters are bound id first and then type,
        // following the placeholder order.
        return delete("subscriberId=? AND subscriberType=?", new Object[]{subscriberId, subscriberType});
    }

}
