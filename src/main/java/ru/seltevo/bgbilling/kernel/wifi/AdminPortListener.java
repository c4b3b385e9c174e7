/*
 * Runs a background thread that takes text admin commands as UDP datagrams on a loopback port and
 * answers each sender with a reply datagram. "stop" registers a shutdown callback that sends the
 * reply, halts the WiFi manager and exits the JVM. "status" replies with uptime and memory lines,
 * and any other text gets an "unknown command" reply.
 */
package ru.seltevo.bgbilling.kernel.wifi;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.bootstrap.Shutdown;

public class AdminPortListener extends Thread {

	private static Logger logger = LogManager.getLogger();
	private DatagramSocket socket;
	private WiFiManager manager = null;
	/**
	 * Set when the listener is built; getStatus measures uptime from this moment.
	 */
	private Date startTime = new Date();

	public AdminPortListener(int port, WiFiManager manager) {
		this.manager = manager;

		try {
			// Bound to the loopback address, so only datagrams sent from the same host reach this
			// socket.
			socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		} catch (Exception ex) {
			logger.error("Port " + port + " is busy! [" + ex.getMessage() + "]");
			// If binding fails for any reason the whole process exits with status 1, and start()
			// is never reached.
			System.exit(1);
		}
		// The thread starts from the constructor, so creating the object is enough to begin
		// listening.
		start();
	}

	@Override
	public void run() {
		// One 100-byte buffer serves every receive; a longer datagram is cut to 100 bytes by
		// receive().
		byte[] buffer = new byte[100];
		byte[] data = null;
		String command = null;

		while (true) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				data = packet.getData();

				// Only getLength() bytes are decoded because the shared buffer may still hold
				// bytes from an earlier, longer command; trim() lets "stop\n" match "stop".
				command = new String(data, 0, packet.getLength(), "ISO-8859-1")
						.trim();
				logger.info("Admin command: " + command);
				if (command.equals("stop")) {
					// The reply is not sent here but registered as a shutdown callback, which
					// keeps this packet for the sender's address and port.
					Shutdown.addOnShutdown(new Shutdown.OnShutdown() {

						@Override
						public void onShutdown() {
							try {
								sendResponse("OK stopping..", packet);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});

					manager.halt();

					System.exit(0);
				} else if (command.equals("status")) {
					sendResponse(getStatus(), packet);
				} else {
					sendResponse("Unknown admin command: " + command, packet);
				}
			} catch (Exception ex) {
				// Any exception is logged and the loop goes on, so one bad datagram or failed
				// reply does not end the listener.
				logger.error("AdminPortListener error " + ex.getMessage());
			}
		}
	}

	private void sendResponse(String responseStr, DatagramPacket inPacket)
			throws Exception {

		final int MAX_SIZE = 65533;
		// Replies over 65533 characters are cut to that length before encoding.
		if (responseStr.length() > MAX_SIZE)
			responseStr = responseStr.substring(0, MAX_SIZE);

		// ISO-8859-1 maps each character to one byte, so the byte count equals the character
		// count; characters outside that set become '?'.
		byte[] responseBytes = responseStr.getBytes("ISO-8859-1");

		DatagramPacket response = new DatagramPacket(responseBytes,
				responseBytes.length, inPacket.getAddress(),
				inPacket.getPort());
		socket.send(response);
	}

	private String getStatus() {
		// Builds three lines: a fixed "WiFiAgent" name, the uptime since startTime, and the memory
		// status.
		StringBuffer status = new StringBuffer();
		status.append("WiFiAgent");
		status.append("\n");
		status.append(ServerUtils.uptimeStatus(startTime));
		status.append("\n");
		status.append(Utils.memoryStatus());
		return status.toString();
	}

}
