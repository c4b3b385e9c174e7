/*
 * Runs an external command and blocks until it exits, ignoring its exit status and output.
 */
package ru.seltevo.bgbilling.kernel.wifi.server.util;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CommandUtil
{
	private static Logger log = LogManager.getLogger();

	public static void runCommand(String command) throws IOException {
		if(command == null){
			return;
		}
		// Runtime.exec splits the string on whitespace without a shell, so quoting and pipes are
		// not interpreted.
		Process proc = Runtime.getRuntime().exec(command.toString());
		try {
			proc.waitFor();
		} catch (InterruptedException e) {
			log.error("command interrupt", e);
		}finally{
			proc.destroy();
		}
	}	
}
