/*
 * Stores and reads one module's geographic codes, each row holding a code, a destination id and
 * start and end levels. updateCode, deleteCode and loadFromFile write rows and then call
 * ServerUtils.changeLastModificationTime with "zone_map_" plus the module id. Destination titles
 * are turned into ids through DestManager, which loads all titles and inserts missing ones. The
 * getRootCode methods read codes in code order and nest each code under a preceding code that is
 * its prefix, optionally with destination titles or a map's zones. getGeographicCodeList and
 * exportToFile return the same rows as a flat list or as tab-separated text. Errors are printed
 * and swallowed, after which the tree readers return null.
 */
package seltevo.billing.server.tariff.voice.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

/**
 * Класс для работы с таблицей географических кодов
 *
 */
public class GeographicCodeManager {

	/** соединение */
	private Connection con;
	/** id модуля */
	private int mid;
	/** таблица географических кодов */
	private String tableName;
	/** таблица распределений */
	private String destTableName;

	/**
	 * Table names are built as prefix + base name + module id; for a module whose prefix is
	 * "phone_" and whose id is 3 this gives phone_geographic_code_3 and phone_dest_3, the same
	 * dest table name DestManager derives through TableManager.getTable.
	 */
	public GeographicCodeManager(Connection con, int mid) {
		String prefix = TableManager.getPrefix(con, mid);
		this.tableName = prefix + "geographic_code_" + mid;
		this.destTableName = prefix + "dest_" + mid;
		this.con = con;
		this.mid = mid;
	}

	/**
	 * возвращает таблицу для работы
	 *
	 * @return
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * Добавить/изменить географический код в таблице
	 *
	 * @param code -
	 *            географический код для добавления/изменения
	 */
	public void updateCode(GeographicCode code) {
		try {
			String query = "UPDATE " + tableName
					+ " SET dest_id=?, start_level=?, end_level=? WHERE code=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, code.getDestId());
			ps.setInt(2, code.getStartLevel());
			ps.setInt(3, code.getEndLevel());
			ps.setString(4, code.getCode());
			// executeUpdate returns the number of matched rows, so 0 means no row holds this code
			// yet, and the same values are then inserted instead; this keeps one row per code,
			// matching the primary key on code.
			if (ps.executeUpdate() == 0) {
				ps.close();
				query = "INSERT INTO " + tableName
						+ " (code, dest_id, start_level, end_level) VALUES (?, ?, ?, ?)";
				ps = con.prepareStatement(query);
				ps.setString(1, code.getCode());
				ps.setInt(2, code.getDestId());
				ps.setInt(3, code.getStartLevel());
				ps.setInt(4, code.getEndLevel());
				ps.executeUpdate();
				ps.close();
			} else {
				ps.close();
			}

			// Runs after either branch and records a change under the key "zone_map_" plus the
			// module id.
			ServerUtils.changeLastModificationTime(con, "zone_map_" + mid);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Добавить/изменить географический код в таблице
	 *
	 * @param code -
	 *            географический код для добавления/изменения
	 * @param destTitle -
	 *            название направления
	 */
	public void updateCode(String code, String destTitle) {
		try {
			// The DestManager is loaded first, so getCode finds an existing title instead of
			// inserting it again.
			DestManager du = new DestManager(con, mid);
			du.load();
			// getCode returns the existing id or inserts the title; if that insert fails it
			// returns 0, and 0 is then stored as dest_id.
			int destId = du.getCode(destTitle);
			// Only dest_id is written here, so an existing row keeps its start and end levels.
			String query = "UPDATE " + tableName + " SET dest_id=? WHERE code=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, destId);
			ps.setString(2, code);
			if (ps.executeUpdate() == 0) {
				ps.close();
				query = "INSERT INTO " + tableName + " (code, dest_id) VALUES (?, ?)";
				ps = con.prepareStatement(query);
				ps.setString(1, code);
				ps.setInt(2, destId);
				ps.executeUpdate();
				ps.close();
			} else {
				ps.close();
			}

			ServerUtils.changeLastModificationTime(con, "zone_map_" + mid);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Удалить код
	 *
	 * @param code
	 */
	public void deleteCode(String code) {
		try {
			String query = "DELETE FROM " + tableName + " WHERE code=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setString(1, code);
			ps.executeUpdate();
			ps.close();

			// Recorded even when no row matched the code.
			ServerUtils.changeLastModificationTime(con, "zone_map_" + mid);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * метод для удаления всех кодов из таблицы
	 */
	public void deleteAllCodes() {
		try {
			String query = "DELETE FROM " + tableName;
			// Removes every row of the table; no modification time is recorded here, unlike in the
			// other writes.
			con.prepareStatement(query).executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Возвращает дерево географических кодов конкретной карты зоны
	 *
	 */
	public GeographicCode getRootCode(int mapId) {
		try {
			// Zone titles are read once and then looked up by zone id for each row.
			Map<Integer, String> zoneTitles = new ZoneManager(con, mid).getZoneTitles();

			String query = null;
			GeographicCode root = new GeographicCode();
			root.setCode("");
			// path is a stack holding the current ancestor chain, indexed by depth: path[0] is the
			// root with code "" and each deeper slot holds a code that extends the one above it,
			// so the root plus at most 19 nested codes fit.
			GeographicCode path[] = new GeographicCode[20];

			// Both joins are LEFT, so codes with no destination, or with no zone in this map,
			// still appear. mapId sits in the join condition rather than in WHERE, so it only
			// decides which zone is attached. ORDER BY code places every code after all of its
			// prefixes, and the tree build below relies on that.
			query = "SELECT gc.code, gc.dest_id, dest.title, zone_id FROM "
					+ tableName
					+ " as gc LEFT JOIN "
					+ destTableName
					+ " as dest ON dest.id=gc.dest_id"
					+ " LEFT JOIN "
					+ TableManager.getTable(con, mid, "zone_map_item_")
					+ " as zone ON (zone.map_id=? AND zone.code=gc.code)"
					+ " ORDER BY code";

			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, mapId);
			String lastCode = root.getCode();
			int level = 0;
			path[level] = root;

			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				String currCode = rs.getString(1);
				// создаем новый элемент
				GeographicCode code = new GeographicCode();
				code.setCode(currCode);
				code.setDestId(rs.getInt(2));
				code.setDest(rs.getString(3));

				// getInt yields 0 for a NULL zone_id, so codes without a zone in this map are left
				// with no zone set.
				int zoneId = rs.getInt(4);
				if (zoneId > 0) {
					code.setZoneId(zoneId);
					code.setZone(zoneTitles.get(zoneId));
				}

				// поиск элемента в дереве
				if (!currCode.startsWith(lastCode)) {
					// Pops the stack until a stored code is a prefix of the current one; the
					// root's "" matches any code, so level stops at 0 at the latest. With rows 7,
					// 7495, 7499, 8: 7495 hangs under 7; 7499 does not start with 7495, so level
					// drops to 1, where 7 matches; 8 drops to 0 and hangs under the root.
					while (--level >= 0 && !currCode.startsWith(path[level].getCode()))
						;
				}
				// получаем родителя и вносим созданный элемент в список его
				// наследников
				GeographicCode parent = path[level];
				// When the code extends the previous one, level still points at the previous row's
				// slot, so that row becomes the parent without any popping.
				parent.addSubCode(code);
				// запоминаем элемент
				path[++level] = code;
				// lastCode keeps the previous row, which the next iteration tests first as the
				// likeliest parent.
				lastCode = currCode;
			}
			rs.close();
			ps.close();
			return root;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, so callers get null rather than a partial tree.
		return null;
	}

	/**
	 * Возвращает дерево географических кодов, при destinationTitle
	 * с названиями направлений
	 *
	 */
	public GeographicCode getRootCode(boolean destinationTitle) {

		// Without titles, the unjoined query of getRootCode() is used.
		if (!destinationTitle) {
			return getRootCode();
		}

		try {


			String query = null;
			GeographicCode root = new GeographicCode();
			root.setCode("");
			GeographicCode path[] = new GeographicCode[20];

			// Builds the tree the same way as getRootCode(int), with start and end levels and the
			// destination title but no zone data.
			query = "SELECT gc.code, gc.dest_id, gc.start_level, gc.end_level, dest.title FROM "
					+ tableName
					+ " as gc LEFT JOIN "
					+ destTableName
					+ " as dest ON dest.id=gc.dest_id"
					+ " ORDER BY code";

			PreparedStatement ps = con.prepareStatement(query);
			String lastCode = root.getCode();
			int level = 0;
			path[level] = root;

			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				String currCode = rs.getString(1);
				// создаем новый элемент
				GeographicCode code = new GeographicCode();
				code.setCode(currCode);
				code.setDestId(rs.getInt(2));
				code.setStartLevel(rs.getInt(3));
				code.setEndLevel(rs.getInt(4));
				code.setDest(rs.getString(5));

				// поиск элемента в дереве
				if (!currCode.startsWith(lastCode)) {
					while (--level >= 0 && !currCode.startsWith(path[level].getCode()))
						;
				}
				// получаем родителя и вносим созданный элемент в список его
				// наследников
				GeographicCode parent = path[level];
				parent.addSubCode(code);
				// запоминаем элемент
				path[++level] = code;
				lastCode = currCode;
			}
			rs.close();
			ps.close();
			return root;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Возвращает дерево географических кодов
	 *
	 */
	public GeographicCode getRootCode() {
		try {
			String query = null;
			GeographicCode root = new GeographicCode();
			root.setCode("");
			GeographicCode path[] = new GeographicCode[20];
			// Reads only this table, so nodes carry ids and levels but no destination title.
			query = "SELECT code, dest_id, start_level, end_level FROM "
					+ tableName + " ORDER BY code";
			PreparedStatement ps = con.prepareStatement(query);
			String lastCode = root.getCode();
			int level = 0;
			path[level] = root;

			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				String currCode = rs.getString(1);
				// создаем новый элемент
				GeographicCode code = new GeographicCode();
				code.setCode(currCode);
				code.setDestId(rs.getInt(2));
				code.setStartLevel(rs.getInt(3));
				code.setEndLevel(rs.getInt(4));

				// поиск элемента в дереве
				if (!currCode.startsWith(lastCode)) {
					while (--level >= 0 && !currCode.startsWith(path[level].getCode()))
						;
				}
				// получаем родителя и вносим созданный элемент в список его
				// наследников
				GeographicCode parent = path[level];
				parent.addSubCode(code);
				// запоминаем элемент
				path[++level] = code;
				lastCode = currCode;
			}
			rs.close();
			ps.close();
			return root;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * метод для загрузки кодов из текстовых данных
	 *
	 * @param data -
	 *            данные для загрузки
	 * @param addNew -
	 *            флаг добавления
	 * @param updateExist -
	 *            флаг обновления
	 */
	public void loadFromFile(String data, boolean addNew, boolean updateExist) {
		try {
			// Titles are loaded once for the whole import; new titles found in the data are
			// inserted and cached as they appear.
			DestManager du = new DestManager(con, mid);
			du.load();
			String query = null;

			query = "INSERT INTO "
					+ tableName
					+ " (code, dest_id, start_level, end_level) VALUES (?, ?, ?, ?)";
			// Both statements are prepared once and reused for every line.
			PreparedStatement psInsert = con.prepareStatement(query);

			query = "UPDATE " + tableName + " SET dest_id=?, start_level=?, end_level=? WHERE code=?";
			PreparedStatement psUpdate = con.prepareStatement(query);

			// StringTokenizer drops empty tokens, so blank lines are skipped.
			StringTokenizer st = new StringTokenizer(data, "\n");
			while (st.hasMoreTokens()) {
				String line = st.nextToken();
				// Fields are separated by tabs, with optional whitespace around each tab; "7495 \t
				// Moscow\t1\t3" yields code 7495, title Moscow and levels 1 and 3. Missing
				// trailing fields keep the defaults below: no title, dest id 0 and levels 0.
				String code_dest[] = line.split("\\s*\t\\s*");
				String code = code_dest[0];
				// A line is kept only if Utils.parseLong gives a value above zero for its code
				// field, but the raw string is what gets stored, so "0495" is kept and stored with
				// its leading zero.
				if (Utils.parseLong(code) <= 0) {
					continue;
				}
				int destCode = 0;
				String destTitle = null;
				int startLevel = 0;
				int endLevel = 0;
				if (code_dest.length > 1) {
					destTitle = code_dest[1].trim();
				}
				if (code_dest.length > 2) {
					startLevel = Utils.parseInt(code_dest[2].trim());
				}
				if (code_dest.length > 3) {
					endLevel = Utils.parseInt(code_dest[3].trim());
				}
				// A blank or missing title leaves dest id 0; a title not seen before is added to
				// the destination table through getCode.
				if (Utils.notBlankString(destTitle)) {
					destCode = du.getCode(destTitle);
				}

				// Flag combinations: update alone touches only existing codes. Add alone inserts
				// without checking, so a code that is already present fails on the primary key and
				// is skipped. Both together update, or else insert. Neither writes no code, though
				// new titles were still added above.
				boolean needInsert = true;
				if (updateExist) {
					psUpdate.setInt(1, destCode);
					psUpdate.setInt(2, startLevel);
					psUpdate.setInt(3, endLevel);
					psUpdate.setString(4, code);
					needInsert = psUpdate.executeUpdate() == 0;
				}
				if (addNew && needInsert) {
					psInsert.setString(1, code);
					psInsert.setInt(2, destCode);
					psInsert.setInt(3, startLevel);
					psInsert.setInt(4, endLevel);
					// A failing insert is swallowed for that line alone, so the rest of the import
					// continues.
					try {
						psInsert.executeUpdate();
					} catch (java.lang.Exception e) {
						// just ignore
					}
				}
			}

			// One modification time is recorded after all lines, not one per line.
			ServerUtils.changeLastModificationTime(con, "zone_map_" + mid);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * метод для экспорта таблицы в файл
	 *
	 * @param prefix
	 * @return
	 */
	public String exportToFile(String prefix) {
		// Room for 20,000,000 characters is reserved up front.
		StringBuilder result = new StringBuilder(20000000);
		try {
			// грузим таблицу для кода назначений
			DestManager du = new DestManager(con, mid);

			// запрос для выборки
			String query = "SELECT g_code.code, dest.title, g_code.start_level, g_code.end_level FROM "
					+ tableName
					+ " AS g_code  LEFT JOIN "
					+ du.getTableName()
					+ " dest ON g_code.dest_id=dest.id";
			// With a prefix, only codes that start with it are exported, and the prefix itself is
			// excluded: prefix 7 returns 74 and 7495 but not 7.
			boolean hasPrefix = Utils.notBlankString(prefix);
			if (hasPrefix) {
				query += " WHERE g_code.code LIKE ? AND g_code.code!=? ";
			}
			query += " ORDER BY g_code.code";

			PreparedStatement ps = con.prepareStatement(query);
			if (hasPrefix) {
				ps.setString(1, prefix + "%");
				ps.setString(2, prefix);
			}
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				// грузим полученную выборку в список
				result.append(rs.getString(1));
				// Each line is the code, title, start level and end level joined by tabs, the same
				// layout loadFromFile reads; a NULL column is appended as the text null.
				result.append("\t").append(rs.getString(2));
				result.append("\t").append(rs.getString(3));
				result.append("\t").append(rs.getString(4));
				result.append("\n");
			}
			rs.close();
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After an error, the text gathered so far is returned.
		return result.toString();
	}

	/**
	 * Возвращает список кодов из базы
	 *
	 * @return
	 */
	public List<GeographicCode> getGeographicCodeList() {
		// A flat list in code order, without the parent links that the getRootCode methods build.
		List<GeographicCode> result = new ArrayList<GeographicCode>(10000);
		try {
			PreparedStatement ps = null;
			String query = null;
			ResultSet rs = null;
			query = "SELECT gc.code, gc.dest_id, gc.start_level, gc.end_level, dest.title FROM "
					+ tableName
					+ " AS gc LEFT JOIN "
					+ destTableName
					+ " as dest ON dest.id=gc.dest_id"
					+ " ORDER BY gc.code";
			ps = con.prepareStatement(query);
			rs = ps.executeQuery();
			while (rs.next()) {
				GeographicCode code = new GeographicCode();
				code.setCode(rs.getString(1));
				code.setDestId(rs.getInt(2));
				// The title comes from column 5; codes with no matching destination get a null
				// title.
				code.setDest(rs.getString(5));
				code.setStartLevel(rs.getInt(3));
				code.setEndLevel(rs.getInt(4));
				result.add(code);
			}
			rs.close();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
}
