/*
 * Wraps the system arp command: it adds and deletes static entries by running it with -s or -d,
 * and parses its -n listing into an IP-to-MAC map that RadiusUtil uses to fill Calling-Station-Id.
 * The command path is read once from GlobalConfig when the class loads, and every call shares it.
 * getMAC separately formats raw bytes as colon-separated hex.
 */
package ru.seltevo.bgbilling.kernel.wifi.server.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.wifi.GlobalConfig;

public class ARPUtil
{
    private static Logger log = LogManager.getLogger();
    
    /**
     * Set once in the static block below, so a later change in GlobalConfig is not seen by these
     * methods.
     */
    private static String arpCommand = null;
    static{
    	GlobalConfig cfg = GlobalConfig.getGlobalConfig();
    	arpCommand = cfg.getArpCommand();
    }
    
    public static void addRecord(String ip, String mac){
    	StringBuffer command = new StringBuffer();
    	command.append(arpCommand);
    	command.append(" -s ");
    	command.append(" " + ip);
    	command.append(" " + mac);
    	log.debug(command);
    	try {
			CommandUtil.runCommand(command.toString());
		} catch (IOException e) {
			log.error("error while ading new entry for arp tables (ip=" + ip + ", mac = " + mac + ")", e);
		}
    }

    public static void deleteRecord(String ip){
    	StringBuffer command = new StringBuffer();
    	command.append(arpCommand);
    	command.append(" -d ");
    	command.append(" " + ip);
    	log.debug(command);
    	try {
			CommandUtil.runCommand(command.toString());
		} catch (IOException e) {
			log.error("error while deleting new entry for arp tables (ip=" + ip + ")", e);
		}
    }
    
    public static Map<String, String> getMACs(){
    	Map<String, String> result = new HashMap<String, String>();
    	Process proc = null;
    	InputStream input = null;
    	InputStreamReader reader = null;
    	try{    		
    		String command = arpCommand + " -n ";
    		proc = Runtime.getRuntime().exec(command);
    		input = proc.getInputStream();
    		reader = new InputStreamReader(input);
    		
    		int size = 1000;
    		char[] bufer = new char[size];
    		int count = 1;
    		StringBuffer stringBuffer = new StringBuffer();
    		// read returns -1 at end of stream, which ends the loop, so all output is gathered
    		// before any parsing.
    		while (count > 0){
    			count = reader.read(bufer, 0, size);
    			if(count > 0){
    				stringBuffer.append(bufer, 0, count);
    			}    			
    		}
    		String output = stringBuffer.toString();
    		String[] lines = output.split("\\n");
    		// the first line is the table header
    		for (int i = 1; i < lines.length; i++) {
    			String[] subStrs = lines[i].trim().split("\\s+");
    			if(subStrs.length < 3){
    				continue;
    			}
    			if(subStrs.length >= 3){
    				String ip = subStrs[0];
    				String mac = subStrs[2];
    				// skip "(incomplete)" entries
    				if(mac.indexOf("incom") >= 0){
    					continue;
    				}
    				result.put(ip, mac);
    			}
			}
    		input.close();
    	} catch (IOException e) {
			log.error("", e);
		} finally{
			try{
				if (proc != null) {
					proc.destroy();
					reader.close();
				}
			} catch (IOException e) {
				log.error("", e);
			}
		}
    	// On an IOException the entries parsed so far, possibly none, are returned.
    	return result;
    }
    
    public static String getMACForIp(String ip){
    	// Runs and parses the whole arp listing on every call; null when the IP has no complete
    	// entry.
    	return getMACs().get(ip); 
    }
    
    public static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    
	public static String getMAC(byte[] bytes, int len) {
		StringBuilder hex = new StringBuilder();
		
		if (bytes != null) {
			for (int j = 0; j < len; j++) {
				// Masking with 0xF0 and 0x0F removes sign extension so the index stays 0..15; e.g.
				// {0x0A, 0xFF} with len 2 gives '0A:FF'. Null bytes or len 0 give an empty string,
				// and len must not exceed bytes.length.
				hex.append(HEX[(bytes[j] & 0xF0) >> 4]);
				hex.append(HEX[bytes[j] & 0x0F]);
				if (j < len - 1) {
					hex.append(":");
				}
			}
		}
		return hex.toString();
	}
}
