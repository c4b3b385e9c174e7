/*
 * Reads and writes device interface rows, keyed by deviceId and port, through AbstractDao, and
 * keeps each interface's ifIndex periods in step through DeviceInterfaceIndexDao on the same
 * connection. Saving an interface deletes and re-inserts its row, then replaces its index rows.
 * Listing can skip title, comment and index loading to save work. One list variant joins the
 * current port subscription, the inet service and the contract to attach subscriber titles with a
 * contract status suffix.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.status.server.StatusCache;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractDao;
import ru.seltevo.common.util.StringCache;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceInterface;

public class DevicePortDao extends AbstractDao<DeviceInterface>
{
	/**
	 * Shared by all instances, and every title read from a row passes through it.
	 */
	private static final StringCache TITLE_CACHE = new StringCache(512);
	private DeviceInterfaceIndexDao interfaceIndexDao;

	public DevicePortDao( final Connection con, final int moduleId  )
	{
		super( con, moduleId, "inv_device_port" );
		interfaceIndexDao = new DeviceInterfaceIndexDao(con, moduleId);
	}

	/**
	 * Возвращает новый DeviceInterface из данных в ResultSet.
	 */
	@Override
	protected DeviceInterface getFromRS( final ResultSet rs )
		throws SQLException, BGException
	{
		// The default loads every column and runs one extra index query per row.
		return getFromRS(rs, true, true);
	}

	/**
	 * Возвращает новый DeviceInterface из данных в ResultSet.
	 */
	protected DeviceInterface getFromRS( final ResultSet rs, final boolean title, final boolean indexList )
		throws SQLException, BGException
	{
		final DeviceInterface result = new DeviceInterface();

		result.setDeviceId( rs.getInt( "deviceId" ) );
		result.setPort( rs.getInt( "port" ) );
		result.setStatus( rs.getInt( "status" ) );
		result.setIpCategoryId( rs.getInt( "ipCategoryId" ) );

		if (title) {
			result.setTitle( TITLE_CACHE.intern(rs.getString( "title" )) );
			result.setComment( rs.getString( "comment" ) );
		}

		if (indexList) {
			// One index query per interface, with no time filter, so all periods are loaded.
			result.setIndexList( interfaceIndexDao.list(result.getDeviceId(), result.getPort(), null) );
		}

		return result;
	}

	/**
	 * Changes only the comment. If no row matches deviceId and port, nothing is changed and no
	 * error is raised.
	 */
	public void updateDevicePortComment(final int deviceId, final int port, final String comment)
			throws BGException
		{

			try (
				PreparedStatement psUpdate = con.prepareStatement( "UPDATE " + tableName + " SET comment=? WHERE deviceId=? AND port=?") )
			{
				psUpdate.setString( 1, comment);
				psUpdate.setInt( 2, deviceId);
				psUpdate.setInt( 3, port);
				psUpdate.executeUpdate();
			}
			catch( SQLException ex )
			{
				throw new BGException( ex );
			}
		}

	/**
	 * Обновляет в БД переданный интерфейс, либо вставляет его, если его нет.
	 */
	@Override
	protected void updateImpl( final DeviceInterface deviceInterface )
		throws BGException, SQLException
	{
		try (
			PreparedStatement psDelete = con.prepareStatement( "DELETE FROM " + tableName + " WHERE deviceId=? AND port=?");
			PreparedStatement psInsert = con.prepareStatement(
					"INSERT INTO " + tableName + " SET deviceId=?, port=?, title=?, status=?, ipCategoryId=?, comment=?",
					Statement.RETURN_GENERATED_KEYS
			); )
		{
			// A blank title becomes the port number, e.g. port 7 is titled "7". This also changes
			// the passed object.
			if( Utils.isBlankString( deviceInterface.getTitle() ) )
				deviceInterface.setTitle( String.valueOf( deviceInterface.getPort() ) );

			// The row is replaced by a delete followed by an insert rather than updated, so every
			// column is taken from the object.
			psDelete.setInt( 1, deviceInterface.getDeviceId() );
			psDelete.setInt( 2, deviceInterface.getPort() );
			psDelete.executeUpdate();

			psInsert.setInt( 1, deviceInterface.getDeviceId() );
			psInsert.setInt( 2, deviceInterface.getPort() );
			psInsert.setString( 3, deviceInterface.getTitle() );
			psInsert.setInt( 4, deviceInterface.getStatus() );
			psInsert.setInt( 5, deviceInterface.getIpCategoryId() );
			psInsert.setString( 6, Utils.maskNull( deviceInterface.getComment() ) );
			psInsert.executeUpdate();

			// The index rows are replaced as well. A null index list removes all of them for this
			// port.
			interfaceIndexDao.update(deviceInterface.getDeviceId(), deviceInterface.getPort(), deviceInterface.getIndexList());
		}
		catch( final SQLException ex )
		{
			throw new BGException( ex );
		}
	}

	public List<DeviceInterface> list( int deviceId, int status, boolean title, boolean indexList, String interfaceTitle ) throws BGException
	{
		try {
			final List<DeviceInterface> result = new ArrayList<>();
			// Without title, only the four columns that getFromRS reads when title is false are
			// selected. The title flag must be passed on unchanged.
			PreparedStatement ps = listImplPS(
					title ? "*" : "deviceId, port, status, ipCategoryId",
					"deviceId=? AND (? OR status=?) AND (? OR title like ?)", "port", 0, 0 );

			int index = 1;
			ps.setInt( index++, deviceId );
			// A negative status disables the status filter, and a null interfaceTitle disables the
			// title filter. The LIKE pattern is still bound but then ignored. For example, "ge"
			// gives the pattern "%ge%".
			ps.setBoolean( index++, status < 0 );
			ps.setInt( index++, status );
			ps.setBoolean( index++, interfaceTitle == null );
			ps.setString(index++, "%" + interfaceTitle + "%");

			ResultSet rs = ps.executeQuery();

			while( rs.next() ) {
				result.add(getFromRS(rs, title, indexList));
			}
			rs.close();
			ps.close();
			return result;
		}
		catch( SQLException ex ) {
			throw new BGException( ex );
		}
	}

	/**
	 * Without subscription, this delegates with no title filter.
	 */
	public List<DeviceInterface> list(int deviceId, int status, boolean title,
									  boolean indexList, boolean subscription) throws BGException {

		if (!subscription)
			return list(deviceId, status, title, indexList, (String) null);

		try {
			final List<DeviceInterface> result = new ArrayList<>();
			// Columns are qualified with the table name because the joined subscription table also
			// has deviceId and port.
			PreparedStatement ps = listImplPS(
					title ? tableName + ".*, s.subscriberId, s.subscriberTitle, c.status as contractStatus"
							: tableName + ".deviceId, " + tableName + ".port, " + tableName + ".status, " + tableName + ".ipCategoryId, s.subscriberId, s.subscriberTitle, c.status as contractStatus",
					"LEFT JOIN inv_device_port_subscription_" + moduleId + " as s ON s.deviceId=" + tableName + ".deviceId AND s.port=" + tableName + ".port " +
							"AND (s.dateFrom IS NULL OR s.dateFrom<=?) AND (s.dateTo IS NULL OR s.dateTo>=?)" +
							"LEFT JOIN  inet_serv_" + moduleId + " as ise ON ise.id = s.subscriberId " +
							"LEFT JOIN contract as c ON c.id = ise.contractId",
					tableName + ".deviceId=? AND (? OR " + tableName + ".status=?)", "port", null);

			int index = 1;
			// Both subscription date placeholders are bound first, matching the order in which
			// this method binds them ahead of the WHERE parameters. Together they select a
			// subscription active today, where null bounds count as open.
			Date now = TimeUtils.convertDateToSqlDate(new java.util.Date());
			ps.setDate(index++, now);
			ps.setDate(index++, now);

			ps.setInt( index++, deviceId );
			ps.setBoolean( index++, status < 0 );
			ps.setInt( index++, status );

			ResultSet rs = ps.executeQuery();

			while( rs.next() ) {
				DeviceInterface iface = getFromRS(rs, title, indexList);
				// wasNull applies to the column read last, so it must follow this getInt directly.
				// It separates "no contract", which gives an empty suffix, from a real status.
				int contractStatus = rs.getInt("contractStatus");
				String statusTitle = "";
				String subscriberTitle = null;
				if (!rs.wasNull())
					statusTitle = " (" + StatusCache.getInstance().getStatusTitle(contractStatus) + ")";

				// With no active subscription, the joined columns are NULL: subscriberId reads as
				// 0 and the subscriber title stays unset.
				iface.setSubscriberId(rs.getInt("subscriberId"));
				subscriberTitle = rs.getString("subscriberTitle");
				// The title gets the status suffix when a contract was found, e.g. subscriber
				// title "flat 12" with a status titled S becomes "flat 12 (S)".
				if (subscriberTitle != null)
					iface.setSubscriberTitle(rs.getString("subscriberTitle") + statusTitle);

				result.add(iface);
			}
			rs.close();
			ps.close();
			return result;
		}
		catch( SQLException ex ) {
			throw new BGException( ex );
		}
	}

	/**
	 * Deletes the interface row by its composite key. Its index rows are not touched here.
	 */
	public void delete( int deviceId, int port ) throws BGException
	{
		super.delete( "deviceId=? AND port=?", deviceId, port );
	}

	public DeviceInterface get( int deviceId, int port ) throws BGException
	{
		return super.get( "deviceId=? AND port=?", deviceId, port );
	}

}
