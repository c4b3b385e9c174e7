/*
 * Handles one received DHCP datagram on a pool thread. Server replies (OFFER, ACK, NAK) are
 * dropped unless the sender, when known, is a configured server. For OFFER and ACK the client MAC
 * and offered IP get an ARP record and a lease entry in the shared DHCPChecker, and the reply then
 * goes to the client on port 68, by broadcast or directly to yiaddr. Every other message type is
 * treated as a client request: the hop count is checked and raised, giaddr is filled with the
 * agent address if empty, and the packet goes to every configured server.
 */
package ru.seltevo.bgbilling.kernel.wifi.dhcp;

import seltevo.billing.server.ext.dhcp.DHCPPacket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.bean.IPUtils;
import ru.seltevo.bgbilling.kernel.wifi.common.WiFiUtil;
import ru.seltevo.bgbilling.kernel.wifi.server.util.ARPUtil;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Pair;

public class RelayThread extends Thread {

	private byte[] data = null;
	private DatagramSocket socket = null;
	private static Logger log = LogManager.getLogger();
	private byte[] agentHost = null;
	private DHCPChecker checker = null;
	private List<Pair<String,Integer>> hostPorts = new ArrayList<Pair<String,Integer> >();
	private InetAddress source = null;

	public void init(byte[] data, DatagramSocket socket, String agentHost,
			DHCPChecker checker,List<Pair<String,Integer>> hostPorts) {
		this.data = data;
		this.socket = socket;
		// The configured agent host is turned into 4 bytes here so each forwarded request can copy
		// it into giaddr.
		this.agentHost = Utils.convertIntToBytes(WiFiUtil.getIp(agentHost));
		this.checker = checker;
		this.hostPorts = hostPorts;
	}

	public void init(byte[] data, DatagramSocket socket, String agentHost,
			DHCPChecker checker,List<Pair<String,Integer>> hostPorts, InetAddress source) {
		init(data, socket, agentHost, checker, hostPorts);
		this.source = source;
	}

	/**
	 * Resolves each configured host on every call and matches any of its addresses; a host that
	 * fails to resolve is skipped, so if none resolve every reply is rejected.
	 */
	private boolean isFromServer(InetAddress address) {
		for (Pair<String,Integer> entry : hostPorts) {
			try {
				for (InetAddress serverAddr : InetAddress.getAllByName(entry.getFirst())) {
					if (address.equals(serverAddr)) {
						return true;
					}
				}
			} catch (IOException e) {
				log.debug("relay agent : can't resolve server host " + entry.getFirst());
			}
		}
		return false;
	}

	@Override
	public void run() {
		log.info("relay agent :  starting RelayThread.... ");
		ByteBuffer bb = ByteBuffer.wrap(data);
		log.debug("relay agent :  byte buffer recieved... ");
		DHCPPacket packet = DHCPPacket.getDHCPPacket(bb);
		log.debug("relay agent :  DHCP packet parsed... ");
		try {
			final byte messageType = packet.messageType;
			log.debug("relay agent : messageType = " + packet.getMessageTypeString());
			switch (messageType) {
				case 5 : // DHCPACK
				case 6 : // DHCPNAK
				case 2 : // DHCPOFFER
					log.debug("relay agent : recieved server answer..Sending it to client");
					// With no source address the check is skipped and the reply is relayed.
					if (source != null && !isFromServer(source)) {
						log.warn("relay agent : server answer from unknown host " + source + " ignored");
						return;
					}
					if(messageType == 5 || messageType == 2) {
						// The client MAC is taken from chaddr, using hlen as its length.
						String mac = ARPUtil.getMAC(packet.chaddr, packet.hlen);
						log.debug("relay agent :  mac = " + mac);
						String ip = WiFiUtil.getIp(packet.yiaddr);
						log.debug("relay agent :  ip = " + ip);							
	
						// опция 51 - время аренды адреса
						final DHCPPacket.DHCPOption option = packet.getOption((byte) 51);					
						if (option == null) {
							log.error("relay agent : can't find lease time option!!! ");
						} else {
						// If option 51 is missing, no ARP record or lease entry is added, and the
						// packet is still relayed.
						log.debug("relay agent :  option code =  " + option.code);
						// The option 51 value is decoded to a lease length in seconds, which
						// DHCPChecker adds to the current time.
						int  leaseTime = WiFiUtil.byteToInt(option.value);
						ARPUtil.addRecord(ip, mac);
						checker.addEntry(ip, mac, leaseTime);
						}
					}
					// flags below zero means its sign bit, the DHCP broadcast flag when the 16
					// bits are held as a signed value, is set; NAKs always go out by broadcast
					// since no address was assigned.
					if(packet.flags < 0 || messageType == 6) {
						log.debug("sending brodcast ");
						sendPacket(packet,"255.255.255.255",RelayAgent.CLIENT_PORT);
					} else {
						log.debug("sending direct ");
						sendPacket(packet,WiFiUtil.getIp(packet.yiaddr),RelayAgent.CLIENT_PORT);
					}
					break;
				default :
					log.debug("relay agent : recieved client request..Forwarding it to server ");
					// Requests that have already crossed more than 16 relays are dropped;
					// otherwise the hop count is raised before forwarding.
					if (packet.hops > 16){
						return;
					}
					packet.hops++;
					log.debug("relay agent : hops checked ");
	
					IPUtils.convertLongIpToString(Utils.unsignedIntToLong(Utils.convertBytesToInt(packet.giaddr)));
					// Only the first relay fills giaddr; a request that already carries one keeps
					// it, so the server answers that relay.
					if (!packet.isFromRelayAgent()) {
						log.debug("relay agent : agentHost ="
								+ IPUtils
										.convertLongIpToString(Utils
												.unsignedIntToLong(Utils
														.convertBytesToInt(agentHost))));
						// A new 4-byte array is filled from agentHost, so the shared agentHost
						// bytes are not placed in the packet itself.
						packet.giaddr = new byte[4];
						System.arraycopy(agentHost, 0, packet.giaddr, 0, 4);
						log.debug("relay agent : setting giaddr ="
								+ IPUtils.convertLongIpToString(Utils
										.unsignedIntToLong(Utils
												.convertBytesToInt(packet.giaddr))));
						
					} else {
						log.debug("request from other relay agent(giaddr already exists");
					}
					// Each configured server gets the same packet; an exception while sending to
					// one stops sending to those after it.
					for(Pair<String,Integer> entry : hostPorts) {						
						sendPacket(packet,entry.getFirst(),entry.getSecond());
					}
					break;
			}
	
			log.debug("relay agent : RelayThread - OK ");
		} catch (Exception e) {
            log.error("error RelayThread", e);
		}
	}

	/**
	 * Serializes on each call, so the hops and giaddr changes made earlier are included. It sends
	 * through the listener's socket, so packets leave from the port that listener is bound to.
	 */
	private final void sendPacket(final DHCPPacket packet, String host, int port) throws IOException {		
		byte[] data = packet.serialize();
		InetAddress inetAddr = InetAddress.getByName(host);
		DatagramPacket dataPacket = new DatagramPacket(data, data.length,inetAddr, port);

		log.debug("sending packet to host="+host+";port="+port);
		log.debug("inetAddr="+inetAddr);
		log.debug("inetAddr.getHostAddress="+inetAddr.getHostAddress());
		log.debug("inetAddr.getHostName="+inetAddr.getHostName());
		log.debug("inetAddr.getAddress="+inetAddr.getAddress());
		socket.send(dataPacket);

		log.debug("relay agent : sending packet - OK ");
	}
}
