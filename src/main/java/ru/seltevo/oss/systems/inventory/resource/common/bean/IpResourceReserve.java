/*
 * Holds one reservation of an address with a prefix length inside an IP resource, plus a timeout
 * and a reserve time; it is a plain mutable bean that checks nothing.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

public class IpResourceReserve {
	
	private int ipResourceId;
	private byte[] address;
	private short prefixLength;
	private long timeout;
	/**
	 * No constructor sets it, so it stays 0 until setReserveTime is called.
	 */
	private long reserveTime;
	
	public IpResourceReserve(int ipResourceId, byte[] address, short prefixLength, long timeout) {
		this.ipResourceId = ipResourceId;
		// The caller's array is kept as is, not copied.
		this.address = address;
		this.prefixLength =  prefixLength;
		this.timeout = timeout;
	}
	
	/**
	 * An IPv6 address passed here also gets prefix length 32.
	 */
	@Deprecated
	public IpResourceReserve(int ipResourceId, byte[] address, long timeout) {
		this.ipResourceId = ipResourceId;
		this.address = address;
		// гвоздим длину префикса для ipv4
		this.prefixLength = 32;
		this.timeout = timeout;
	}
	
	public int getIpResourceId() {
		return ipResourceId;
	}
	public void setIpResourceId(int ipResourceId) {
		this.ipResourceId = ipResourceId;
	}
	public byte[] getAddress() {
		return address;
	}
	public void setAddress(byte[] address) {
		this.address = address;
	}
	
	public short getPrefixLength() {
		return prefixLength;
	}

	public void setPrefixLength(short prefixLength) {
		this.prefixLength = prefixLength;
	}

	public long getTimeout() {
		return timeout;
	}
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}
	public long getReserveTime() {
		return reserveTime;
	}
	public void setReserveTime(long reserveTime) {
		this.reserveTime = reserveTime;
	}
	
	
}
