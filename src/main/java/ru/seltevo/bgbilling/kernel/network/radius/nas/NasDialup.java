/*
 * Holds one NAS record: its address as a number, id, identifier, vendor code, secret, script,
 * configuration id, common configuration ids, parsed Preferences and raw configuration text; -1
 * and the empty string mark unset fields.
 */
package ru.seltevo.bgbilling.kernel.network.radius.nas;

import ru.seltevo.bgbilling.common.bean.IPUtils;
import ru.seltevo.common.Preferences;

public class NasDialup {

	private long ipAddr = -1;
	private int id = -1;
	private String identifier = "";
	private int vendor = -1;
	private String secret = "";
	private String script = "";
	private int configId = -1;

	private String commonConfigIds = "";
	private Preferences config;

	public void setId(int value) {
		this.id = value;
	}

	public long getIpAddr() {
		return this.ipAddr;
	}

	public void setIpAddr(long ipAddr) {
		this.ipAddr = ipAddr;
	}

	public void setConfigId(int configId) {
		this.configId = configId;
	}

	public void setVendor(int value) {
		this.vendor = value;
	}

	public void setIdentifier(String value) {
		this.identifier = value;
	}

	/**
	 * The parsed configuration is stored as given; getConfig falls back when it was never set.
	 */
	public void setConfig(Preferences setup) {
		this.config = setup;
	}

	public void setSecret(String value) {
		this.secret = value;
	}

	public String getScript() {
		return this.script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	@Override
	public String toString() {
		// Lists only the address, identifier and vendor, so the secret does not appear in logs.
		StringBuffer sb = new StringBuffer();
		sb.append(" NAS [ IP=").append(IPUtils.convertLongIpToString(this.ipAddr)).append(
				"; Identifier=").append(this.identifier).append("; Vendor=").append(
				this.vendor).append(" ]");
		return sb.toString();
	}

	public int getId() {
		return id;
	}

	public Preferences getConfig() {
		// Never returns null: without a stored configuration it hands back a new empty Preferences
		// each time, and changes made to that one are not kept.
		return config != null ? config : new Preferences();
	}

	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Returns the same field as getIpAddr.
	 */
	public long getIpAddress() {
		return ipAddr;
	}

	public String getSecret() {
		return this.secret;
	}

	public int getVendor() {
		return vendor;
	}

	public int getConfigId() {
		return configId;
	}

	public void setCommonConfigIds(String commonConfigIds) {
		this.commonConfigIds = commonConfigIds;
	}

	public String getCommonConfigIds() {
		return commonConfigIds;
	}

	public String getConfigString() {
		return configString;
	}

	public void setConfigString(String configString) {
		this.configString = configString;
	}
	/**
	 * Unlike the other strings it starts as null until setConfigString is called.
	 */
	private String configString;
}
