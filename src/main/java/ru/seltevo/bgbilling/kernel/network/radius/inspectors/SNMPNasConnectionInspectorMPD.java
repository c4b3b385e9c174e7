/*
 * Checks and resets NAS sessions over SNMP using the session's NAS port. The check appends the
 * port to the inherited check OID and sends a GET whose reply goes to an
 * SNMPNasConnectionCheckObserver given the NAS address. The reset sends a SET on the bare kill OID
 * with the port number as an integer value. The cast to DialUpSessionRealtime happens outside the
 * try, while every failure inside it is logged rather than thrown.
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

/**
 * Модуль работы с mpd
 */
public class SNMPNasConnectionInspectorMPD
        extends SNMPNasConnectionInspector
{
    private static final Logger log = LogManager.getLogger();

    public SNMPNasConnectionInspectorMPD( RadiusSetup setup, InetAddress nasIPAddress, byte[] secret, Map<String, ? extends NasConnection<?>> connection, ParameterMap params,
                                          NasConnectionInspector old )
            throws IOException
    {
        super( setup, nasIPAddress, secret, connection, params, old );
    }

    @Override
    protected void sendCheckRequest( NasConnection<?> con )
    {
        DialUpSessionRealtime session = (DialUpSessionRealtime)con.getSession();

        // Read once before the try, so the catch can report the version without touching the
        // context again.
        int ver = context.getVersion();
        try
        {
            final OneGetPdu getPdu = new OneGetPdu( context );
            getPdu.addOid( snmp_oid_check + "." + session.getNasPort() );
            getPdu.addObserver( new SNMPNasConnectionCheckObserver( ver, con, nasIPAddress ) );
            getPdu.send();

            session.addLogDebug( "SNMP check request: " + snmp_oid_check + "." + session.getNasPort() );
        }
        catch( Exception ex )
        {
            log.error( ex.getMessage(), ex );
            session.addLogError( "SNMP check request  [ SNMP ver. " + ver + ", host=" + getHost() + ", msg=" + ex.getMessage() + " ]" );
        }
    }

    /**
     * The port string goes to Utils.parseInt with -1 as its fallback argument, and the result
     * becomes the SET value on the un-suffixed kill OID. Returns 0 in every case, including when
     * sending throws.
     */
    @Override
    protected long sendKillRequest( NasConnection<?> con )
    {
        DialUpSessionRealtime session = (DialUpSessionRealtime)con.getSession();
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
            session.addLogError( "SNMP reset request [ SNMP ver." + context.getVersion() + ", host=" + getHost() + ", msg=" + ex.getMessage() + " ]" );
        }
        return 0;
    }
}
