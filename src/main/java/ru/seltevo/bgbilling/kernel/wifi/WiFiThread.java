/*
 * Handles one incoming UDP request on its own thread: init stores the raw datagram bytes, the
 * sender's host and port, the shared socket and the secret, and run parses the bytes into a
 * WiFiPacket and answers through the manager. The reply is always a TYPE_ANSWER packet sent back
 * to the sender over the same socket. init must be called before start, because run reads only
 * those fields.
 */
package ru.seltevo.bgbilling.kernel.wifi;

import java.net.DatagramSocket;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.wifi.common.IpInfo;
import ru.seltevo.bgbilling.kernel.wifi.common.WiFiPacket;
import ru.seltevo.bgbilling.kernel.wifi.common.WiFiPacketRecord;
import ru.seltevo.bgbilling.kernel.wifi.common.WiFiUtil;

public class WiFiThread extends Thread {

	private static Logger log = LogManager.getLogger();

	private DatagramSocket socket = null;
	private WiFiManager manager = null;

	private byte[] data = null;
	private String host = null;
	private int port = 0;
	private String secret;

	public WiFiThread(WiFiManager manager) {
		this.manager = manager;
	}

	public void init(String host, int port, byte[] data, DatagramSocket socket, String secret) {
		this.host = host;
		this.port = port;
		this.data = data;
		this.socket = socket;
		this.secret = secret;
	}

	/**
	 * Any failure, including a packet that does not parse or fails its digest check, is only
	 * logged, and then nothing is sent back.
	 */
	public void run() {
		try {
			WiFiPacket packet = new WiFiPacket();
			packet.setSecret(secret);
			// parse returns false for an empty IP list or an I/O error and throws on a bad type or
			// digest; both cases end in the catch below.
			if (!packet.parse(data)) {
				throw new RuntimeException("can't parse WiFiPacket ");
			}
			proccessPacket(packet, host, port);
			log.debug("registered ips:");
			// Logs the manager's IP map after each request, turning the int keys into dotted form.
			for (Map.Entry<Integer, IpInfo> pair : manager.getIpHash().entrySet()) {
				log.debug(WiFiUtil.getIp(pair.getKey()));
			}
		} catch (Exception e) {
			log.error("error WiFiThread", e);
		}
	}

	/**
	 * type 1 - обычная проверка
	 * type 2 - проверка для логина WiFi клиента
	 * type 3 - убиваем сессию на сервере
	 */
	private void proccessPacket(WiFiPacket packetIn, String remoteHost, int remotePort) {
		synchronized (this) {
			List<WiFiPacketRecord> list = packetIn.getIpList();
			if (list.size() < 1)
				return;
			if (packetIn.getType() != WiFiPacket.TYPE_CHECK_RADIUS && packetIn.getType() != WiFiPacket.TYPE_CHECK_CLIENT
					&& packetIn.getType() != WiFiPacket.TYPE_KILL)
				return;
			// Only the first record is answered; any further IPs in the request are ignored.
			WiFiPacketRecord record = list.get(0);
			WiFiPacket packetOut = new WiFiPacket();
			packetOut.setType(WiFiPacket.TYPE_ANSWER);
			packetOut.setSecret(secret);
			if (packetIn.getType() == WiFiPacket.TYPE_CHECK_CLIENT || packetIn.getType() == WiFiPacket.TYPE_CHECK_RADIUS) {
				// checkRadius is true only for type 1. The reply carries the IP only when the
				// manager reports it alive, so an empty reply means not alive.
				boolean checkRadius = packetIn.getType() == WiFiPacket.TYPE_CHECK_RADIUS;
				if (manager.isIpAlive(record.getIp(), checkRadius)) {
					packetOut.add(record.getIp());
				}
			} else if (packetIn.getType() == WiFiPacket.TYPE_KILL) {
				manager.kill(record.getIp());
				// For a kill the IP is echoed back after manager.kill returns, as an
				// acknowledgement.
				packetOut.add(record.getIp());
			}
			try {
				log.info("send :" + packetOut.print());
				WiFiUtil.sendPacket(socket, packetOut, remoteHost, remotePort);
			} catch (Exception e) {
				// A send failure is logged and not rethrown.
				log.error("error send packet", e);
			}

		}
	}
}
