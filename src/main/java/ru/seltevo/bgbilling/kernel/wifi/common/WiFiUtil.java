/*
 * Helpers for two channels: UDP exchange of WiFiPacket over a DatagramSocket, and form-encoded
 * HTTP POSTs to the billing server that return XML. The IP helpers convert between dotted strings,
 * 4-byte arrays and big-endian ints, which is the int form WiFiPacket puts on the wire.
 * getDocument sends each request with Basic authorization and a fresh random token that
 * CommonTransferManager.checkAnswer verifies in the reply. checkStatus then pulls an error message
 * out of such a reply.
 */
package ru.seltevo.bgbilling.kernel.wifi.common;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.CommonTransferManager;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.io.Base64;

public class WiFiUtil {
	/**
	 * 11 11 11 11
	 */
	public static String getIp(byte[] data, int from) {
		byte[] ip = new byte[4];

		// Copies the 4 bytes starting at from; this throws if fewer than 4 remain.
		System.arraycopy(data, from, ip, 0, 4);
		return getIp(ip);
	}

	/**
	 * 11 11 11 11
	 */
	public static String getIp(byte[] ip) {
		String ipString = "";
		for (int i = 0; i < 4; i++) {
			// The unsigned conversion makes a byte above 127 print as, say, 200 rather than -56.
			ipString = ipString + Utils.unsignedByteToInt(ip[i]);
			if (i != 3)
				ipString = ipString + ".";
		}
		return ipString;
	}

	/**
	 * 11 11 11 11
	 */
	public static String getIp(int ip) {
		String ipString = "";
		int shift = 24;
		for (int i = 0; i < 4; i++) {
			// Shifts go 24, 16, 8, 0, and the mask drops sign extension, so 0xC0A80101 gives
			// 192.168.1.1.
			ipString = ipString + ((ip >> shift) & 0xFF);
			if (i != 3)
				ipString = ipString + ".";
			shift -= 8;
		}
		return ipString;
	}

	public static int getIp(String ip) {
			String[] ips = ip.split("\\.");
			long result = 0;
			int shift = 24;
			for (String str : ips) {
				result += Integer.valueOf(str) << shift;
				shift -= 8;
            }
			return (int)result;
	}

	public static int byteToInt(byte[] buf) {

		int result = 0;
		// Big-endian: the first byte is the most significant, so {1, 2} gives 258.
		int shift = (buf.length - 1) * 8;
		for (int i = 0; i < buf.length; i++) {
			result += Utils.unsignedByteToInt(buf[i]) << shift;
            shift -= 8;
        }
		return result;
	}

	public static void sendPacket(DatagramSocket socket, WiFiPacket packet) throws IOException {
		byte[] data = packet.serialize();
		// No address is given, so the socket must already be connected.
		DatagramPacket dataPack = new DatagramPacket(data, data.length);
		socket.send(dataPack);
	}

	public static void sendPacket(DatagramSocket socket, WiFiPacket packet, String host, int port) throws IOException {
		byte[] data = packet.serialize();
		DatagramPacket dataPack = new DatagramPacket(data, data.length, InetAddress.getByName(host), port);
		socket.send(dataPack);
	}

	public static WiFiPacket recievePacket(DatagramSocket socket, String secret) throws IOException {
		byte[] buf = new byte[4096];
		DatagramPacket dataPacketIn = new DatagramPacket(buf, buf.length);
		// receive truncates datagrams longer than the 4096-byte buffer, and parse is given the
		// whole buffer rather than the received length.
		socket.receive(dataPacketIn);
		WiFiPacket packetIn = new WiFiPacket();
		packetIn.setSecret(secret);
		if (!packetIn.parse(dataPacketIn.getData())) {
			// null means parse returned false; a bad type or digest still throws out of this
			// method.
			packetIn = null;
		}
		return packetIn;
	}
	
	/**
	 * Проверка ответа на статусы ошибки
	 * 
	 * @param doc
	 * @return строка с сообщением об ошибке
	 */
	public static String checkStatus(Document doc) {
		String result = null;
		if (doc == null) {
			return "неизвестная ошибка";
		} else {
			Element data = doc.getDocumentElement();

			// When the root is named data it is fetched again through XMLUtils.getNode. A missing
			// status attribute reads as an empty string, which leaves the result null.
			if ("data".equals(data.getNodeName())) {
				data = (Element) XMLUtils.getNode(doc, "data");
			}
			String status = data.getAttribute("status");
			if (status.equals("error") || status.equals("message")) {
				// A message is returned only for status error or message; null means no error.
				result = Utils.getMessage(doc);
			}
		}
		return result;
	}
	
	/**
	 * Получение и проверка ответа.
	 * 
	 * @return документ ответа сервера биллинга
	 */
	public static Document getDocument(Map<String,String> request, String host, String login, String password) throws BGException {
		Document doc = null;
		try {
			// A fresh 24-character token per request ties the reply to this call.
			String randomBytes = Utils.randomAlphanumeric(24);

			// This adds the token to the caller's map, so the map is changed, under a parameter
			// name built by Utils.swapWords.
			request.put(Utils.swapWords("GBiBllniSgceert"), randomBytes);

			// Формируем соединение
			URL url = new URL(host + "/executer");
			HttpURLConnection urlConnection = ((HttpURLConnection) url.openConnection());
			// Only the connect timeout is set here; reading the reply has no timeout in this code.
			urlConnection.setConnectTimeout(3000); // 3 секунды таймаут соединения
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-type",
                    "application/x-www-form-urlencoded");
			// Формируем авторизацию, закодированную с бейсе
            urlConnection.setRequestProperty(
                    "Authorization", "Basic " + Base64.encode(login+":"+password)
            );

			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.connect();

			// Each pair ends with an ampersand, including the last one. Try-with-resources closes
			// the body before the response code is read.
			try(BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream()))){
				for (Map.Entry<String, String> entry : request.entrySet()) {
					bw.write(URLEncoder.encode(entry.getKey(), "UTF-8"));
					bw.write("=");
					bw.write(URLEncoder.encode(entry.getValue(), "UTF-8"));
					bw.write("&");
				}
			}

			byte[] result = null;
			int responseCode = urlConnection.getResponseCode();
			// Any status other than 200 disconnects and raises BGException with the code.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				urlConnection.disconnect();
				throw new BGException("Ошибка обмена с сервером биллинга (http-"+responseCode+")");
			}
			result = Utils.readByBlock(urlConnection.getInputStream());
			urlConnection.disconnect();
			doc = XMLUtils.parseDocument(result, XMLUtils.ErrorShowType.EXCEPTION);
			// The parsed reply is rejected unless checkAnswer accepts it for the token sent above.
			if (!CommonTransferManager.checkAnswer(doc, randomBytes)) {
				throw new BGException("Ошибка обмена с сервером биллинга (digest)");
			}
		} catch (IOException ex) {
			// I/O failures are wrapped in BGException, so callers handle a single exception type.
			throw new BGException("Ошибка обмена с сервером биллинга", ex);
		}

		return doc;
	}
}
