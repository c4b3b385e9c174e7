/*
 * Checks and resets NAS sessions over SNMP, addressing each session by its NAS port. The check
 * appends the port string to the inherited check OID and sends a GET answered through an
 * SNMPNasConnectionCheckObserver bound to this inspector. The reset parses the port and uses the
 * number both as the OID suffix and as the integer value written. Failures in either request are
 * logged and recorded on the session instead of propagating.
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
import ru.seltevo.common.Utils;

import uk.co.westhawk.snmp.pdu.OneGetPdu;
import uk.co.westhawk.snmp.stack.AsnInteger;
import uk.co.westhawk.snmp.stack.SetPdu;

public class SNMPNasConnectionInspectorUSRoboticsNetServer
        extends SNMPNasConnectionInspector
{
    private static final Logger log = LogManager.getLogger();

    public SNMPNasConnectionInspectorUSRoboticsNetServer( RadiusSetup setup, InetAddress nasIPAddress, byte[] secret, Map<String, ? extends NasConnection<?>> connection, ParameterMap params,
                                                          NasConnectionInspector old )
            throws IOException
    {
        super( setup, nasIPAddress, secret, connection, params, old );
    }

    @Override
    protected void sendCheckRequest( NasConnection<?> connection )
    {
        DialUpSessionRealtime session = (DialUpSessionRealtime)connection.getSession();

        // Read before the try, so the version is available to the error message in the catch.
        int ver = context.getVersion();
        try
        {
            final OneGetPdu getPdu = new OneGetPdu( context );
            getPdu.addOid( snmp_oid_check + "." + session.getNasPort() );
            getPdu.addObserver( new SNMPNasConnectionCheckObserver( ver, connection, this ) );
            getPdu.send();

            session.addLogDebug( "SNMP check request: oid " + snmp_oid_check + "." + session.getNasPort() );
        }
        catch( Exception ex )
        {
            log.error( ex.getMessage(), ex );
            session.addLogError( "SNMP check request [ SNMP ver. " + ver + ", host=" + getHost() + ", msg=" + ex.getMessage() + " ]" );
        }
    }

    @Override
    public long sendKillRequest( NasConnection<?> connection )
    {
        DialUpSessionRealtime session = (DialUpSessionRealtime)connection.getSession();
        try
        {
            // 0 is the fallback argument passed to Utils.parseInt for the port. For port "17" the
            // SET targets the kill OID with suffix .17 and value 17, and the log line shows the
            // same parsed number.
            int port = Utils.parseInt( session.getNasPort(), 0 );
            final SetPdu setPdu = new uk.co.westhawk.snmp.pdu.OneSetPdu( context );
            setPdu.addOid( snmp_oid_kill + "." + port, new AsnInteger( port ) );
            setPdu.send();
            session.addLogInfo( "SNMP reset request: set  " + snmp_oid_kill + "." + port + " i " + port );
        }
        catch( Exception ex )
        {
            log.error( ex.getMessage(), ex );
            session.addLogError( "SNMP reset request [ SNMP ver." + context.getVersion() + ", host=" + getHost() + ", msg=" + ex.getMessage() + " ]" );
        }
        // Returns 0 whether the SET was sent or failed.
        return 0;
    }
}
