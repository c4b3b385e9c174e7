/*
 * Stores time-bounded ifIndex values for device interfaces, one row per period, in a table whose
 * name depends on the module id. The public update replaces the whole set of rows for one device
 * and interface. It rejects overlapping periods, saves each entry through the private update
 * (update by id, else insert), then deletes every other row of that interface. list reads rows for
 * a device, optionally narrowed to one interface and one moment. getIfaceIndexMap turns those rows
 * into per-interface lists of millisecond ranges, returning the caller's map entry for the device
 * instead when one is already present.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.RangeUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceInterfaceIndex;

public class DeviceInterfaceIndexDao
{
	private final Connection     con;
	private final String         tableName;

	public DeviceInterfaceIndexDao( Connection con, int moduleId )
	{
		super( );
		this.con = con;
		// A positive module id selects a per-module table, e.g. moduleId 5 gives
		// "inv_device_interface_index_5"; zero or negative uses the unsuffixed table.
		if( moduleId > 0 )
			tableName = "inv_device_interface_index_" + String.valueOf( moduleId );
		else
			tableName = "inv_device_interface_index";
	}

	/**
	 * The interfaceId column is stored into the bean's port property, which getIfaceIndexMap later
	 * uses as the grouping key.
	 */
	protected DeviceInterfaceIndex getFromRS( ResultSet rs )
		throws SQLException, BGException
	{
		DeviceInterfaceIndex result = new DeviceInterfaceIndex();
		result.setId( rs.getInt( "id" ) );
		result.setDeviceId( rs.getInt( "deviceId" ) );
		result.setPort( rs.getInt( "interfaceId" ) );
		result.setTimeFrom( TimeUtils.convertTimestampToDate( rs.getTimestamp( "timeFrom" ) ) );
		result.setTimeTo( TimeUtils.convertTimestampToDate( rs.getTimestamp( "timeTo" ) ) );
		result.setIndex( rs.getInt( "ifIndex" ) );
		return result;
	}

	/**
	 * Replace semantics: after the call, only the rows of the given entries remain for this device
	 * and interface, and a null list leaves none. Entries are changed in place, because each one
	 * receives its row id.
	 */
	public void update( int deviceId, int interfaceId, List<DeviceInterfaceIndex> interfaceIndexList )
			throws BGException
	{
		try {
			PreparedStatement insertPS = con.prepareStatement(
				"INSERT INTO " + tableName + " (deviceId, interfaceId, timeFrom, timeTo, ifIndex) VALUES (?, ?, ?, ?, ?)",
				Statement.RETURN_GENERATED_KEYS
			);
			PreparedStatement updatePS = con.prepareStatement(
				"UPDATE " + tableName + " SET timeFrom=?, timeTo=?, ifIndex=? WHERE id=?"
			);

			Set<Integer> ids = new HashSet<Integer>();
			if (interfaceIndexList != null) {
				for (DeviceInterfaceIndex index : interfaceIndexList) {
					// Every ordered pair is compared, and reference inequality skips comparing an
					// entry with itself. Any overlap throws before any row is written.
					for (DeviceInterfaceIndex index2 : interfaceIndexList) {
						if (index != index2) {
							if (RangeUtils.intersects(index.getTimeFrom(), index.getTimeTo(), index2.getTimeFrom(), index2.getTimeTo()))
								throw new BGException("Периоды индексов не должны пересекаться!");
						}
					}
				}

				for (DeviceInterfaceIndex index : interfaceIndexList) {
					update(deviceId, interfaceId, index, insertPS, updatePS);
					// The id is read after saving, so newly inserted entries contribute their
					// generated ids and are kept by the delete below.
					ids.add(index.getId());
				}
			}
			// -1 matches no generated id, so the NOT IN list always has a value. For a null or
			// empty list, the delete runs as "id NOT IN (-1)" and removes every row of the
			// interface.
			ids.add(-1);

			// rows of this interface that are no longer in the list are removed
			PreparedStatement deletePS = con.prepareStatement(
				"DELETE FROM " + tableName + " WHERE deviceId=? AND interfaceId=? AND id NOT IN (" + Utils.toString(ids) + ")"
			);
			deletePS.setInt(1, deviceId);
			deletePS.setInt(2, interfaceId);
			deletePS.executeUpdate();

			insertPS.close();
			updatePS.close();
			deletePS.close();
		}
		catch( SQLException e ) {
			throw new BGException(e);
		}
	}

	/**
	 * An entry with a positive id is updated by id alone. If no row matched, its id is reset to -1
	 * so the following block inserts it instead; e.g. id 12 whose row was deleted meanwhile ends
	 * up re-inserted under a new id.
	 */
	private void update( int deviceId, int interfaceId, DeviceInterfaceIndex index, PreparedStatement insertPS, PreparedStatement updatePS )
			throws SQLException
	{
		if (index.getId() > 0) {
			updatePS.setTimestamp(1, TimeUtils.convertDateToTimestamp(index.getTimeFrom()));
			updatePS.setTimestamp(2, TimeUtils.convertDateToTimestamp(index.getTimeTo()));
			updatePS.setInt(3, index.getIndex());
			updatePS.setInt(4, index.getId());

			if (updatePS.executeUpdate() == 0)
				index.setId(-1);
		}

		// This is a separate if rather than an else, so that an update that matched no row falls
		// through to the insert.
		if (index.getId() <= 0) {
			insertPS.setInt(1, deviceId);
			insertPS.setInt(2, interfaceId);
			insertPS.setTimestamp(3, TimeUtils.convertDateToTimestamp(index.getTimeFrom()));
			insertPS.setTimestamp(4, TimeUtils.convertDateToTimestamp(index.getTimeTo()));
			insertPS.setInt(5, index.getIndex());
			insertPS.executeUpdate();
			// The generated key is written back so the caller's list and the id set in the public
			// update see the new row.
			index.setId(ServerUtils.lastInsertId(insertPS));
		}
	}

	/**
	 * A null interfaceId means all interfaces of the device. A null time means no period filter.
	 */
	public List<DeviceInterfaceIndex> list( int deviceId, Integer interfaceId, Date time ) throws BGException
	{
		try {
			List<DeviceInterfaceIndex> result = new ArrayList<>();
			// The first placeholder after deviceId receives true when interfaceId is null, which
			// makes the interface condition always pass. In that case the 0 bound to interfaceId
			// is never relevant.
			String query = "SELECT * FROM " + tableName + " WHERE deviceId=? AND (? OR interfaceId=?)";
			if (time != null) {
				// Null bounds are open-ended and both ends are inclusive, so a period that ends
				// exactly at the given time still matches.
				query += " AND (timeFrom IS NULL OR timeFrom<=?) AND (timeTo IS NULL OR ?<=timeTo)";
			}
			query += " ORDER BY id";

			PreparedStatement ps = con.prepareStatement( query );
			ps.setInt( 1, deviceId );
			ps.setBoolean( 2, interfaceId == null );
			ps.setInt( 3, interfaceId != null ? interfaceId : 0 );
			if (time != null) {
				Timestamp timestamp = TimeUtils.convertDateToTimestamp(time);
				ps.setTimestamp(4, timestamp);
				ps.setTimestamp(5, timestamp);
			}
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				result.add(getFromRS(rs));
			}
			rs.close();
			ps.close();
			return result;
		}
		catch( SQLException ex ) {
			throw new BGException(ex);
		}
	}

	/**
	 * Compact form of one index period, in which 0 stands for a missing bound on either side.
	 */
	public static class DeviceInterfaceIndexItem
	{
		public final int index;
		public final long millisFrom;
		public final long millisTo;

		public DeviceInterfaceIndexItem(int index, long millisFrom, long millisTo)
		{
			this.index = index;
			this.millisFrom = millisFrom;
			this.millisTo = millisTo;
		}
	}

	/**
	 * Looks up the device in the caller-supplied map first. Otherwise it loads every interface's
	 * rows, with no time filter, and groups them by interface port.
	 */
	public static Map<Integer, List<DeviceInterfaceIndexItem>> getIfaceIndexMap(
			DeviceInterfaceIndexDao interfaceIndexDao, Map<Integer, Map<Integer, List<DeviceInterfaceIndexItem>>> deviceInterfaceIndexMap,
			int deviceId ) throws BGException
	{
		Map<Integer, List<DeviceInterfaceIndexItem>> result = deviceInterfaceIndexMap.get(deviceId);
		if (result != null)
			return result;

		result = new HashMap<>();
		List<DeviceInterfaceIndex> interfaceList = interfaceIndexDao.list(deviceId, null, null);

		for (DeviceInterfaceIndex iface : interfaceList) {
			List<DeviceInterfaceIndexItem> list = result.get(iface.getPort());
			if (list == null) {
				result.put(iface.getPort(), list = new ArrayList<DeviceInterfaceIndexItem>(4));
			}

			DeviceInterfaceIndexItem index = new DeviceInterfaceIndexItem(
				iface.getIndex(),
				iface.getTimeFrom() != null ? iface.getTimeFrom().getTime() : 0,
				iface.getTimeTo() != null ? iface.getTimeTo().getTime() : 0
			);
			list.add(index);
		}


		return result;
	}
}
