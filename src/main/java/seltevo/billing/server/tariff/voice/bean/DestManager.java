package seltevo.billing.server.tariff.voice.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import ru.seltevo.bgbilling.server.util.ServerUtils;

/**
 * Caches the title-to-id mapping of the module's dest_ table and creates a missing title when it
 * is first asked for.
 */
public class DestManager {
	/** соединение */
	private Connection con;
	/** имя таблицы */
	private String tableName;
	/** таблица названий распределения */
	private Map<String, Integer> values = new HashMap<String, Integer>(20000);

	public DestManager(Connection con, int mid) {
		this.con = con;
		this.tableName = TableManager.getTable(con, mid, "dest_");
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
	 * грузит таблицу в оперативную память
	 */
	public void load() {
		try {
			String query = "SELECT id, title FROM " + tableName;
			PreparedStatement ps = con.prepareStatement(query);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				// A repeated title keeps the id of the last row read, so a duplicate title
				// resolves to only one of its ids.
				values.put(rs.getString(2), rs.getInt(1));
			}
			rs.close();
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Получить id по названию, если его не существует, то создаем его
	 *
	 * @param value
	 * @return
	 */
	public int getCode(String value) {
		Integer result = values.get(value);
		// Lookups go only to the in-memory map, so unless load() was called first, every known
		// title is inserted again as a new row.
		if (result == null) {
			result = insertValue(value);
		}
		return result;
	}

	/**
	 * добавляет название в таблицу
	 *
	 * @param value
	 */
	private int insertValue(String value) {
		int result = 0;
		// With no table name nothing is inserted and the method returns 0, the same value it
		// returns when the insert fails.
		if (tableName != null) {
			try {
				String query = "INSERT INTO " + tableName
						+ " (title) VALUES (?)";
				PreparedStatement ps = con.prepareStatement(query,
						PreparedStatement.RETURN_GENERATED_KEYS);
				ps.setString(1, value);
				ps.executeUpdate();
				result = ServerUtils.lastInsertId(ps);
				ps.close();
				// The new id is cached so that later calls for the same title do not insert it
				// again.
				values.put(value, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}
}
