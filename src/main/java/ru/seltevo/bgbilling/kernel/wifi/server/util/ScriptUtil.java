/*
 * Runs the configured login, logout and init scripts with the client IP and attributes as
 * arguments. It also runs the IP count script, whose tab-separated output is parsed into per-IP
 * input and output byte totals. Script paths come from the GlobalConfig held by each instance.
 * Start, stop and init failures are only logged, while getIpCountInfo reports bad output as
 * BGException.
 */
package ru.seltevo.bgbilling.kernel.wifi.server.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.wifi.GlobalConfig;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Pair;

public class ScriptUtil
{
    private static Logger log = LogManager.getLogger();
    /**
     * Fetched when the instance is created; the script getters are called again on each run, so
     * paths are looked up at call time.
     */
    GlobalConfig cfg = GlobalConfig.getGlobalConfig();
    
    
    
    public ScriptUtil(){
        init();
    }
    
    public void init(){
    	
    }
    
    
    
    
    public void runStartScript(String ip, List<String> atrList){
        try{
            String attributes = "";
            for (String attr : atrList) {
                attributes += attr + " ";
            }
            
            String command = cfg.getLoginScript() + " " + ip + " " + attributes;
            runCommand(command);    
        } catch (Exception ex) {
            log.error("error run start script", ex);
        }
    }
    
    
    private void runCommand(String command) throws IOException
    {
        log.info("script command: " + command);
        CommandUtil.runCommand(command);
    }
    
    public void runStopScript(String ip){
        try{
        	String command = cfg.getLogoutScript() + " " + ip;
        	runCommand(command);

        } catch (Exception ex) {
            log.error("error run stop script", ex);
        }
    }
    
    public void runInitScript(){
    	try{
        	// A null init script is passed through, and CommandUtil returns without running
        	// anything.
        	String command = cfg.getInitScript();
        	runCommand(command);

        } catch (Exception ex) {
            log.error("error run init script", ex);
        }
    }
    
    
    
    public Map<String, Pair<Long, Long>> getIpCountInfo() throws BGException{
    	Map<String, Pair<Long, Long>> result = new HashMap<String, Pair<Long, Long>>();
    	try{
	    	InputStream input = null;
	    	InputStream errors = null;
	    	Process proc = null;
	    	String command = null;
	    	BufferedReader inBufReader = null;
			try {
				command = cfg.getIpCountScript();
				// With no count script configured, an empty map is returned.
				if(command == null){
					log.error("getIpCountInfo(): command = " + command);
					return result;
				}
				
				
				proc = Runtime.getRuntime().exec(command);
				errors = proc.getErrorStream();
				input = proc.getInputStream();
				InputStreamReader inReader = new InputStreamReader(input);
				inBufReader = new BufferedReader(inReader);
				String line = null;
				List<String> outLines = new ArrayList<String>();
				// Standard output is read to the end before standard error, and only then is the
				// process awaited.
				while((line = inBufReader.readLine()) != null){
					outLines.add(line);
				}
				InputStreamReader errReader = new InputStreamReader(errors);
				BufferedReader errBufReader = new BufferedReader(errReader);
				StringBuffer errorBuf = new StringBuffer();
				while((line = errBufReader.readLine()) != null){
					errorBuf.append(line);
				}
				proc.waitFor();
				
				// Any text on standard error fails the whole call, even when the output lines are
				// valid.
				if(errorBuf.length() > 0){
					log.error("Error while geting ip info: " + errorBuf);
					throw new BGException("Error in " + cfg.getIpCountScript());
				}
				
				// each line: ip<TAB>input bytes<TAB>output bytes
				for(String outLine : outLines){
					String[] subStrs = outLine.trim().split("\\t");
					if(subStrs.length != 3){
						throw new BGException("Bad result format for " + cfg.getIpCountScript());
					}
					String ip = subStrs[0];
					long inputBytes = Utils.parseLong(subStrs[1],-1L);
					long outputBytes = Utils.parseLong(subStrs[2],-1L);
					if(ip.matches("\\d{1,3}\\.d{1,3}\\.d{1,3}\\.d{1,3}\\.")){
						throw new BGException("Bad ip format in " + cfg.getIpCountScript());
					}
					
					// -1 is the fallback given to Utils.parseLong, so a count that yields it, or
					// any negative value, fails the call.
					if(inputBytes < 0 || outputBytes < 0){
						throw new BGException("Bad byte format in " + cfg.getIpCountScript());
					}
					
					Pair<Long, Long> pair = new Pair<Long, Long>(inputBytes, outputBytes);
					result.put(ip, pair);
				}
				
				log.debug("ips:");
				for (Map.Entry<String, Pair<Long, Long>> entry : result.entrySet()) {
					log.debug(entry.getKey() + ":" + entry.getValue().getFirst() + ":" + entry.getValue().getSecond());
				}
				
			} catch (IOException e) {
				// A failure to start or read the script is logged, and the map is returned empty
				// because parsing only begins after all reading.
				log.error("", e);
			} finally{
				try{
					if (proc != null) {
						proc.destroy();
					}
					if (inBufReader != null) {
						inBufReader.close();
					}
				} catch (IOException e) {
					log.error("", e);
				}
			}
    	} catch (InterruptedException e) {
			// Interruption while waiting for the script is rethrown as BGException.
			throw new BGException(e);
		}
    	return result;
    }
    
}
