/*
 * Server side of the login journal service, which records each cabinet login attempt and raises a
 * web-login event. contractLoginLogAdd opens a LogonManager on the service's connection and reads
 * the contract's last-logon record. It trims old journal entries when that record is more than a
 * day old, then updates the last-logon record and writes either a success or a failure entry.
 * contractLoginEvent wraps the given parameters into a ContractWebLoginEvent and passes it to the
 * shared EventProcessor.
 */
package ru.seltevo.bgbilling.kernel.contract.selfcare.server.service;

import seltevo.billing.server.contract.logon.ContractLogonLast;
import seltevo.billing.server.contract.logon.LogonManager;
import seltevo.billing.server.util.Config;

import jakarta.jws.WebService;

import java.util.Collections;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.selfcare.common.service.ContractLoginService;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.ContractWebLoginEvent;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.model.MapHolder;

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.contract.selfcare.common.service.ContractLoginService" )
public class ContractLoginServiceImpl
    extends AbstractService
    implements ContractLoginService
{
    /**
     * Holds the limits used when trimming the journal, loaded through getSetup().getConfig with
     * module id 0.
     */
    static class Conf
        extends Config
    {
        final int logonLogRecord;
        final int logonLogPeriod;

        public Conf( int mid, ParameterMap moduleSetup, Setup setup )
        {
            super( mid, moduleSetup, setup );
            // Both values are read from the global setup, not moduleSetup, and each falls back to
            // 100 when its key is absent.
            logonLogRecord = setup.getInt( "logon.log.record", 100 );
            logonLogPeriod = setup.getInt( "logon.log.period", 100 );
        }
    }

    @Override
    public void contractLoginLogAdd( int contractId,
                                     boolean success,
                                     String remoteAddress,
                                     String sessionId,
                                     String user,
                                     String type,
                                     String data )
        throws Exception
    {
        final LogonManager logonManager = new LogonManager( getConnection() );
        final ContractLogonLast contractLogonLast = logonManager.getContractLogonLast( contractId );
        // The cutoff is 24*60*60*1000 = 86,400,000 ms, which still fits in an int. A contract with
        // no last-logon record skips trimming on this call.
        if( contractLogonLast != null && contractLogonLast.getDateTime().getTime() < System.currentTimeMillis() - 24 * 60 * 60 * 1000 )
        {
            // очистка старых записей только если последний вход был более суток назад
            final Conf conf = getSetup().getConfig( 0, Conf.class );
            final int LOGON_LOG_RECORD = conf.logonLogRecord;
            final int LOGON_LOG_PERIOD = conf.logonLogPeriod;
            // Success and failure journals are trimmed separately, each with the same record and
            // period limits.
            logonManager.clearLogonOkLog( contractId, LOGON_LOG_RECORD, LOGON_LOG_PERIOD );
            logonManager.clearLogonErrorLog( contractId, LOGON_LOG_RECORD, LOGON_LOG_PERIOD );
        }
        // This runs after the read at the top, so the age check above sees the previous login, not
        // the current one. A success passes -1 and a failure passes 1.
        logonManager.updateContractLogonLast( contractId, success ? -1 : 1, remoteAddress );
        if( success )
        {
            logonManager.saveLogonOk( contractId, remoteAddress, sessionId, type );
        }
        else
        {
            logonManager.saveLogonError( contractId, remoteAddress, user, data );
        }
    }

    @Override
    public void contractLoginEvent( int contractId,
                                    MapHolder<String, String> params )
        throws BGException, BGMessageException, BGIllegalArgumentException
    {
        // A null holder or a null map becomes an empty map, so the event always receives a
        // non-null parameter map.
        EventProcessor.getInstance().request( new ContractWebLoginEvent( contractId, new ParameterMap.DefaultParameterMap(
            params != null && params.getMap() != null ? params.getMap() : Collections.emptyMap() ) ) );
    }
}
