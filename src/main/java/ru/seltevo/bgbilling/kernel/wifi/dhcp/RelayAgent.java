/*
 * Starts the DHCP relay. One DHCPChecker is shared by a listener on port 67 and, when
 * dhcp.server.port is set to another value, by a second listener on that port; the checker thread
 * starts last. run returns once all are started, and the dhcp nested logging context is held only
 * during this startup.
 */
package ru.seltevo.bgbilling.kernel.wifi.dhcp;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.wifi.GlobalConfig;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.logging.BGNestedContext;

public class RelayAgent extends Thread {
	public static final String DHCP_LOG_NAME = "dhcp";
	private static Logger log = LogManager.getLogger();
	public final static int SERVER_PORT = 67;
	public final static int CLIENT_PORT = 68;

	@Override
	public void run() {
		BGNestedContext.push(DHCP_LOG_NAME);
		log.info("Starting DHCP Relay agent...");
		DHCPChecker checker = new DHCPChecker();
		DHCPListener listener = new DHCPListener();
		listener.init(SERVER_PORT,checker);
		listener.start();
		Setup setup = GlobalConfig.getGlobalConfig().getSetup();
		// Same key and default as the single-server fallback in DHCPListener.
		int serverPort = setup.getInt("dhcp.server.port", SERVER_PORT);
		if (serverPort != SERVER_PORT) {
			listener = new DHCPListener();
			listener.init(serverPort,checker);
			listener.start();
		}
		checker.start();
		BGNestedContext.pop();
	}
}
