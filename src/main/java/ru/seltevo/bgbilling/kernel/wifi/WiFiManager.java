/*
 * Receives UDP packets on the agent port and hands each one to a WiFiThread on a fixed pool of ten
 * threads. Authorised clients are tracked in a concurrent map keyed by integer IP. add records a
 * client and sends a RADIUS start, and kill removes it, runs the stop script and sends a RADIUS
 * stop. Each minute WiFiChecker calls updateLiveInfo to refresh activity times from byte counters
 * and expire idle clients. init must run before start, because run, add and kill use the socket,
 * pool and helpers it creates.
 */
package ru.seltevo.bgbilling.kernel.wifi;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.wifi.common.IpInfo;
import ru.seltevo.bgbilling.kernel.wifi.common.WiFiUtil;
import ru.seltevo.bgbilling.kernel.wifi.server.util.RadiusUtil;
import ru.seltevo.bgbilling.kernel.wifi.server.util.ScriptUtil;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.model.Pair;

public class WiFiManager extends Thread{
    private static Logger log = LogManager.getLogger();

    private DatagramSocket socket = null;
    private ThreadPoolExecutor pool;
    //key - ip address
    private Map<Integer, IpInfo> ipHash = new ConcurrentHashMap<Integer, IpInfo>();

    private RadiusUtil radiusUtil = null;
    private ScriptUtil scriptUtil = null;

    private long radiusLiveTime;
    private long clientLiveTime;

    private String secret = null;

    private GlobalConfig cfg = null;

    /**
     * Any failure ends the process with exit code 1. Live times default to 60,000 ms (one minute)
     * for RADIUS and 2,400,000 ms (forty minutes) for clients. The secret is decoded as ISO-8859-1
     * so that each byte becomes exactly one character.
     */
    public void init(int port){
        cfg = GlobalConfig.getGlobalConfig();
        try{
            socket = new DatagramSocket(port);
            // Ten core and ten maximum threads, with an unbounded queue.
            pool = new ThreadPoolExecutor(10, 10, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
            radiusUtil = new RadiusUtil();
            scriptUtil = new ScriptUtil();
            scriptUtil.runInitScript();
            Setup setup = GlobalConfig.getGlobalConfig().getSetup();
            radiusLiveTime = setup.getLong("wifi.agent.radius.live.time", 60000);
            clientLiveTime = setup.getLong("wifi.agent.client.live.time", 2400000);
            secret = new String(cfg.getSecret(), "ISO-8859-1");
        }
        catch(Exception ex){
            log.error("error init WiFiManager", ex);
            System.exit(1);
        }
    }

    public void run(){
        while(true){
            try{
                // A new buffer is allocated for every packet because getData hands this array to
                // the worker; reusing it would let the next receive overwrite data still being
                // processed. Datagrams longer than 4096 bytes are truncated.
                byte[] buf = new byte[4096];

                DatagramPacket inPacket = new DatagramPacket(buf, buf.length);
                socket.receive(inPacket);

                log.info("manager: packet recieved");
                WiFiThread thread = new WiFiThread(this);
                thread.init(inPacket.getAddress().getHostAddress(), inPacket.getPort(), inPacket.getData(), socket,secret);
                // While all ten workers are busy, the receiver waits in 200 ms steps instead of
                // queueing, so new packets wait in the socket.
                while(pool.getMaximumPoolSize() == pool.getActiveCount()){
                    Thread.sleep(200);
                    log.warn("Wating for free Thread..");
                }
                pool.execute(thread);
            }
            catch(Exception ex){
                log.error("error WiFiManager thread", ex);
            }
        }
    }

    /**
     * Returns false for an unknown IP. An IP is alive when the time since its last activity is
     * below the limit. Example: activity 90,000 ms ago gives false with checkRadius (limit 60,000)
     * and true without it (limit 2,400,000).
     */
    public boolean isIpAlive(int ip, boolean checkRadius){
        boolean result = false;
        IpInfo info = ipHash.get(ip);
        if( info == null )
            return result;

        Long date = info.getDate();
	Date currDate = new Date();
	log.info("alive check (ip={}, checkRadius={})...", WiFiUtil.getIp(ip), checkRadius);
        long limit =  (checkRadius ? radiusLiveTime : clientLiveTime);
	if( date != null )
		log.info("alive: " + (currDate.getTime() - date) + ";limit=" + limit + ";checkRadius=" + checkRadius);
        if( date != null && (currDate.getTime() - date) < limit )
            result = true;
        log.info("alive: "+result);
        return result;
    }

    /**
     * The activity time is refreshed only when either counter exceeds the stored value. Example:
     * stored 500/200 and new 500/260 refreshes it, while 500/200 again does not. Counters for IPs
     * not in the map are ignored here.
     */
    public void updateLiveInfo(Map<String, Pair<Long,Long>> ipCountMap){
        long currentDate = new Date().getTime();

        for(Map.Entry<String,Pair<Long,Long>> entry : ipCountMap.entrySet()){
            String ip = entry.getKey();
            Pair<Long,Long> counts = entry.getValue();
            long inputBytes = counts.getFirst();
            long outputBytes = counts.getSecond();
            if(inputBytes > 0 || outputBytes > 0){
                int intIp = WiFiUtil.getIp(ip);
                IpInfo info = ipHash.get(intIp);
                if(info != null)
                    if(inputBytes > info.getInputBytes() || outputBytes > info.getOutputBytes()){
                        info.setDate(currentDate);
                        info.setInputBytes(inputBytes);
                        info.setOutputBytes(outputBytes);
                    }
            }
        }
        // Clients with no activity for longer than clientLiveTime are killed. kill removes entries
        // during this loop, which ConcurrentHashMap's iterators allow.
        for(Map.Entry<Integer,IpInfo> entry : ipHash.entrySet())
            if( currentDate - entry.getValue().getDate() > clientLiveTime )
                kill(entry.getValue().getIp());
        // With chain clearing on, the stop script runs for any IP that has counters but no client
        // entry.
        if(cfg.isClearChain()){
            for(String ip : ipCountMap.keySet()){
                int intIp = WiFiUtil.getIp(ip);
                IpInfo info = ipHash.get(intIp);
                if(info == null){
                    log.debug(" deleting unknown ip from iptables:");
                    scriptUtil.runStopScript(WiFiUtil.getIp(intIp));
                }
            }
        }
    }

    /**
     * Returns the live map itself, so callers see and can change the shared client state.
     */
    public Map<Integer, IpInfo> getIpHash(){
        return ipHash;
    }

    public RadiusUtil getRadiusUtil() {
        return radiusUtil;
    }

    public void setRadiusUtil(RadiusUtil radiusUtil) {
        this.radiusUtil = radiusUtil;
    }

    /**
     * An unknown IP is only logged, with no script and no RADIUS packet. The entry is removed
     * before the stop script and the stop packet run.
     */
    public void kill(int ip){
        String ipStr = WiFiUtil.getIp(ip);
        long startTime = 0;
        IpInfo info = ipHash.get(ip);
        if (ipHash.get(ip) == null){
            log.info("trying to kill " + ipStr + "- it doesn't exists!!!");
            return;
        }
        startTime = ipHash.get(ip).getStartDate();
        ipHash.remove(ip);
        log.info("delete permission: " + ipStr);
        scriptUtil.runStopScript(ipStr);
        radiusUtil.sendStopPacket(info.getLogin(), ipStr, startTime, info.getAcctSessionId());
    }

    /**
     * put replaces any earlier entry for the same IP, and a RADIUS start is sent for the new one.
     */
    public void add(IpInfo info){
        ipHash.put(info.getIp(), info);
        String ipStr = WiFiUtil.getIp(info.getIp());
        radiusUtil.sendStartPacket(info.getLogin(), ipStr, info.getAcctSessionId());
    }

    /**
     * Ends every current session through kill, so each client gets the stop script and a RADIUS
     * stop.
     */
    public void halt(){
        for(Map.Entry<Integer, IpInfo> entry : ipHash.entrySet())
            kill(entry.getValue().getIp());
    }

    public IpInfo getInfo(int ip){
        return ipHash.get(ip);
    }

    public ScriptUtil getScriptUtil(){
        return scriptUtil;
    }
}
