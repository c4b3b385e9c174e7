/*
 * Starts one standalone RADIUS server for all tests from a properties file written under
 * target/radiustest, naming the test's own processor class and free loopback ports. A RadiusClient
 * sends access and accounting requests to the auth and acct ports. The server sends PoD requests
 * back to nasPeer, where answerPeer checks and answers them. The ports, nasPeer and radius are
 * static and set once in startRadius. TestProcessor's constructor reads nasPeer's port, so that
 * socket is opened before the server is built. The antispam counters and the NAS's connection map
 * live in the one server, so every test sees what earlier requests left there.
 */
package ru.seltevo.bgbilling.kernel.network.radius;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttribute.RadiusAttributeString;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusSession.State;
import ru.seltevo.bgbilling.kernel.network.radius.nas.Nas;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnection;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnectionInspector;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasList;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.test.ServerHome;
import ru.seltevo.test.TestDatabase;
import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.processor.dialup.DialUpSessionRealtime;
import seltevo.billing.server.radius.Radius;
import seltevo.billing.server.radius.RadiusSetup;

/**
 * The standalone RADIUS server (Radius over data/radius.properties) runs a module's processor (played here: a NAS
 * from its settings, password "pass", sessions kept per NAS port) and answers a NAS, played by the in-tree RadiusClient,
 * over loopback; the NAS's PoD inspector sends Disconnect/CoA requests to a NAS peer written in the test.
 */
public class RadiusServerTest
{
	/**
	 * Shared secret of the registered NAS; the clients and answerPeer use the same bytes to hide
	 * passwords and to compute and check authenticators, so a mismatch on either side breaks the
	 * exchange.
	 */
	private static final byte[] SECRET = "s3cret".getBytes();
	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	/**
	 * Picked in startRadius and written into the properties; adminPort is also reused by
	 * commandsGoToTheRunningServer.
	 */
	private static int authPort, acctPort, adminPort;
	/** the NAS's own RFC 5176 port: Disconnect and CoA requests go here */
	private static DatagramSocket nasPeer;
	/**
	 * The running server; the PoD test reaches its processor's NAS list through it to get the
	 * connection an accounting start created.
	 */
	private static Radius radius;

	/** The module's processor: accepts the password "pass" and keeps an accounting session per NAS port. */
	public static class TestProcessor
		extends RadiusProcessor<NasConnection<DialUpSessionRealtime>, TestNas, Object>
	{
		/**
		 * Builds the NAS list with a factory that makes only TestNas, then registers NAS id 1 with
		 * the shared secret and a PoD inspector aimed at nasPeer.
		 */
		public TestProcessor( Setup setup, int moduleId )
			throws BGException
		{
			super( setup, "radius", moduleId, new NasList<NasConnection<DialUpSessionRealtime>, TestNas>()
			{
				@Override
				protected TestNas newNas( DefaultServerSetup setup, int moduleId, RadiusProcessor<NasConnection<DialUpSessionRealtime>, TestNas, ?> processor,
										  int id, TestNas oldNas, InetAddress ip, String identifier, int vendor, ParameterMap config, byte[] secret,
										  ConcurrentMap<Object, NasConnection<DialUpSessionRealtime>> connections, String script, NasConnectionInspector inspector,
										  Object... params )
				{
					// Vendor, script and extra params are dropped here; TestNas always passes
					// vendor 0 and an empty script to Nas.
					return new TestNas( setup, moduleId, (TestProcessor)processor, id, ip, identifier, config, secret, connections, inspector );
				}
			}, false, false );
			// The identifier "nas-1" is what every request in these tests sends as attribute 32.
			// The config text is key=value lines separated by CRLF. Its PoD port is nasPeer's
			// port, so Disconnect and CoA requests land in the test.
			nasList.setNas( setup, moduleId, this, 1, LOOPBACK, "nas-1", SECRET, 0,
				"nas.inspector.class=seltevo.billing.server.processor.PoDNASConnectionInspector\r\nnas.inspector.pod.port=" + nasPeer.getLocalPort(), "" );
		}

		@Override
		protected RadiusSession<TestNas, Object> newRadiusSession( Connection connection, TestNas nas, RadiusPacket request, State state )
		{
			// The session is keyed on the request's attribute 1, both as its string (empty when
			// absent) and as the raw attribute object.
			return new RadiusSession<>( null, request.getStringAttribute( -1, 1, "" ), (RadiusAttributeString)request.getAttribute( -1, 1 ), null );
		}

		@Override
		protected int authentication( RadiusListenerWorker<?> req, TestNas nas, RadiusSession<TestNas, Object> session, RadiusPacket request,
									  RadiusPacket response, ConnectionSet connectionSet, int logRecordId )
		{
			// Returns 0 when checkPassword finds the hidden password equal to "pass", otherwise 1.
			// The NAS secret and the request authenticator are passed because both are needed to
			// undo the hiding done in accessRequest.
			return session.checkPassword( nas, request, response, "pass", nas.getSecret(), request.getAuthenticator() ) ? 0 : 1;
		}

		@Override
		protected int authorization( RadiusListenerWorker<?> req, TestNas nas, RadiusSession<TestNas, Object> session, RadiusPacket request,
									 RadiusPacket response, ConnectionSet connectionSet, int logRecordId, ContractManager contractManager, Contract contract,
									 Object login, String password )
		{
			// Authorization always returns 0, so the password check and antispam alone decide
			// between accept and reject.
			return 0;
		}

		@Override
		public String executeCommand( String cmd, String data )
		{
			return "";
		}

		@Override
		public String getStatus()
		{
			return "";
		}
	}

	/**
	 * A NAS without vendor or script whose accounting start opens one DialUpSessionRealtime and
	 * records it in the shared connections map.
	 */
	public static class TestNas
		extends Nas<NasConnection<DialUpSessionRealtime>, DefaultServerSetup, TestProcessor>
	{
		TestNas( DefaultServerSetup setup, int moduleId, TestProcessor processor, int id, InetAddress ip, String identifier, ParameterMap config,
				 byte[] secret, ConcurrentMap<Object, NasConnection<DialUpSessionRealtime>> connections, NasConnectionInspector inspector )
		{
			super( setup, moduleId, processor, id, null, ip, identifier, 0, config, secret, connections, "", inspector );
		}

		@Override
		public NasConnection<DialUpSessionRealtime> startConnection( RadiusListenerWorker<?> req, RadiusPacket request, RadiusPacket response,
																	 ConnectionSet connectionSet, Date time )
		{
			// The session is filled from attributes 1, 44 and 5 of the start request. Missing ones
			// become "" or port "0"; the start in the PoD test gives "alice", "sess-7" and port
			// "7".
			DialUpSessionRealtime session = new DialUpSessionRealtime( request.getStringAttribute( -1, 1, "" ),
				request.getStringAttribute( -1, 44, "" ), String.valueOf( request.getIntAttribute( -1, 5, 0 ) ), 0 );
			NasConnection<DialUpSessionRealtime> con = new NasConnection<>( session, setup, processor.getNasList(), getId() );
			// Keyed by NAS port, so a second start on the same port replaces the earlier
			// connection instead of adding one.
			connections.put( session.getNasPort(), con );
			return con;
		}
	}

	/**
	 * Binds UDP port 0 so the OS picks a free port, then closes the socket so the server can bind
	 * that port itself.
	 */
	private static int freePort()
		throws Exception
	{
		try( DatagramSocket socket = new DatagramSocket( 0, LOOPBACK ) )
		{
			return socket.getLocalPort();
		}
	}

	@BeforeAll
	public static void startRadius()
		throws Exception
	{
		TestDatabase.connection().close();
		nasPeer = new DatagramSocket( 0, LOOPBACK );
		// Makes answerPeer fail after 10 s instead of blocking forever when no PoD request
		// arrives.
		nasPeer.setSoTimeout( 10000 );
		// Each call opens and closes its own socket, so auth and acct normally receive different
		// ports.
		authPort = freePort();
		acctPort = freePort();
		Path dir = Paths.get( "target", "radiustest" );
		Files.createDirectories( dir );
		// Opened only to learn a free TCP port for admin.port; it is closed when the block ends,
		// before the server binds that port.
		try( java.net.ServerSocket admin = new java.net.ServerSocket( 0 ) )
		{
			// antispam keyed on User-Name with reject count 1 is what
			// accessRequestsAreAnsweredByThePassword relies on; listen.host pins the server to
			// loopback, where the clients send.
			Files.writeString( dir.resolve( "radius.properties" ), "db.url=" + TestDatabase.URL + "\ndb.user=root\ndb.pswd=\n"
				+ "processor.class=" + TestProcessor.class.getName() + "\nprocessor.mid=1\nlisten.host=127.0.0.1\nauth.port=" + authPort
				+ "\nacct.port=" + acctPort + "\nadmin.port=" + (adminPort = admin.getLocalPort()) + "\nantispam.key.attributes=User-Name\nantispam.reject.count=1\n" );
		}
		// Builds the server from the file just written; the processor class and ports come from
		// that file.
		radius = new Radius( new RadiusSetup( "target.radiustest", "radius" ) );
	}

	/** The commands other than start reach the running server at the admin.port of data/radius.properties, as start reads it. */
	@Test
	public void commandsGoToTheRunningServer( @TempDir Path home )
		throws Exception
	{
		// A separate server home whose data/radius.properties holds only admin.port. The "gc"
		// command can only succeed by reaching the server startRadius built.
		ServerHome tool = new ServerHome( home );
		Files.writeString( home.resolve( "data/radius.properties" ), "admin.port=" + adminPort + "\n" );
		String out = tool.run( Radius.class.getName(), "gc" );
		assertTrue( out.contains( "OK GarbageCollector" ), out );
	}

	/** User-Password hidden as RFC 2865 5.2 tells (one 16-byte block). */
	private static RadiusPacket accessRequest( RadiusClient nas, String user, String password, byte[] secret )
		throws Exception
	{
		// Hides the password per the class's rule: it is zero-padded or cut to 16 bytes and each
		// byte is XORed with MD5(secret + request authenticator). For "pass", 4 password bytes and
		// 12 zero bytes are masked. Anything past 16 bytes would be lost.
		RadiusPacket request = nas.createRequest( RadiusPacket.ACCESS_REQUEST );
		request.setStringAttribute( -1, 1, user );
		// Selects the NAS registered as "nas-1" in TestProcessor.
		request.setStringAttribute( -1, 32, "nas-1" );
		byte[] hidden = Arrays.copyOf( password.getBytes(), 16 );
		MessageDigest md5 = MessageDigest.getInstance( "MD5" );
		md5.update( secret );
		// digest(authenticator) appends the authenticator after the secret already fed in, so key
		// = MD5(secret || authenticator).
		byte[] key = md5.digest( request.getAuthenticator() );
		for( int i = 0; i < 16; i++ )
		{
			hidden[i] ^= key[i];
		}
		// Attribute 2 is set from raw bytes, because the hidden value is binary, not text.
		request.setAttribute( new RadiusAttribute<>( -1, 2, ByteBuffer.wrap( hidden ) ) );
		return request;
	}

	@Test
	public void accessRequestsAreAnsweredByThePassword()
		throws Exception
	{
		try( RadiusClient nas = new RadiusClient( LOOPBACK, authPort, SECRET ) )
		{
			// alice has no rejects yet, so the right password is accepted.
			assertEquals( RadiusPacket.ACCESS_ACCEPT, nas.request( accessRequest( nas, "alice", "pass", SECRET ), 5, TimeUnit.SECONDS ).getCode() );
			// antispam counts the rejects of past seconds: a reject after one (antispam.reject.count=1) bans the user name,
			// the right password is refused then
			assertEquals( RadiusPacket.ACCESS_REJECT, nas.request( accessRequest( nas, "carol", "wrong", SECRET ), 5, TimeUnit.SECONDS ).getCode() );
			// Only one reject has been counted for carol, so she is not yet banned and is
			// accepted.
			assertEquals( RadiusPacket.ACCESS_ACCEPT, nas.request( accessRequest( nas, "carol", "pass", SECRET ), 5, TimeUnit.SECONDS ).getCode() );
			// Waits a full second so carol's first reject falls into a past second, where antispam
			// counts it.
			Thread.sleep( 1000 );
			assertEquals( RadiusPacket.ACCESS_REJECT, nas.request( accessRequest( nas, "carol", "wrong", SECRET ), 5, TimeUnit.SECONDS ).getCode() );
			// carol is now banned by name, so even the right password is rejected.
			assertEquals( RadiusPacket.ACCESS_REJECT, nas.request( accessRequest( nas, "carol", "pass", SECRET ), 5, TimeUnit.SECONDS ).getCode() );
			// The ban is keyed on User-Name only, so alice is still accepted.
			assertEquals( RadiusPacket.ACCESS_ACCEPT, nas.request( accessRequest( nas, "alice", "pass", SECRET ), 5, TimeUnit.SECONDS ).getCode() );
			// an accounting request sent to the authentication port gets no answer
			RadiusPacket accounting = nas.createAccountingRequest();
			accounting.setStringAttribute( -1, 32, "nas-1" );
			// send throws TimeoutException because the auth port drops the accounting request
			// unanswered.
			assertThrows( TimeoutException.class, () -> nas.send( accounting, 1, TimeUnit.SECONDS ) );
		}
		// the wrong shared secret: the password comes out garbled, and the answer fails the NAS's authenticator check
		try( RadiusClient nas = new RadiusClient( LOOPBACK, authPort, "other".getBytes() ) )
		{
			// With secret "other" the server unhides a garbled password and signs its answer with
			// its own secret. The client's check of that answer fails, so request ends in a
			// timeout rather than a reject.
			assertThrows( TimeoutException.class, () -> nas.request( accessRequest( nas, "bob", "pass", "other".getBytes() ), 2, TimeUnit.SECONDS ) );
		}
	}

	/** Answers one Disconnect/CoA request of the peer with the given code, the response authenticator made as RFC 5176 tells. */
	private static RadiusPacket answerPeer( byte code )
		throws Exception
	{
		// Verifies the request authenticator as MD5(code, id, length, 16 zero bytes, attributes,
		// secret), then answers with a bare 20-byte packet signed MD5(answer header, request
		// authenticator, secret). The parsed request is returned for the caller's asserts.
		DatagramPacket in = new DatagramPacket( new byte[4096], 4096 );
		nasPeer.receive( in );
		byte[] data = Arrays.copyOf( in.getData(), in.getLength() );
		RadiusPacket request = RadiusPacket.parse( ByteBuffer.wrap( data ) );
		MessageDigest md5 = MessageDigest.getInstance( "MD5" );
		// Bytes 0..3 are code, identifier and length; bytes 4..19 are the authenticator, replaced
		// by zeros in the hash input; attributes start at 20.
		md5.update( data, 0, 4 );
		md5.update( new byte[16] );
		md5.update( data, 20, data.length - 20 );
		md5.update( SECRET );
		assertTrue( Arrays.equals( md5.digest(), Arrays.copyOfRange( data, 4, 20 ) ), "request authenticator" );
		// Same identifier as the request, length 20 big-endian in bytes 2..3, no attributes; the
		// zero authenticator is filled in below.
		byte[] answer = { code, data[1], 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		// digest() above reset md5, so it can be reused for the response authenticator.
		md5.update( answer, 0, 4 );
		md5.update( data, 4, 16 );
		md5.update( SECRET );
		System.arraycopy( md5.digest(), 0, answer, 4, 16 );
		// Sent to the request's source address, so the inspector's own socket receives the answer.
		nasPeer.send( new DatagramPacket( answer, 20, in.getSocketAddress() ) );
		return request;
	}

	@Test
	public void accountingStartsASessionThatPodDropsAndChanges()
		throws Exception
	{
		// Accounting requests go to acct.port, unlike accessRequest's target.
		try( RadiusClient nas = new RadiusClient( LOOPBACK, acctPort, SECRET ) )
		{
			RadiusPacket start = nas.createAccountingRequest();
			start.setStringAttribute( -1, 1, "alice" );
			start.setStringAttribute( -1, 32, "nas-1" );
			start.setStringAttribute( -1, 44, "sess-7" );
			start.setIntAttribute( -1, 5, 7 );
			start.setIntAttribute( -1, 40, RadiusPacket.ACCOUNTING_STATUS_START );
			// send returns true only when the server answers the accounting start.
			assertTrue( nas.send( start, 5, TimeUnit.SECONDS ) );
		}
		// A non-TestNas would give null here and fail on the next line.
		TestNas nas = radius.getProcessor().getNasList().get( 1 ) instanceof TestNas n ? n : null;
		// The connection TestNas.startConnection stored under NAS port 7, the only one in the map.
		NasConnection<DialUpSessionRealtime> con = nas.connections().iterator().next();
		assertEquals( "sess-7", con.getSession().getAcctSessionId() );

		// the NAS refuses the drop: the session is no longer marked for it
		con.kill( nas );
		RadiusPacket disconnect = answerPeer( RadiusPacket.DISCONNECT_NAK );
		assertEquals( RadiusPacket.DISCONNECT_REQUEST, disconnect.getCode() );
		assertEquals( "sess-7", disconnect.getStringAttribute( -1, 44, null ) );
		// The NAK is handled after answerPeer returns, so the flag is polled up to 50 times at 100
		// ms, about 5 s.
		for( int i = 0; i < 50 && con.isKill(); i++ )
		{
			Thread.sleep( 100 );
		}
		assertFalse( con.isKill() );

		// a change carries the new authorization attributes
		RadiusAttributeSet authorization = new RadiusAttributeSet();
		// Attribute 27 with value 600 must reach the CoA request unchanged.
		authorization.setIntAttribute( -1, 27, 600 );
		con.modify( nas, authorization );
		RadiusPacket coa = answerPeer( RadiusPacket.CoA_ACK );
		assertEquals( RadiusPacket.CoA_REQUEST, coa.getCode() );
		assertEquals( 600, coa.getIntAttribute( -1, 27, 0 ) );
		assertEquals( "alice", coa.getStringAttribute( -1, 1, null ) );
		// The start's attribute 40 is not carried into the CoA, while the user name is.
		assertNull( coa.getAttribute( -1, 40 ) );
	}
}
