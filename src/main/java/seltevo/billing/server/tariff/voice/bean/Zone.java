package seltevo.billing.server.tariff.voice.bean;

/**
 * Зона модуля: строка таблицы tariff_zone_&lt;mid&gt; (id, title).
 */
public class Zone {
	private int id;
	private String title;

	/**
	 * There are no setters, so id and title stay as given here.
	 */
	public Zone(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
