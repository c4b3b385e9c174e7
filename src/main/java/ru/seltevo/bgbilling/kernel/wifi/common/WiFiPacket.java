/*
 * Binary UDP message made of a type byte and a list of IPv4 addresses held as ints, with a digest
 * trailer. serialize writes the type as 1 byte, the count as a 4-byte big-endian int, each IP as a
 * 4-byte int, then a length byte and the digest text; parse reads the same layout back. When a
 * secret is set, the digest is Utils.getDigest over the dotted IP strings joined together and
 * followed by the secret, so both ends need the same secret.
 */
package ru.seltevo.bgbilling.kernel.wifi.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.bean.IPUtils;
import ru.seltevo.common.Utils;

public class WiFiPacket {

	public static final byte TYPE_CHECK_RADIUS = 1;
	public static final byte TYPE_CHECK_CLIENT = 2;
	public static final byte TYPE_KILL = 3;
	public static final byte TYPE_ANSWER = 5;

	/**
	 * An empty secret turns off digest checking in parse and digest writing in serialize.
	 */
	private String secret = "";

	byte type = 1;
	List<WiFiPacketRecord> ipList = new ArrayList<WiFiPacketRecord>();
	/**
	 * Filled only by add, so getIpRecord finds nothing for records read by parse.
	 */
	Map<Integer, WiFiPacketRecord> ipMap = new HashMap<Integer, WiFiPacketRecord>();


	/**
	 * @see WiFiPacket#TYPE_CHECK_RADIUS
	 * @see WiFiPacket#TYPE_CHECK_CLIENT
	 */
	public byte getType() {
		return type;
	}

	/**
	 * @see WiFiPacket#TYPE_CHECK_RADIUS
	 * @see WiFiPacket#TYPE_CHECK_CLIENT
	 */
	public void setType(byte type) {
		this.type = type;
	}

	public boolean parse(byte[] data) {
		try {
			ipList.clear();
			ByteArrayInputStream binput = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(binput);
			type = in.readByte();
			if (type != TYPE_CHECK_RADIUS && type != TYPE_CHECK_CLIENT && type != TYPE_KILL && type != TYPE_ANSWER) {
				throw new RuntimeException("Unxpected type of WiFi packet!!");
			}
			int count = in.readInt();
			// The header is 5 bytes plus 4 per IP. For example, a count of 2 needs at least 13
			// bytes before any digest.
			if (1 + 4 + count * 4 > data.length) {
				throw new RuntimeException("length of count > length of wifi packet");
			}

			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < count; i++) {
				int ip = in.readInt();
				WiFiPacketRecord record = new WiFiPacketRecord(ip);
				ipList.add(record);
				buffer.append(IPUtils.convertIpToString(record.getIp()));
			}

			if (!Utils.isEmptyString(secret)) {
				buffer.append(secret);
				String digest = Utils.getDigest(buffer.toString(), "UTF-8");
				// A length byte of 0 leaves incomingDigest null, which never equals the computed
				// digest, so the packet is rejected.
				byte len = in.readByte();
				byte[] buff = new byte[len];
				in.read(buff);
				String incomingDigest = null;
				if (len > 0) {
					incomingDigest = new String(buff, Charset.forName("UTF-8"));
				}
				if (!digest.equals(incomingDigest)) {
					throw new RuntimeException("security error: digest error!");
				}
			}
			// A packet with zero IPs counts as unparsed, and callers treat false as no usable
			// packet.
			if (ipList.size() == 0) {
				return false;
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// I/O errors, such as data that ends before the IPs or the digest, are printed and
		// reported as false.
		return false;
	}

	public byte[] serialize() {
		// This is only the initial capacity; the stream grows to hold the digest trailer.
		int size = 1 + 4 + ipList.size() * 4;
		byte[] data = null;
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream(size);
			DataOutputStream out = new DataOutputStream(bout);
			out.writeByte(type);
			out.writeInt(ipList.size());

			StringBuffer buffer = new StringBuffer();
			for (WiFiPacketRecord record : ipList) {
				out.writeInt(record.getIp());
				buffer.append(IPUtils.convertIpToString(record.getIp()));
			}

			if (!Utils.isEmptyString(secret)) {
				buffer.append(secret);
				String digest = Utils.getDigest(buffer.toString(), "UTF-8");
				out.writeByte(digest.length());
				out.write(digest.getBytes(Charset.forName("UTF-8")));
			} else {
				// Without a secret, a single zero byte is written as an empty trailer, so the
				// layout always ends with a length byte.
				out.write(0);
			}
			out.flush();
			data = bout.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null if writing failed.
		return data;
	}

	public List<WiFiPacketRecord> getIpList() {
		return ipList;
	}

	public void clear() {
		ipList.clear();
		ipMap.clear();
	}

	public void add(int ip) {
		WiFiPacketRecord record = new WiFiPacketRecord(ip);
		add(record);
	}

	public void add(WiFiPacketRecord record) {
		// Stores its own copy of the record. A duplicate IP adds a second list entry but replaces
		// the map entry.
		WiFiPacketRecord pair = new WiFiPacketRecord(record.getIp());
		ipList.add(pair);
		ipMap.put(pair.getIp(), pair);
	}

	public WiFiPacketRecord getIpRecord(int ip) {
		return ipMap.get(ip);
	}

	public WiFiPacketRecord getFirstRecord() {
		return ipList.size() > 0 ? ipList.get(0) : null;
	}

	public StringBuffer print() {
		StringBuffer result = new StringBuffer();
		result.append("packet start............" + "\n");
		result.append("type : " + type + "\n");
		result.append("count : " + ipList.size() + "\n");
		for (WiFiPacketRecord record : ipList) {
			// Prints the raw int, not the dotted form.
			result.append("ip : " + record.getIp() + "\n");
		}
		result.append("packet end............" + "\n");
		return result;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}
}
