/*
 * Background thread that, once a minute, reads per-IP byte counters from the manager's script
 * helper and logs them at debug level. It passes them to the manager to refresh or expire sessions
 * and, when RADIUS updates are enabled, sends an update for every known client. init must be
 * called before start, because run uses the manager without a null check.
 */
package ru.seltevo.bgbilling.kernel.wifi;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.wifi.common.IpInfo;
import ru.seltevo.bgbilling.kernel.wifi.common.WiFiUtil;
import ru.seltevo.common.model.Pair;

public class WiFiChecker extends Thread{

    private WiFiManager manager = null;

    private static Logger log = LogManager.getLogger();

    public void init(WiFiManager manager){
        this.manager = manager;
    }

    /**
     * Errors other than interruption are logged and the loop pauses a minute before retrying. An
     * interrupt restores the flag and ends the thread. An interrupt during the error pause throws
     * a RuntimeException instead.
     */
    public void run(){
        GlobalConfig cfg = GlobalConfig.getGlobalConfig();
        while(true){
            try{
                Map<String, Pair<Long, Long>> ipCountMap = manager.getScriptUtil().getIpCountInfo();
                for( Map.Entry<String, Pair<Long, Long>> entry : ipCountMap.entrySet() ){
                    String ip = entry.getKey();
                    Pair<Long,Long> pair = entry.getValue();
                    log.debug("ip="+ip+"; bytes in/out="+pair.getFirst()+"/"+pair.getSecond());
                }
                manager.updateLiveInfo(ipCountMap);
                if(cfg.isSendRadiusUpdates())
                    sendUpdateInfo(ipCountMap);
                Thread.sleep(1000*60);
            }
            catch(InterruptedException ie){
                log.info("WiFiChecker interrupted, stopping");
                Thread.currentThread().interrupt();
                return;
            }
            catch(Exception ex){
                log.error("error WiFiChecker", ex);
                try {
                    Thread.sleep(1000*60);
                } catch (InterruptedException e) {
                    log.error("",ex);
                    throw new RuntimeException("Thread was interrupted!");
                }
            }
        }
    }

    /**
     * Iterates the manager's clients, not the counters, so a client with no counter entry gets an
     * update of 0/0 bytes. The integer key is converted to a dotted string because the counter map
     * is keyed by string. An exception skips the remaining clients for this pass.
     */
    private void sendUpdateInfo(Map<String, Pair<Long, Long>> ipCountMap){
        try {
            Map<Integer, IpInfo> clients = manager.getIpHash();
            for (Map.Entry<Integer, IpInfo> entry : clients.entrySet()) {
                int ip = entry.getKey();
                IpInfo ipInfo = entry.getValue();
                String strIp = WiFiUtil.getIp(ip);
                Pair<Long, Long> pair = ipCountMap.get(strIp);
                long inputBytes = 0l;
                long outBytes = 0l;
                if (pair != null) {
                    inputBytes = pair.getFirst();
                    outBytes = pair.getSecond();
                }
                manager.getRadiusUtil().sendUpdatePacket(ipInfo.getLogin(), strIp, inputBytes, outBytes, ipInfo.getAcctSessionId(), ipInfo.getStartDate());
            }
        }
        catch(Exception ex){
            log.error("error send update info", ex);
        }
    }
}
