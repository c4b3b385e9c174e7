/*
 * Turns one SNMP check reply into a session status change and a log line in that session. One
 * observer serves one connection, and it carries the SNMP version and host only for the log text.
 */
package ru.seltevo.bgbilling.kernel.network.radius.inspectors;

import seltevo.billing.server.processor.NASSession;

import java.util.Observable;
import java.util.Observer;

import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnection;

import uk.co.westhawk.snmp.stack.AsnObject;
import uk.co.westhawk.snmp.stack.Pdu;
import uk.co.westhawk.snmp.stack.varbind;

/**
 * Ответ NAS на проверочный SNMP-запрос: есть значение по OID сессии - соединение работает, нет
 * (noSuchName в v1, noSuchObject/noSuchInstance в v2c) - приостановлено; без ответа статус не
 * меняется.
 */
@SuppressWarnings( "deprecation" )
public class SNMPNasConnectionCheckObserver
	implements Observer
{
	private final int version;
	private final NasConnection<?> connection;
	private final Object host;

	/**
	 * @param host NAS или его инспектор - для журнала сессии
	 */
	public SNMPNasConnectionCheckObserver( int version, NasConnection<?> connection, Object host )
	{
		this.version = version;
		this.connection = connection;
		this.host = host;
	}

	@Override
	public void update( Observable obs, Object ov )
	{
		// The observable is the finished request PDU, and ov is the variable binding that came
		// back.
		Pdu pdu = (Pdu)obs;
		NASSession session = (NASSession)connection.getSession();
		if( pdu.isTimedOut() )
		{
			session.addLogError( "SNMP check timeout [ SNMP ver. " + version + ", host=" + host + " ]" );
			return;
		}
		// A v1 agent reports a missing OID through the error status, so any error status counts as
		// not alive.
		boolean alive = pdu.getErrorStatus() == AsnObject.SNMP_ERR_NOERROR && ov instanceof varbind;
		if( alive )
		{
			byte type = ((varbind)ov).getValue().getRespType();
			// In v2c the error status stays clear and a missing value comes back as an exception
			// type inside the binding. Those types are checked here, along with endOfMibView.
			alive = type != AsnObject.SNMP_VAR_NOSUCHOBJECT && type != AsnObject.SNMP_VAR_NOSUCHINSTANCE && type != AsnObject.SNMP_VAR_ENDOFMIBVIEW;
		}
		if( alive )
		{
			// Only working and suspended swap with each other; any other status is left as it is.
			// For example, a working session whose OID returns noSuchInstance becomes suspended.
			if( connection.getStatus() == NasConnection.Status.suspended )
			{
				connection.setStatus( NasConnection.Status.working );
			}
			session.addLogDebug( "SNMP check: session is alive" );
		}
		else
		{
			if( connection.getStatus() == NasConnection.Status.working )
			{
				connection.setStatus( NasConnection.Status.suspended );
			}
			session.addLogInfo( "SNMP check: session not found on " + host );
		}
	}
}
