/*
 * Checks and resets NAS sessions over SNMP, keyed by the session's NAS port instead of its session
 * id. A check appends the port to the inherited check OID and sends a GET whose answer is handled
 * by an SNMPNasConnectionCheckObserver bound to this inspector. A reset sends a SET on the bare
 * kill OID carrying the port number as the value. Errors from building or sending either request
 * are logged and recorded in the session log, not rethrown.
 */
package ru.seltevo.bgbilling.kernel.network.radius.inspectors;

import seltevo.billing.server.processor.NASSession;
import seltevo.billing.server.radius.RadiusSetup;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnection;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnectionInspector;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;

import uk.co.westhawk.snmp.pdu.OneGetPdu;
import uk.co.westhawk.snmp.stack.AsnInteger;
import uk.co.westhawk.snmp.stack.SetPdu;

/**
 * Провайдер для Cisco 36x
 */
public class SNMPNasConnectionInspectorCisco36x
        extends SNMPNasConnectionInspector
{
    private static final Logger log = LogManager.getLogger();

    public SNMPNasConnectionInspectorCisco36x( RadiusSetup setup, InetAddress nasIPAddress, byte[] secret, Map<String, ? extends NasConnection<?>> connection, ParameterMap params,
                                               NasConnectionInspector old )
            throws IOException
    {
        super( setup, nasIPAddress, secret, connection, params, old );
    }

    /**
     * The port string is appended unparsed, so the check OID ends with whatever text the session
     * holds as its NAS port.
     */
    @Override
    protected void sendCheckRequest( NasConnection<?> connection )
    {
        NASSession session = (NASSession)connection.getSession();

        try
        {
            final OneGetPdu getPdu = new OneGetPdu( context );
            getPdu.addOid( snmp_oid_check + "." + session.getNasPort() );
            getPdu.addObserver( new SNMPNasConnectionCheckObserver( context.getVersion(), connection, this ) );
            getPdu.send();

            session.addLogDebug( "SNMP check request " + snmp_oid_check + "." + session.getNasPort() );

        }
        catch( Exception ex )
        {
            log.error( ex.getMessage(), ex );
            session.addLogError( "SNMP check request error [ SNMP ver." + context.getVersion() + ", host=" + getHost() + ", msg=" + ex.getMessage() + " ]" );
        }
    }

    /**
     * Unlike the check, the OID has no suffix: the port goes into the integer value, with -1
     * passed to Utils.parseInt as the fallback argument. Returns 0 in every case, whether or not
     * the send threw.
     */
    @Override
    public long sendKillRequest( NasConnection<?> connection )
    {
        NASSession session = (NASSession)connection.getSession();
        try
        {
            final SetPdu setPdu = new uk.co.westhawk.snmp.pdu.OneSetPdu( context );
            setPdu.addOid( snmp_oid_kill, new AsnInteger( Utils.parseInt( session.getNasPort(), -1 ) ) );

            setPdu.send();

            session.addLogInfo( "SNMP reset request: set " + snmp_oid_kill + " i " + session.getNasPort() );
        }
        catch( Exception ex )
        {
            log.error( ex.getMessage(), ex );
            session.addLogError( "SNMP reset request error [ SNMP ver." + context.getVersion() + ", host=" + getHost() + ", msg=" + ex.getMessage() + " ]" );
        }

        return 0;
    }
}
