/*
 * Derives one module's table names and creates or drops its four zone tariff tables. The table
 * prefix depends on the module's name in ModuleCache and is cached per module id in a static map.
 * getTable appends a base name and the module id to that prefix, and DestManager and
 * GeographicCodeManager name their tables from these lookups. An instance fixes its prefix at
 * construction and uses it in createZoneTables and deleteZoneTables. Errors are printed, not
 * thrown.
 */
package seltevo.billing.server.tariff.voice.bean;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.server.util.ServerUtils;

/**
 * Класс для управления таблицами зоновых тарификаций
 */
public class TableManager {

	/** соединение */
	private Connection con;
	/** id модуля */
	private int mid;
	/** префикс таблиц модуля */
	private String prefix;

	/**
	 * Static, so the cache is shared by getPrefix and getTable across all instances, keyed by
	 * module id.
	 */
	private static final Map<Integer, String> prefixMap = new HashMap<Integer, String>(8);

	/**
	 * возвращает префикс таблиц модуля
	 *
	 * @param mid
	 * @return
	 */
	public static final String getPrefix(Connection con, int mid) {
		String result = prefixMap.get(mid);
		if (result == null) {
			BGModule module = ModuleCache.getInstance().getModule(mid);

			if (module != null) {
				// The prefix is picked by module name: phone gives phone_, voiceip gives voiceip_,
				// and any other name gives an empty prefix; each result is cached.
				if (module.getName().equals("phone")) {
					result = "phone_";
					prefixMap.put(mid, result);
				} else if (module.getName().equals("voiceip")) {
					result = "voiceip_";
					prefixMap.put(mid, result);
				} else {
					result = "";
				    prefixMap.put(mid, result);
				}
			} else {
				// A module missing from ModuleCache yields an empty prefix that is not cached, so
				// a later call looks it up again.
				result = "";
				System.err.println("ZoneUtils: unknown module is null " + mid);
			}
		}
		return result;
	}

	/**
	 * возвращает полное имя таблицы модуля
	 *
	 * @param mid
	 * @return
	 */
	public static final String getTable(final Connection con, final int mid, final String table) {
		String result = prefixMap.get(mid);
		if (result == null) {
			// The module lookup and the cache write happen while holding the map's lock.
			synchronized (prefixMap) {
				BGModule module = ModuleCache.getInstance().getModule(mid);

				if (module != null) {
					if (module.getName().equals("phone")) {
						result = "phone_";
						prefixMap.put(mid, result);
					} else if (module.getName().equals("voiceip")) {
						result = "voiceip_";
						prefixMap.put(mid, result);
					} else {
						result = "";
					    prefixMap.put(mid, result);
					}
				} else {
					result = "";
					System.err.println("ZoneUtils: unknown module is null " + mid);
				}
			}
		}
		// For example, module 5 named phone with table "dest_" gives phone_dest_5; a missing
		// module gives dest_5.
		return result + table + mid;
	}

	public TableManager(Connection con, int mid) {
		this.con = con;
		this.mid = mid;
		// The prefix is fixed at construction and used for every table name below.
		this.prefix = getPrefix(con, mid);
	}

	/**
	 * метод для создания таблиц связанных с зоновой тарификацией
	 */
	public void createZoneTables() {
		try {
			String query = null;
			// IF NOT EXISTS leaves existing tables and their data untouched, so calling this again
			// changes nothing for tables that already exist.
			Statement st = con.createStatement();

			query = "CREATE TABLE IF NOT EXISTS "
					+ prefix
					+ "tariff_zone_"
					+ mid
					+ "("
					+ "id int(11) NOT NULL auto_increment,"
					+ "title varchar(100) NOT NULL default '',"
					+ "PRIMARY KEY  (id) )";
			st.executeUpdate(query);

			// code is the primary key, so each code has exactly one row; updates and deletes
			// elsewhere match on it.
			query = "CREATE TABLE IF NOT EXISTS "
					+ prefix
					+ "geographic_code_"
					+ mid
					+ "("
					+ "code varchar(20) NOT NULL,"
					+ "dest_id int(11) NOT NULL,"
					+ "start_level TINYINT NOT NULL,"
					+ "end_level TINYINT NOT NULL,"
					+ "PRIMARY KEY  (code) )";
			st.executeUpdate(query);

			query = "CREATE TABLE IF NOT EXISTS "
					+ prefix
					+ "zone_map_"
					+ mid
					+ "("
					+ "id int(11) NOT NULL auto_increment,"
					+ "title varchar(200) NOT NULL,"
					+ "PRIMARY KEY (id) )";
			st.executeUpdate(query);

			// The unique key allows at most one zone per code within a map.
			query = "CREATE TABLE IF NOT EXISTS "
					+ prefix
					+ "zone_map_item_"
					+ mid
					+ "("
					+ "map_id int(11) NOT NULL,"
					+ "code varchar(20) NOT NULL,"
					+ "zone_id int(11) NOT NULL,"
					+ "UNIQUE KEY map_code (map_id,code),"
					+ "KEY zone_id (zone_id) )";
			st.executeUpdate(query);

			st.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * метод для удаления таблиц связанных с зоновой тарификацией
	 */
	public void deleteZoneTables() {
		try {
			// All four drops share one try block, so an exception on one skips the drops after it.
			ServerUtils.dropExistTable(con, prefix + "tariff_zone_" + mid);
			ServerUtils.dropExistTable(con, prefix + "geographic_code_" + mid);
			ServerUtils.dropExistTable(con, prefix + "zone_map_" + mid);
			ServerUtils.dropExistTable(con, prefix + "zone_map_item_" + mid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
