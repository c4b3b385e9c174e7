/*
 * Stores port subscriptions, each binding a subscriber id and title to a device port over an
 * optional date range, in a per-module table through AbstractDao. updateImpl inserts a new
 * subscription or rewrites an existing one by id. The list variants filter by device, optional
 * port and date-range overlap, one of them paged. get finds the subscription active on a given
 * date.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DevicePortSubscription;

public class DevicePortSubscriptionDao extends AbstractDao<DevicePortSubscription>
{
	public DevicePortSubscriptionDao( final Connection con, int mid)
	{
		// The module id is already in the table name, e.g. mid 3 gives
		// "inv_device_port_subscription_3", so 0 is passed to AbstractDao as the module.
		super( con, 0, "inv_device_port_subscription_" + mid );
	}
	/**
	 * Возвращает новый DevicePortSubscription из данных в ResultSet.
	 */
	@Override
	protected DevicePortSubscription getFromRS( ResultSet rs )
		throws SQLException, BGException
	{
		DevicePortSubscription result = new DevicePortSubscription();
		result.setId( rs.getInt( "id" ) );
		result.setDeviceId( rs.getInt( "deviceId" ) );
		result.setPortId( rs.getInt( "port" ) );
		result.setDateFrom( rs.getDate( "dateFrom" ) );
		result.setDateTo( rs.getDate( "dateTo" ) );
		result.setSubscriberId( rs.getInt( "subscriberId" ) );
		result.setSubscriberTitle( rs.getString("subscriberTitle") );
		return result;
	}

	/**
	 * Обновляет в БД переданную подписку, либо вставляет её, если она новая.
	 */
	@Override
	protected void updateImpl( DevicePortSubscription subscription )
		throws BGException, SQLException
	{
		PreparedStatement ps;
		// An id of zero or less means a new row. Parameter 7, the id, exists only in the UPDATE
		// statement, so it is bound only in this branch.
		if( subscription.getId() <= 0 ) {
			ps = con.prepareStatement( "INSERT INTO " + tableName + " (deviceId, port, dateFrom, dateTo,  subscriberId, subscriberTitle) VALUES (?,?,?,?,?,? )",
					Statement.RETURN_GENERATED_KEYS );
		} else {
			ps = con.prepareStatement( "UPDATE " + tableName + " SET deviceId=?, port=?, dateFrom=?, dateTo=?, subscriberId=?, subscriberTitle=? WHERE id=?" );
			ps.setInt( 7, subscription.getId() );
		}

		ps.setInt( 1, subscription.getDeviceId() );
		ps.setInt( 2, subscription.getPortId() );
		ps.setDate( 3, TimeUtils.convertDateToSqlDate( subscription.getDateFrom() ) );
		ps.setDate( 4, TimeUtils.convertDateToSqlDate( subscription.getDateTo() ) );

		ps.setInt( 5, subscription.getSubscriberId() );
		ps.setString( 6, subscription.getSubscriberTitle() );
		ps.executeUpdate();

		// The generated key is stored back into the object so that later saves update this row.
		if( subscription.getId() <= 0 )
			subscription.setId( ServerUtils.lastInsertId( ps ) );

		ps.close();

	}



	/**
	 * A port of -1 matches all ports, and a null dateFrom or dateTo leaves that side unbounded. A
	 * row is returned when its range overlaps the requested one, so dateTo is compared with the
	 * row's dateFrom and vice versa. For example, a request for day 10 to day 20 includes a row
	 * starting on day 15 with no end.
	 */
	public List<DevicePortSubscription> list(int deviceId, int port, Date dateFrom, Date dateTo) throws BGException {
		return list("deviceId=? AND (?=-1 OR port=?) AND (dateFrom IS NULL OR ? IS NULL OR dateFrom<=?) AND (dateTo IS NULL OR ? IS NULL OR dateTo>=?)"
				,"port", deviceId, port, port, dateTo, dateTo, dateFrom, dateFrom);
	}

	/**
	 * Same filter and port ordering as the unpaged list, but results are split according to the
	 * given Page.
	 */
	public Result<DevicePortSubscription> list( int deviceId, int port, Date dateFrom, Date dateTo, Page page) throws BGException {
		return list(page,"deviceId=? AND (?=-1 OR port=?) AND (dateFrom IS NULL OR ? IS NULL OR dateFrom<=?) AND (dateTo IS NULL OR ? IS NULL OR dateTo>=?)"
				,"port", deviceId, port, port, dateTo, dateTo, dateFrom, dateFrom);
	}


	/**
	 * Removes the subscriptions of the subscriber on every device and port.
	 */
	public int deleteBySubscriberId( int subscriberId ) throws BGException
	{
		return super.delete( "subscriberId=?", subscriberId );
	}

	/**
	 * Returns the subscription of the port active on the given date, where null bounds are open
	 * and both ends are inclusive.
	 */
	public DevicePortSubscription get( int deviceId, int port, Date now) throws BGException
	{
		return super.get( "deviceId=? AND port=? AND (dateFrom IS NULL OR dateFrom<=?) AND (dateTo IS NULL OR dateTo>=?)",
				deviceId, port, now, now );
	}

}
