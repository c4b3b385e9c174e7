/*
 * Holds one live dial-up session on a NAS: the login, the Acct-Session-Id, the port, and the IP
 * address as a long. It serves both as an AccountingSession, where getUserName returns the login,
 * and as a NASSession. Its three log methods write through one logger with the session id as
 * prefix.
 */
package seltevo.billing.server.processor.dialup;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.network.radius.AccountingSession;
import seltevo.billing.server.processor.NASSession;

/**
 * Текущая (realtime) сессия dial-up соединения на NAS: логин, Acct-Session-Id, порт и адрес,
 * события инспекторов соединений по ней пишутся в журнал сервера с Acct-Session-Id сессии.
 */
public class DialUpSessionRealtime
    implements AccountingSession, NASSession
{
    private static final Logger logger = LogManager.getLogger();

    private final String loginName;
    /**
     * Not final: after setAcctSessionId, later log lines carry the new id.
     */
    private String acctSessionId;
    private final String nasPort;
    /**
     * Settable after creation, unlike the login and the port.
     */
    private long ipAddress;

    public DialUpSessionRealtime( String loginName, String acctSessionId, String nasPort, long ipAddress )
    {
        this.loginName = loginName;
        this.acctSessionId = acctSessionId;
        this.nasPort = nasPort;
        this.ipAddress = ipAddress;
    }

    @Override
    public String getUserName()
    {
        return loginName;
    }

    public String getLoginName()
    {
        return loginName;
    }

    public String getAcctSessionId()
    {
        return acctSessionId;
    }

    public String getNasPort()
    {
        return nasPort;
    }

    public long getIpAddress()
    {
        return ipAddress;
    }

    public void setIpAddress( long ipAddress )
    {
        this.ipAddress = ipAddress;
    }

    public void setAcctSessionId( String acctSessionId )
    {
        this.acctSessionId = acctSessionId;
    }

    public void addLogDebug( String message )
    {
        // Builds the prefix at call time, for example id 5A01 and "stop" give "[5A01] stop"; a
        // null id prints as [null].
        logger.debug( "[" + acctSessionId + "] " + message );
    }

    public void addLogInfo( String message )
    {
        logger.info( "[" + acctSessionId + "] " + message );
    }

    public void addLogError( String message )
    {
        logger.error( "[" + acctSessionId + "] " + message );
    }
}
