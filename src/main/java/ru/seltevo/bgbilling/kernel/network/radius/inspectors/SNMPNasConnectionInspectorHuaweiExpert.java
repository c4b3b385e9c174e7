/*
 * Checks and resets NAS sessions over SNMP, addressing each session by its NAS port appended to
 * the inherited check or kill OID. The session is cast to DialUpSessionRealtime before the try
 * block, so a connection holding another session type fails there with ClassCastException. A check
 * sends a GET answered through an SNMPNasConnectionCheckObserver bound to this inspector. A reset
 * sets the per-port kill OID to integer 1. Send failures go to the logger and to the session's
 * error log.
 */
package ru.seltevo.bgbilling.kernel.network.radius.inspectors;

import seltevo.billing.server.processor.dialup.DialUpSessionRealtime;
import seltevo.billing.server.radius.RadiusSetup;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnection;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnectionInspector;
import ru.seltevo.common.ParameterMap;

import uk.co.westhawk.snmp.pdu.OneGetPdu;
import uk.co.westhawk.snmp.stack.AsnInteger;
import uk.co.westhawk.snmp.stack.SetPdu;

/**
 * Модуль работы с оборудованием Huawei.
 */
public class SNMPNasConnectionInspectorHuaweiExpert
        extends SNMPNasConnectionInspector
{
    private static final Logger log = LogManager.getLogger();

    public SNMPNasConnectionInspectorHuaweiExpert( RadiusSetup setup, InetAddress nasIPAddress, byte[] secret, Map<String, ? extends NasConnection<?>> connection, ParameterMap params,
                                                   NasConnectionInspector old )
            throws IOException
    {
        super( setup, nasIPAddress, secret, connection, params, old );
    }

    /**
     * The port is used as text, so the OID suffix is exactly the session's NAS port string, with
     * no parsing or validation.
     */
    @Override
    protected void sendCheckRequest( NasConnection<?> connection )
    {
        DialUpSessionRealtime session = (DialUpSessionRealtime)connection.getSession();

        try
        {
            final OneGetPdu getPdu = new OneGetPdu( context );
            getPdu.addOid( snmp_oid_check + "." + session.getNasPort() );
            getPdu.addObserver( new SNMPNasConnectionCheckObserver( context.getVersion(), connection, this ) );
            getPdu.send();

            session.addLogDebug( "SNMP check request: oid " + snmp_oid_check + "." + session.getNasPort() );
        }
        catch( Exception ex )
        {
            log.error( ex.getMessage(), ex );
            session.addLogError( "SNMP check error [ SNMP ver." + context.getVersion() + ", host=" + getHost() + ", msg=" + ex.getMessage() + " ]" );
        }
    }

    /**
     * The port selects the entry and integer 1 is always the value written. Returns 0 whether or
     * not the send succeeded.
     */
    @Override
    public long sendKillRequest( NasConnection<?> connection )
    {
        DialUpSessionRealtime session = (DialUpSessionRealtime)connection.getSession();

        try
        {
            final SetPdu setPdu = new uk.co.westhawk.snmp.pdu.OneSetPdu( context );
            setPdu.addOid( snmp_oid_kill + "." + session.getNasPort(), new AsnInteger( 1 ) );
            setPdu.send();

            session.addLogInfo( "SNMP reset request: set " + snmp_oid_kill + " i " + session.getNasPort() );
        }
        catch( Exception ex )
        {
            log.error( ex.getMessage(), ex );
            session.addLogError( "SNMP reset request ERROR [ SNMP ver." + context.getVersion() + " , host=" + getHost() + ", msg=" + ex.getMessage() + " ]" );
        }

        return 0;
    }
}
