package seltevo.billing.server.tariff.voice.bean;

/**
 * One entry of a zone map, linking a geographic code, within a given map, to a tariff zone along
 * with its start and end levels.
 */
public class ZoneMapItem {
	/** id карты */
	private int mapId;
	/** географический код */
	private String gCode;
	/** id тарифицируемой зоны */
	private int zoneId;
	/** начальный уровень */
	private int levelStart;
	/** конечный уровень */
	private int levelEnd;

	/**
	 * @return the zoneId
	 */
	public int getZoneId() {
		return zoneId;
	}

	/**
	 * @param zoneId
	 *            the zoneId to set
	 */
	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}

	/**
	 * @return the gCode
	 */
	public String getGCode() {
		return gCode;
	}

	/**
	 * @param code
	 *            the gCode to set
	 */
	public void setGCode(String code) {
		gCode = code;
	}

	/**
	 * @return the mapId
	 */
	public int getMapId() {
		return mapId;
	}

	/**
	 * @param mapId
	 *            the mapId to set
	 */
	public void setMapId(int mapId) {
		this.mapId = mapId;
	}

	/**
	 * @return the levelEnd
	 */
	public final int getLevelEnd() {
		return levelEnd;
	}

	/**
	 * @param levelEnd the levelEnd to set
	 */
	public final void setLevelEnd(int levelEnd) {
		this.levelEnd = levelEnd;
	}

	/**
	 * @return the levelStart
	 */
	public final int getLevelStart() {
		return levelStart;
	}

	/**
	 * @param levelStart the levelStart to set
	 */
	public final void setLevelStart(int levelStart) {
		this.levelStart = levelStart;
	}


}
