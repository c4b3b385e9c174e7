package seltevo.billing.server.contract.logon;

import java.sql.Connection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Locks the subscriber logins that failed too often: after web.logon.lock.count failed logons in a row (counted in
 * contract_logon_last, 0 switches the lock off) the login is locked for web.logon.lock.time minutes after the last of them.
 */
public class ContractLogonLockCache
{
    private static final Logger logger = LogManager.getLogger();

    private final Map<String, Date> locks = new ConcurrentHashMap<>();

    /**
     * @return when the lock of the login ends, null when the login is not locked
     */
    public Date checkLogonLock(String login)
    {
        Date until = locks.get(login);
        if(until != null && until.getTime() <= System.currentTimeMillis())
        {
            // The two-argument remove deletes only if the entry still holds this expired date, so
            // a newer lock put meanwhile survives.
            locks.remove(login, until);
            return null;
        }
        return until;
    }

    /**
     * Locks the login when the failed logons of the contract reached the limit.
     */
    public void updateLogonLock(int contractId, String login)
    {
        Setup setup = Setup.getSetup();
        int count = setup.getInt("web.logon.lock.count", 5);
        // Zero or negative switches locking off before any database access.
        if(count <= 0)
        {
            return;
        }
        try(Connection con = setup.getDBConnectionFromPool())
        {
            ContractLogonLast last = new LogonManager(con).getContractLogonLast(contractId);
            if(last != null && last.getCounter() >= count && last.getDateTime() != null)
            {
                // Minutes to milliseconds in long arithmetic; with the default 10, a last failure
                // at 12:00:00 locks until 12:10:00.
                long until = last.getDateTime().getTime() + setup.getInt("web.logon.lock.time", 10) * 60000L;
                // A lock that has already ended is not stored.
                if(until > System.currentTimeMillis())
                {
                    locks.put(login, new Date(until));
                }
            }
        }
        catch(Exception e)
        {
            // Errors are only logged; the login then stays without a new lock.
            logger.error("error check logon lock", e);
        }
    }
}
