/*
 * Checks and resets NAS sessions over SNMP, identifying each session by a decimal number cut from
 * its hexadecimal Acct-Session-Id. The constructor reads "pppd.version", which
 * getCuttedDecSessionId uses to pick which hex digits to keep before conversion. The check appends
 * that number to the inherited check OID and sends a GET answered through an
 * SNMPNasConnectionCheckObserver. The reset sets the bare kill OID to the number as an integer.
 * Failures in either request are logged, not thrown.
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
 * Модуль работы с pppd
 */
public class SNMPNasConnectionInspectorPPPD
        extends SNMPNasConnectionInspector
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Only "2.4.2", the default, and "2.4.3" change how the session id is cut; any other value
     * keeps the whole id.
     */
    private final String pppdVersion;

    public SNMPNasConnectionInspectorPPPD( RadiusSetup setup, InetAddress nasIPAddress, byte[] secret, Map<String, ? extends NasConnection<?>> connection, ParameterMap params,
                                           NasConnectionInspector old )
            throws IOException
    {
        super( setup, nasIPAddress, secret, connection, params, old );
        pppdVersion = params.get( "pppd.version", "2.4.2" );
    }

    @Override
    protected void sendCheckRequest( NasConnection<?> connection )
    {
        DialUpSessionRealtime session = (DialUpSessionRealtime)connection.getSession();

        int ver = context.getVersion();
        try
        {
            final OneGetPdu getPdu = new OneGetPdu( context );
            getPdu.addOid( snmp_oid_check + "." + getCuttedDecSessionId( session.getAcctSessionId() ) );
            getPdu.addObserver( new SNMPNasConnectionCheckObserver( ver, connection, nasIPAddress ) );
            getPdu.send();

            session.addLogDebug( "SNMP check request: oid " + snmp_oid_check + "." + getCuttedDecSessionId( session.getAcctSessionId() ) );
        }
        catch( Exception ex )
        {
            log.error( ex.getMessage(), ex );
            session.addLogError( "SNMP check request error  [ SNMP ver. " + ver + ", host=" + getHost() + ", msg=" + ex.getMessage() + " ]" );
        }
    }

    @Override
    public long sendKillRequest( NasConnection<?> connection )
    {
        DialUpSessionRealtime session = (DialUpSessionRealtime)connection.getSession();
        try
        {
            final SetPdu setPdu = new uk.co.westhawk.snmp.pdu.OneSetPdu( context );
            // The decimal id string is parsed back to an int, with -1 as the fallback argument to
            // Utils.parseInt, and becomes the SET value. The kill OID itself gets no suffix.
            setPdu.addOid( snmp_oid_kill, new AsnInteger( Utils.parseInt( getCuttedDecSessionId( session.getAcctSessionId() ), -1 ) ) );
            setPdu.send();

            session.addLogInfo( "SNMP reset request:  set " + snmp_oid_kill + " i " + getCuttedDecSessionId( session.getAcctSessionId() ) );
        }
        catch( Exception ex )
        {
            log.error( ex.getMessage(), ex );
            session.addLogError( "Запрос на удаление [ SNMP ver." + context.getVersion() + ", host=" + getHost() + ", msg=" + ex.getMessage() + " ]" );
        }
        return 0;
    }

    /**
     * Берёт часть шестнадцатеричного Acct-Session-Id, зависящую от версии pppd, и переводит её в десятичный вид.
     */
    protected String getCuttedDecSessionId( String hexSessionId )
    {
        // A null id yields "0" without calling getDecSessionId. Ids no longer than the version's
        // threshold are converted whole, and no trimming is done here.
        String result = "0";

        if( hexSessionId != null )
        {
            int length = hexSessionId.length();

            if( pppdVersion.equals( "2.4.2" ) )
            {
                // For 2.4.2, "0000A1B2C3D4" (length 12) keeps its last four characters, "C3D4".
                if( length > 4 )
                    hexSessionId = hexSessionId.substring( length - 4 );
            }
            else if( pppdVersion.equals( "2.4.3" ) )
            {
                // For 2.4.3 the last two characters are dropped and the four before them kept, so
                // "0000A1B2C3D4" becomes "B2C3".
                if( length > 6 )
                    hexSessionId = hexSessionId.substring( length - 6, length - 2 );
            }

            result = getDecSessionId( hexSessionId );
        }

        return result;
    }

    /**
     * Alias that delegates unchanged to getCuttedDecSessionId; it is marked deprecated in favour
     * of that name.
     */
    @Deprecated
    protected String getCuttedDecSessionID( String hexSessionId )
    {
        return getCuttedDecSessionId( hexSessionId );
    }
}
