/*
 * Sends session disconnect and change requests to the NAS and matches the replies later. send tags
 * each packet with the session's login and Acct-Session-Id, sends it asynchronously and parks the
 * future in pending. onIdle runs between inspector cycles, drains the finished futures and reports
 * the results through fireNotKilled and fireModified. The client opened in the constructor is
 * closed in preDestroy.
 */
package ru.seltevo.bgbilling.kernel.network.radius.inspectors;

import seltevo.billing.server.processor.NASSession;
import seltevo.billing.server.radius.RadiusSetup;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeSet;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusClient;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnection;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnectionInspector;
import ru.seltevo.common.ParameterMap;

/**
 * Сброс (Disconnect-Request) и изменение (CoA-Request) сессий по RFC 5176 на порт NAS
 * nas.inspector.pod.port (3799, адрес - nas.inspector.pod.host или адрес NAS). Проверять сессии
 * этот протокол не умеет. Ответы разбираются в паузах цикла инспектора: NAK на сброс снимает
 * признак сброса, ACK на изменение завершает его повторы.
 */
public class PodNasConnectionInspector
	extends NasConnectionInspector
{
	private static final Logger logger = LogManager.getLogger();

	private final RadiusClient client;
	/**
	 * Ожидающие ответа запросы: соединение, идентификатор, сброс или изменение.
	 */
	private final Map<Future<Boolean>, Object[]> pending = new ConcurrentHashMap<>();

	public PodNasConnectionInspector( RadiusSetup setup, InetAddress nasIPAddress, byte[] secret, Map<String, ? extends NasConnection<?>> connections,
									  ParameterMap params, NasConnectionInspector old )
		throws Exception
	{
		super( setup, nasIPAddress, secret, connections, params, old );
		// The target host defaults to the NAS address. A name that cannot be resolved makes the
		// constructor throw.
		InetAddress host = InetAddress.getByName( params.get( "nas.inspector.pod.host", nasIPAddress.getHostAddress() ) );
		client = new RadiusClient( host, params.getInt( "nas.inspector.pod.port", 3799 ), secret );
	}

	@Override
	protected void sendCheckRequest( NasConnection<?> con )
	{
	}

	@Override
	protected long sendKillRequest( NasConnection<?> con )
	{
		return send( con, client.createDisconnectRequest(), true );
	}

	@Override
	protected long sendModifyRequest( NasConnection<?> con )
	{
		RadiusPacket packet = client.createModifyRequest();
		RadiusAttributeSet authorization = con.getAuthorizationAttributes();
		if( authorization != null )
		{
			packet.addAttributes( authorization );
		}
		return send( con, packet, false );
	}

	private long send( NasConnection<?> con, RadiusPacket packet, boolean kill )
	{
		NASSession session = (NASSession)con.getSession();
		// In RADIUS, attribute 1 is User-Name and attribute 44 is Acct-Session-Id. Together they
		// let the NAS find the session to act on.
		packet.setStringAttribute( -1, 1, session.getLoginName() );
		packet.setStringAttribute( -1, 44, session.getAcctSessionId() );
		try
		{
			Future<Boolean> future = client.sendAsync( packet );
			// A null future means nothing was sent. In that case -1 is returned and nothing is
			// tracked, the same as on an exception.
			if( future == null )
			{
				return -1;
			}
			// The packet identifier is a signed byte, and masking maps it to 0..255. For example,
			// byte -3 becomes 253.
			long id = packet.identifier & 0xFF;
			// The array holds the connection, the identifier and the kill flag, and onIdle reads
			// them back by position.
			pending.put( future, new Object[] { con, id, kill } );
			session.addLogInfo( packet.getPacketTypeString() + " sent to " + getHost() );
			return id;
		}
		catch( Exception e )
		{
			logger.error( e.getMessage(), e );
			session.addLogError( "PoD request error [ host=" + getHost() + ", msg=" + e.getMessage() + " ]" );
			return -1;
		}
	}

	@Override
	protected void onIdle()
		throws InterruptedException
	{
		for( Iterator<Map.Entry<Future<Boolean>, Object[]>> i = pending.entrySet().iterator(); i.hasNext(); )
		{
			Map.Entry<Future<Boolean>, Object[]> e = i.next();
			// Unfinished requests stay in the map for a later pass.
			if( !e.getKey().isDone() )
			{
				continue;
			}
			// The entry is removed before get, so a request whose future failed is dropped without
			// any report.
			i.remove();
			NasConnection<?> con = (NasConnection<?>)e.getValue()[0];
			boolean ack;
			try
			{
				ack = Boolean.TRUE.equals( e.getKey().get() );
			}
			catch( Exception ex )
			{
				continue;
			}
			// For a kill request, any result other than TRUE, a null result included, reports the
			// session's NAS port as not killed. A successful kill needs no report.
			if( (Boolean)e.getValue()[2] )
			{
				if( !ack )
				{
					fireNotKilled( ((NASSession)con.getSession()).getNasPort() );
				}
			}
			else if( ack )
			{
				// A change request is reported only on ACK, together with its identifier. A NAK is
				// dropped without a report.
				fireModified( con, (Long)e.getValue()[1] );
			}
		}
		// Replies are handled before the base idle work runs.
		super.onIdle();
	}

	@Override
	protected void preDestroy()
	{
		// The client is closed before the base teardown.
		client.close();
		super.preDestroy();
	}
}
