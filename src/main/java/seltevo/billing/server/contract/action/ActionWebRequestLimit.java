package seltevo.billing.server.contract.action;

import seltevo.billing.server.WebRequestCounter;
import seltevo.billing.server.contract.action.base.ActionBase;
import seltevo.billing.server.contract.logon.ContractLogonLast;
import seltevo.billing.server.contract.logon.LogonManager;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.common.TimeUtils;

/**
 * The daily limit of the subscriber cabinet's change requests for a contract and its last logon.
 * "mode" sets the limit: 1 - the common limit from the setting, 2 - no limit, 3 - "limit" requests
 * a day; "reset" sets today's counter to zero and "unlock" clears the run of failed logons. The
 * answer: web_limit (limit, configLimit, status 1 when blocked, count) and lastLogon (ip, datetime,
 * counter).
 */
public class ActionWebRequestLimit
    extends ActionBase
{
    @Override
    public void doAction()
        throws BGException
    {
        // Every step works on one contract, so a missing cid is refused before anything changes.
        if( cid <= 0 )
        {
            throw new BGIllegalArgumentException();
        }

        WebRequestCounter counter = new WebRequestCounter( setup );
        LogonManager logonManager = new LogonManager( con );

        // Any other mode, including the default 0, leaves the limit as it is.
        switch( getIntParameter( "mode", 0 ) )
        {
            case 1:
                counter.updateRequestCount( cid, WebRequestCounter.LIMIT_BY_CONFIG );
                break;
            case 2:
                counter.updateRequestCount( cid, WebRequestCounter.LIMIT_UNLIMIT );
                break;
            case 3:
                int limit = getIntParameter( "limit", 0 );
                // Mode 3 needs a positive limit; 0 or less is refused before the counter is
                // touched.
                if( limit <= 0 )
                {
                    throw new BGIllegalArgumentException();
                }
                counter.updateRequestCount( cid, limit );
                break;
        }
        // Reset and unlock run after the mode change and do not depend on it or on each other.
        if( getIntParameter( "reset", 0 ) == 1 )
        {
            counter.zeroRuestCount( cid );
        }
        if( getIntParameter( "unlock", 0 ) == 1 )
        {
            logonManager.deleteContractLogonLast( cid );
        }

        // Read after the changes, so the answer shows the new state.
        int limit = counter.getRequestLimit( cid );
        int count = counter.getRequestCount( cid );
        // A negative contract limit stands for the setting's common one; limit -1 with a setting
        // of 20 gives 20.
        int effectiveLimit = limit < 0 ? counter.getRequestLimit() : limit;

        Element webLimit = createElement( rootNode, "web_limit" );
        webLimit.setAttribute( "limit", String.valueOf( limit ) );
        webLimit.setAttribute( "configLimit", String.valueOf( counter.getRequestLimit() ) );
        // Blocked only once a positive limit is reached: limit 20 with count 20 gives "1"; an
        // effective limit of 0 or less never blocks.
        webLimit.setAttribute( "status", effectiveLimit > 0 && count >= effectiveLimit ? "1" : "0" );
        webLimit.setAttribute( "count", String.valueOf( count ) );

        ContractLogonLast last = logonManager.getContractLogonLast( cid );
        // lastLogon is left out when the contract has no logon record.
        if( last != null )
        {
            Element lastLogon = createElement( rootNode, "lastLogon" );
            lastLogon.setAttribute( "ip", last.getRemoteIP() );
            lastLogon.setAttribute( "datetime", TimeUtils.format( last.getDateTime(), "dd.MM.yyyy HH:mm:ss" ) );
            lastLogon.setAttribute( "counter", String.valueOf( last.getCounter() ) );
        }
    }
}
