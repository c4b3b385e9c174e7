/*
 * Checks and kills connections by exchanging UDP packets with a WiFi controller at the configured
 * host and port, using the NAS secret. Each session stores the client's IPv4 address as a decimal
 * number in its NAS port. communicate sends that address in a one-record packet, type 1 for a
 * check or 3 for a kill, over one shared socket, and returns the first record of the reply. A
 * check whose reply carries the same address sets the connection working, and any other reply or
 * no reply sets it suspended.
 */
package ru.seltevo.bgbilling.kernel.network.radius.inspectors;

import seltevo.billing.server.processor.dialup.DialUpSessionRealtime;
import seltevo.billing.server.radius.RadiusSetup;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Map;

import ru.seltevo.bgbilling.common.bean.IPUtils;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnection;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnectionInspector;
import ru.seltevo.bgbilling.kernel.wifi.common.WiFiPacket;
import ru.seltevo.bgbilling.kernel.wifi.common.WiFiPacketRecord;
import ru.seltevo.bgbilling.kernel.wifi.common.WiFiUtil;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;

public class WiFiConnectionInspector extends NasConnectionInspector
{

	DatagramSocket socket = null;
	private int port;
	private String host;
	private String secret;

	public WiFiConnectionInspector(RadiusSetup setup, InetAddress nasIPAddress, byte[] secret, Map<String, ? extends NasConnection<?>> cons, ParameterMap conf,
	    NasConnectionInspector old)
	{
		super(setup, nasIPAddress, secret, cons, conf, old);

		try
		{
			socket = new DatagramSocket();
			// Each receive waits at most 3000 ms for a reply.
			socket.setSoTimeout(3000);
		}
		catch(SocketException e)
		{
			e.printStackTrace();
		}

		try
		{
			// The host defaults to the NAS address, and the secret bytes map one to one to chars
			// under ISO-8859-1.
			host = conf.get("nas.inspector.wifi.host", nasIPAddress.getHostAddress());
			port = conf.getInt("nas.inspector.wifi.port", 0);
			this.secret = new String(secret, "ISO-8859-1");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void sendCheckRequest(NasConnection<?> nasCon)
	{
		DialUpSessionRealtime ses = (DialUpSessionRealtime)nasCon.getSession();
		try
		{
			long ip = Long.valueOf(ses.getNasPort());

			// The cast keeps the low 32 bits, so 4294967295 becomes -1, and unsignedIntToLong
			// turns the reply's -1 back into 4294967295 so the comparison matches.
			WiFiPacketRecord packetIn = communicate((int)ip, (byte)1);

			if (packetIn != null && Utils.unsignedIntToLong(packetIn.getIp()) == ip)
			{
				// Only working and suspended are switched; a waiting or stopped connection keeps
				// its status while the result is still logged.
				if (nasCon.getStatus() == NasConnection.Status.suspended)
					nasCon.setStatus(NasConnection.Status.working);

				ses.addLogInfo("ip " + IPUtils.convertLongIpToString(ip) + " is alive ");
			}
			else
			{
				if (nasCon.getStatus() == NasConnection.Status.working)
					nasCon.setStatus(NasConnection.Status.suspended);

				ses.addLogInfo("ip " + IPUtils.convertLongIpToString(ip) + " is dead ");
			}
		}
		catch(Exception e)
		{
			// A non-numeric NAS port or a failed exchange is logged and leaves the status
			// unchanged.
			ses.addLogError("WiFi check request error , host=" + getHost() + ", msg=" + e.getMessage());
		}
	}

	@Override
	public long sendKillRequest(NasConnection<?> nasCon)
	{
		DialUpSessionRealtime ses = (DialUpSessionRealtime)nasCon.getSession();
		ses.addLogDebug("start wifi killer...");
		try
		{
			long ip = Long.valueOf(ses.getNasPort());

			WiFiPacketRecord packetIn = communicate((int)ip, (byte)3);

			if(packetIn != null && packetIn.getIp() == ip)
			{
			}
		}
		catch(Exception e)
		{
			ses.addLogError("WiFi kill request error , host=" + getHost() + ", msg=" + e.getMessage());
		}

		ses.addLogDebug("end wifi killer...");
		return 0;
	}

	private WiFiPacketRecord communicate(int ip, byte wifiRequestType) throws IOException
	{
		WiFiPacketRecord result = null;

		WiFiPacket packetOut = new WiFiPacket();
		packetOut.setSecret(secret);
		packetOut.setType(wifiRequestType);
		packetOut.add(ip);
		WiFiUtil.sendPacket(socket, packetOut, host, port);

		// The reply is read from the same socket right after sending, and a null result makes the
		// check treat the address as dead.
		WiFiPacket packetIn = WiFiUtil.recievePacket(socket, secret);
		if(packetIn != null)
			result = packetIn.getFirstRecord();

		return result;
	}

}
