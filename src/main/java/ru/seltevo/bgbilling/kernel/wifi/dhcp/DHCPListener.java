/*
 * Receives DHCP datagrams on one UDP port and hands each one to a RelayThread on a fixed-size
 * pool. init opens the socket, sizes the pool from dhcp.minThreadCount and dhcp.maxThreadCount,
 * and builds the ordered list of upstream server host and port pairs. run must start after init,
 * and returns at once if the socket could not be opened. The socket, agent host, checker and
 * server list are shared with every RelayThread, which sends its packets through the same socket.
 */
package ru.seltevo.bgbilling.kernel.wifi.dhcp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.wifi.GlobalConfig;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Pair;

public class DHCPListener extends Thread {

	private static Logger log = LogManager.getLogger();
	private DatagramSocket socket = null;
	private ThreadPoolExecutor pool;
	private String agentHost = null;
	private DHCPChecker checker = null;
	private List<Pair<String,Integer>> hostPorts = new ArrayList<Pair<String,Integer> >();

	public void init(int agentPort, DHCPChecker checker) {
		Setup setup = GlobalConfig.getGlobalConfig().getSetup();
		try {
			socket = new DatagramSocket(agentPort);
			int minCount = setup.getInt("dhcp.minThreadCount", 10);
			int maxCount = setup.getInt("dhcp.maxThreadCount", 10);
			pool = new ThreadPoolExecutor(minCount, maxCount, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

			agentHost = setup.get("dhcp.agent.host", null);		
			
			// ключи вида dhcp.servers.<N>.host / dhcp.servers.<N>.port, N начинается с 1
			ParameterMap values = setup.sub("dhcp.servers.");
			for(Entry<String,String> entry : values.entrySet()) {
				String longKey = entry.getKey();
				// A key such as 2.port is split at the first dot into index 2 and suffix port.
				String key = longKey.substring(0, longKey.indexOf("."));	
				Integer idx = Integer.valueOf(key);				
				// Pads the list with empty pairs so index N sits at position N-1; if 3.host comes
				// first, pairs 1, 2 and 3 are created, and 1 and 2 stay empty until their keys
				// appear.
				if(hostPorts.size() < idx) {
					for(int i = hostPorts.size(); i < idx; i++) {
						Pair<String,Integer> pair = new Pair<String,Integer>();
						hostPorts.add(pair);						
					}
				}
				Pair<String,Integer> pair = hostPorts.get(idx-1);
				String suffix = longKey.substring(longKey.indexOf(".")+1);
				if(suffix.equals("host")) {
					pair.setFirst(entry.getValue());
				} else if(suffix.equals("port")) {
					// 67 is passed as the default when the port value does not parse.
					pair.setSecond(Utils.parseInt(entry.getValue(), 67));
				}				
			}
			// With no dhcp.servers.N keys, the single server comes from dhcp.server.host and
			// dhcp.server.port, port 67 by default.
			if(hostPorts.size() == 0) {
				Pair<String,Integer> pair = new Pair<String,Integer>(setup.get("dhcp.server.host", null),setup.getInt("dhcp.server.port", 67));
				hostPorts.add(pair);
			}
			this.checker = checker;			
		} catch (SocketException e) {
            log.error("error init DHCPListener", e);
		}

	}

	@Override
	public void run() {
		if (socket == null)
			return;
		while (true) {
			try {
				// A new buffer for each packet, since the RelayThread keeps it and parses it later
				// on a pool thread.
				byte[] buf = new byte[4096];
				DatagramPacket inPacket = new DatagramPacket(buf, buf.length);

				socket.receive(inPacket);
				log.info(" packet recieved");
				RelayThread thread = new RelayThread();
				thread.init(buf, socket, agentHost, checker, hostPorts, inPacket.getAddress());

				// Polls every 200 ms until a pool thread is free; the pool queue is unbounded, so
				// this wait is what holds back new work.
				while (pool.getMaximumPoolSize() == pool.getActiveCount()) {
					Thread.sleep(200);
					log.warn("Relay agent : Wating for free Thread..");
				}
				pool.execute(thread);
			} catch (Exception e) {
	            log.error("error DHCPListener", e);
			}
		}
	}
}
