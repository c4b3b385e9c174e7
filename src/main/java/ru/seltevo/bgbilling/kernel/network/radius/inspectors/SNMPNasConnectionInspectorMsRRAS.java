/*
 * Checks and resets NAS sessions over SNMP, addressing each session by its IP address in dotted
 * form appended to a fixed OID. getAddressString builds that suffix from the session's numeric
 * address. Both request methods call it inside their try, so a failure there is logged like a send
 * failure. A check sends a GET answered through an SNMPNasConnectionCheckObserver bound to this
 * inspector. A reset writes the octet string "RESET" to the same per-address OID.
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
import uk.co.westhawk.snmp.stack.AsnOctets;
import uk.co.westhawk.snmp.stack.SetPdu;

/**
 * Обеспечивает взаимодействие с Microsoft NAS
 */
public class SNMPNasConnectionInspectorMsRRAS
        extends SNMPNasConnectionInspector
{
    private static final Logger log = LogManager.getLogger();

    /**
     * These fields hide the inherited ones of the same names. This class's requests therefore use
     * this fixed OID for both check and reset, whatever the base class holds.
     */
    protected String snmp_oid_check = "1.3.6.1.4.1.76.1.18";
    protected String snmp_oid_kill = "1.3.6.1.4.1.76.1.18";

    public SNMPNasConnectionInspectorMsRRAS( RadiusSetup setup, InetAddress nasIPAddress, byte[] secret, Map<String, ? extends NasConnection<?>> connection, ParameterMap params,
                                             NasConnectionInspector old )
            throws IOException
    {
        super( setup, nasIPAddress, secret, connection, params, old );
    }

    @Override
    protected void sendCheckRequest( NasConnection<?> connection )
    {
        DialUpSessionRealtime session = (DialUpSessionRealtime)connection.getSession();

        int ver = context.getVersion();
        try
        {
            String addressStr = getAddressString( session );
            final OneGetPdu getPdu = new OneGetPdu( context );
            getPdu.addOid( snmp_oid_check + "." + addressStr );
            getPdu.addObserver( new SNMPNasConnectionCheckObserver( ver, connection, this ) );
            getPdu.send();

            session.addLogDebug( "SNMP check request: oid snmp_oid_check." + addressStr );
        }
        catch( Exception ex )
        {
            log.error( ex.getMessage(), ex );
            session.addLogError( "SNMP check request [ SNMP ver. " + ver + ", host=" + getHost() + ", msg=" + ex.getMessage() + " ]" );
        }
    }

    /**
     * IP-адрес сессии в точечной десятичной записи.
     */
    private String getAddressString( DialUpSessionRealtime session )
    {
        long address = session.getIpAddress();
        byte[] addr = Utils.convertIntToBytes( (int)address );
        StringBuffer address_str = new StringBuffer();
        for( int i = 0; i < addr.length; i++ )
        {
            if( address_str.length() != 0 )
            {
                address_str.append( "." );
            }
            address_str.append( Utils.unsignedByteToInt( addr[i] ) );
        }
        return address_str.toString();
    }

    /**
     * The value written is the octet string "RESET" rather than an integer. Returns 0 whether or
     * not the send succeeded.
     */
    @Override
    public long sendKillRequest( NasConnection<?> connection )
    {
        DialUpSessionRealtime session = (DialUpSessionRealtime)connection.getSession();
        try
        {
            String address_str = getAddressString( session );
            final SetPdu setPdu = new uk.co.westhawk.snmp.pdu.OneSetPdu( context );
            setPdu.addOid( snmp_oid_kill + "." + address_str, new AsnOctets( "RESET" ) );
            setPdu.send();
            session.addLogInfo( "SNMP reset request: set snmp_oid_kill ." + address_str + " s RESET" );
        }
        catch( Exception ex )
        {
            log.error( ex.getMessage(), ex );
            session.addLogError( "SNMP reset request [ SNMP ver." + context.getVersion() + ", host=" + getHost() + ", msg=" + ex.getMessage() + " ]" );
        }
        return 0;
    }
}
