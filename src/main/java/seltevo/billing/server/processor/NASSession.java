/*
 * Session contract giving port, login name, accounting session id and an IP address held as a
 * long, plus logging at three levels.
 */
package seltevo.billing.server.processor;

public interface NASSession {
    public String getNasPort();

    public String getAcctSessionId();

    public void addLogDebug(String s);

    void addLogError(String s);

    public void addLogInfo(String s);

    public void setIpAddress(long ipAddress);

    public void setAcctSessionId(String acctSessionId);

    public String getLoginName();

    public long getIpAddress();
}
