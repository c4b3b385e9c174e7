/*
 * Reads the module's zone table, whose name TableManager resolves once in the constructor from the
 * module id and the tariff_zone_ prefix. getZoneTitles and getZoneId build on getZoneList, so each
 * of them runs a full query. SQL errors are printed, not thrown, which leaves an empty or partial
 * list, or null from getZone.
 */
package seltevo.billing.server.tariff.voice.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Зоны модуля из таблицы tariff_zone_&lt;mid&gt; (с префиксом модуля, см. TableManager).
 */
public class ZoneManager {
	private Connection con;

	private String tableName;

	public ZoneManager(Connection con, int mid) {
		this.con = con;
		tableName = TableManager.getTable(con, mid, "tariff_zone_");
	}

	/**
	 * Все зоны, по названию.
	 */
	public List<Zone> getZoneList() {
		List<Zone> result = new ArrayList<Zone>();
		try (PreparedStatement ps = con.prepareStatement("SELECT id, title FROM " + tableName + " ORDER BY title");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				result.add(new Zone(rs.getInt(1), rs.getString(2)));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Зона по id или null.
	 */
	public Zone getZone(int id) {
		try (PreparedStatement ps = con.prepareStatement("SELECT id, title FROM " + tableName + " WHERE id=?")) {
			ps.setInt(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					return new Zone(rs.getInt(1), rs.getString(2));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * id зоны => название.
	 */
	public Map<Integer, String> getZoneTitles() {
		// LinkedHashMap keeps the title order of getZoneList for callers that list the map.
		Map<Integer, String> result = new LinkedHashMap<Integer, String>();
		for (Zone zone : getZoneList()) {
			result.put(zone.getId(), zone.getTitle());
		}
		return result;
	}

	/**
	 * id зоны по названию, 0 - нет такой зоны.
	 */
	public int getZoneId(String name) {
		for (Zone zone : getZoneList()) {
			// Titles are compared exactly; with duplicate titles, the zone listed first in title
			// order wins.
			if (zone.getTitle().equals(name)) {
				return zone.getId();
			}
		}
		return 0;
	}
}
