package seltevo.billing.server.processor.dialup;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.network.radius.AccountingSession;

/**
 * Текущая (realtime) сессия dial-up соединения на NAS: логин, Acct-Session-Id, порт и адрес,
 * события инспекторов соединений по ней пишутся в журнал сервера с Acct-Session-Id сессии.
 */
public class DialUpSessionRealtime
    implements AccountingSession
{
    private static final Logger logger = LogManager.getLogger();

    private final String loginName;
    private final String acctSessionId;
    private final String nasPort;
    private final long ipAddress;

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

    public void addLogDebug( String message )
    {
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
