package seltevo.billing.server.tariff.voice.bean;

/**
 * Карта зон модуля: строка таблицы zone_map_&lt;mid&gt; (id, title).
 */
public class ZoneMap {
	/**
	 * A plain holder: id is 0 and title is null until they are set.
	 */
	private int id;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
