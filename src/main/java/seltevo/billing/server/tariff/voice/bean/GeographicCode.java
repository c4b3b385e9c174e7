/*
 * Mutable bean for one geographic code: the code string with its direction (destId, dest), a
 * startLevel/endLevel pair and its zone (zoneId, zone), plus child codes collected by addSubCode.
 * Each id field has a matching name field that is set separately, and every setter stores its
 * value as given.
 */
package seltevo.billing.server.tariff.voice.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Узел дерева географических кодов: код (префикс номера), направление, уровни и зона;
 * потомки - коды, которые продолжают этот код.
 */
public class GeographicCode {
	private String code;
	private int destId;
	private String dest;
	private int startLevel;
	private int endLevel;
	private int zoneId;
	private String zone;
	/**
	 * Created with the bean, so addSubCode never meets null; getSubList hands out this same list,
	 * so changes made through it show in the node.
	 */
	private List<GeographicCode> subList = new ArrayList<GeographicCode>();

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDestId() {
		return destId;
	}

	public void setDestId(int destId) {
		this.destId = destId;
	}

	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public int getStartLevel() {
		return startLevel;
	}

	public void setStartLevel(int startLevel) {
		this.startLevel = startLevel;
	}

	public int getEndLevel() {
		return endLevel;
	}

	public void setEndLevel(int endLevel) {
		this.endLevel = endLevel;
	}

	public int getZoneId() {
		return zoneId;
	}

	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public List<GeographicCode> getSubList() {
		return subList;
	}

	public void addSubCode(GeographicCode code) {
		subList.add(code);
	}
}
