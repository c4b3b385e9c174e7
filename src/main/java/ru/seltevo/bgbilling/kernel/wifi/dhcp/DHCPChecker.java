/*
 * Tracks a DHCP lease expiry for each MAC address and, as a background thread, removes ARP records
 * whose lease has run out. addEntry stores an absolute expiry in epoch seconds and rewrites the
 * file leaseInfo in the working directory. The constructor reloads that file so expiries survive a
 * restart. run polls the ARP table every 10 seconds, deletes the ARP record and the map entry for
 * each listed MAC past expiry, then drops any remaining expired map entries; the map is concurrent
 * because relay threads call addEntry while run iterates it.
 */
package ru.seltevo.bgbilling.kernel.wifi.dhcp;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.wifi.server.util.ARPUtil;
import ru.seltevo.common.TimeUtils;

public class DHCPChecker extends Thread {
	private static Logger log = LogManager.getLogger();
    /**
     * Values are expiry times in epoch seconds, not lease lengths.
     */
    private Map<String, Integer> macHash = new ConcurrentHashMap<String, Integer>();///mac =>leaseTime
    ARPUtil arpUtil = new ARPUtil();

    public DHCPChecker() {
        restoreData();
    }

    /**
     * Grace period in seconds added to each expiry before it counts as expired; with 0 an entry
     * expires one second after its stored time.
     */
    private static int TIME_DELTA = 0;//секунды

    /**
     * Example: now 1000 and leaseTime 3600 store 4600. run treats the entry as expired once now
     * exceeds 4600 plus TIME_DELTA; a repeat ACK for the same MAC overwrites the expiry.
     */
    public void addEntry(String ip, String mac, Integer leaseTime) {
        int now = (int)(new Date().getTime() / 1000);///время в секундах от 1970
        int until = now + leaseTime;

        macHash.put(mac, until);
        log.debug("DHCPChecker: added new ip=" + ip + ",mac = " + mac + ", leaseTime(sec)=" + leaseTime + " (until " + showTime(until) + ")");
        saveData();
    }

    /**
     * Reads the format saveData writes: a count line, then one MAC line and one expiry line per
     * entry. Any failure, such as a missing, short or malformed file, leaves the map empty.
     */
    private void restoreData() {
        macHash.clear();
        log.info("DHCPChecker: restoting lease info...");
        FileInputStream stream;
        BufferedReader reader = null;
        try {        	
        	stream = new FileInputStream("leaseInfo");
			reader = new BufferedReader( new InputStreamReader(stream));
			byte[] buf = new byte[4];
        	int len = readInt(reader,buf);
        	
            log.info("DHCPChecker: restored count =  " + len);
            for (int i = 0; i < len; i++) {
                String mac = reader.readLine();
				int leaseTime = readInt(reader,buf);
				
                log.info("DHCPChecker: restored mac =  " + mac + ";leaseTime=" + leaseTime + " (until " + showTime(leaseTime) + ")");
                macHash.put(mac, leaseTime);
            }
        } catch (Exception e) {
        	log.info("DHCPChecker: restoring failed.");
            macHash.clear();
        } finally {
        	// reader is still null if the file could not be opened; the exception from close is
        	// swallowed.
        	try{reader.close();}
        	catch(Exception e){		        		
        	}
        }

    }

    private void saveData() {
    	log.info("DHCPChecker: saving lease info..");

        OutputStreamWriter writer = null;
        try {
            FileOutputStream stream = new FileOutputStream("leaseInfo");
            writer = new OutputStreamWriter(stream);
            
            // The count goes first so restoreData knows how many MAC and expiry pairs follow; the
            // whole file is rewritten on every call.
            writer.write(Integer.valueOf(macHash.size()).toString() + "\n");
            for (Entry<String, Integer> entry : macHash.entrySet()) {
				writer.write(entry.getKey() + "\n");				
				writer.write(entry.getValue() + "\n");				
                log.info("DHCPChecker: saving mac =  " + entry.getKey() + ";leaseTime(sec)=" + entry.getValue() + " (until " + showTime(entry.getValue()) + ")");
            }            
        } catch (Exception e) {
        	log.info("DHCPChecker: saving failed");        	
        } finally{
        	try{writer.close();}
        	catch(Exception e){		        		
        	}
        }
    }
    @Override
    public void run() {
    	log.debug("DHCPChecker starting...");
        while (true) {
            try {
                // Map of IP address to MAC read from the ARP table.
                Map<String, String> macs = ARPUtil.getMACs();
                for (Entry<String, String> entry : macs.entrySet()) {
                    String ip = entry.getKey();
                    String mac = entry.getValue();
                    Integer leaseTime = macHash.get(mac);
                    long now = new Date().getTime() / 1000;
                    // Because stored values are absolute expiries, no start time is needed here;
                    // MACs that never came through addEntry have no entry and are left alone.
                    if (leaseTime != null && now > leaseTime + TIME_DELTA) {
                        log.debug("DHCPChecker: deleting record from arp and hash..");
                        log.debug("DHCPChecker: now(sec)=" + now + " (" + showTime(now) + ")");
                        log.debug("DHCPChecker: leaseTime(sec)=" + leaseTime + " (until " + showTime(leaseTime) + ")");
                        macHash.remove(mac);
                        ARPUtil.deleteRecord(ip);
                    }
                }
                //удаление протухших записей,оставшихся от прошлых перезагрузок серверов.
                for (Entry<String, Integer> entry : macHash.entrySet()) {
                    long now = new Date().getTime() / 1000;
                    String mac = entry.getKey();
                    Integer leaseTime = macHash.get(mac);
                    if (leaseTime != null && now > leaseTime + TIME_DELTA) {
                        // Removing while iterating is allowed on a ConcurrentHashMap, whose
                        // iterators do not throw ConcurrentModificationException.
                        macHash.remove(mac);
                    }
                }
                // The check runs every 10 seconds. After an exception the loop also waits before
                // retrying.
                Thread.sleep(10000);

            } catch (Exception ex) {
            	log.error("error DHCPChecker", ex);
            	// Waiting after an error too keeps a failing ARP read from spinning the loop; an
            	// interrupt only cuts this wait short.
            	try { Thread.sleep(10000); } catch (InterruptedException ie) { }
            }

        }
    }
    private int readInt(BufferedReader reader, byte[] buf) throws IOException{    	
    	return Integer.valueOf(reader.readLine());    	
    }
    /**
     * Turns epoch seconds into a date string, used only in log messages.
     */
    private String showTime(long seconds) {
        Date date = new Date(seconds * 1000);
        return TimeUtils.format(date, "dd.MM.yyyy HH:mm:ss");
    }
}
