/*
 * Checks and resets NAS sessions over SNMP, addressing each session by an OID suffix derived from
 * its Acct-Session-Id. The constructor reads the "session.mode" parameter once, and getOidEnd
 * turns the session id into an OID suffix according to that mode. Both the check and the reset
 * append this suffix to the inherited check or kill OID. A check sends a GET whose reply goes to
 * an SNMPNasConnectionCheckObserver, and a reset sends a SET of integer 1. Send failures are
 * logged and written to the session log rather than thrown.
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
 * Провайдер для Cisco.
 */
public class SNMPNasConnectionInspectorCisco
        extends SNMPNasConnectionInspector
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Read once at construction, with "hex" as the default when the parameter is absent; getOidEnd
     * compares it on every request.
     */
    private final String sessionMode;

    public SNMPNasConnectionInspectorCisco( RadiusSetup setup, InetAddress nasIPAddress, byte[] secret, Map<String, ? extends NasConnection<?>> connection, ParameterMap params,
                                            NasConnectionInspector old )
            throws IOException
    {
        super( setup, nasIPAddress, secret, connection, params, old );
        sessionMode = params.get( "session.mode", "hex" );
    }

    /**
     * Режим "hex" - десятичный вид всего Acct-Session-Id, "hexN" - то же, начиная с символа N,
     * иначе Acct-Session-Id как есть.
     */
    private String getOidEnd( NASSession session )
    {
        String result = "";

        if( sessionMode.equals( "hex" ) )
        {
            result = getDecSessionId( session.getAcctSessionId().trim() );
        }
        else if( sessionMode.startsWith( "hex" ) )
        {
            // For "hex4" the text after "hex" parses to 4, so the first four characters of the
            // trimmed id are dropped before conversion. An N past the id length makes substring
            // throw, and the calling request methods catch and log that.
            int col = Utils.parseInt( sessionMode.substring( 3 ) );
            result = getDecSessionId( session.getAcctSessionId().trim().substring( col ) );
        }
        else
        {
            result = session.getAcctSessionId().trim();
        }

        return result;
    }

    /**
     * getOidEnd runs twice, once for the OID and once for the debug line. Any exception, including
     * one from getOidEnd, ends in the catch and is logged instead of propagated.
     */
    @Override
    protected void sendCheckRequest( NasConnection<?> con )
    {
        NASSession session = (NASSession)con.getSession();
        try
        {
            final OneGetPdu getPdu = new OneGetPdu( context );
            getPdu.addOid( snmp_oid_check + "." + getOidEnd( session ) );
            getPdu.addObserver( new SNMPNasConnectionCheckObserver( context.getVersion(), con, nasIPAddress ) );
            getPdu.send();

            session.addLogDebug( "SNMP check request: oid " + snmp_oid_check + "." + getOidEnd( session ) );
        }
        catch( Exception ex )
        {
            logger.error( ex.getMessage(), ex );
            session.addLogError( "SNMP check request ERROR:  [ SNMP ver."
                    + context.getVersion() + ", host=" + nasIPAddress + ", msg=" + ex.getMessage() + " ]" );
        }
    }

    /**
     * Returns 0 whether the SET was sent or failed. The value written to the per-session kill OID
     * is always integer 1.
     */
    @Override
    protected long sendKillRequest( NasConnection<?> con )
    {
        NASSession session = (NASSession)con.getSession();
        try
        {
            final SetPdu setPdu = new uk.co.westhawk.snmp.pdu.OneSetPdu( context );
            setPdu.addOid( snmp_oid_kill + "." + getOidEnd( session ), new AsnInteger( 1 ) );
            setPdu.send();

            session.addLogInfo( "SNMP reset request: set " + snmp_oid_kill + "." + getOidEnd( session ) + " i 1" );
        }
        catch( Exception ex )
        {
            logger.error( ex.getMessage(), ex );
            session.addLogError( "SNMP reset ERROR [ SNMP ver." + context.getVersion() + ", host=" + nasIPAddress + ", msg=" + ex.getMessage() + " ]" );
        }
        return 0;
    }
}
