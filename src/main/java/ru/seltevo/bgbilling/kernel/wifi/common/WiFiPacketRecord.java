/*
 * Immutable holder for one IPv4 address packed into an int.
 */
package ru.seltevo.bgbilling.kernel.wifi.common;

public class WiFiPacketRecord {
	private final int ip;

	public WiFiPacketRecord(int ip) {
		this.ip = ip;
	}

	public int getIp() {
		return ip;
	}
}
