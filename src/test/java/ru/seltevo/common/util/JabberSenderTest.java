/*
 * Runs JabberSender against a small XMPP responder on loopback and a loopback DNS responder that
 * fails every lookup. It checks that a chat message arrives with its address, type, subject and
 * body, that sending after disconnect fails, and that a wrong password gives a login error with
 * nothing delivered. The responder answers by regular expressions over buffered input, with no XML
 * parser. Matched stanzas are cut from the buffer, and anything left waits for more bytes.
 * Received messages go to a queue that the test thread polls with a timeout.
 */
package ru.seltevo.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A chat message goes to a jabber account through an XMPP server; the server is a stand-in on loopback port 5222
 * (the client's default) that knows the old iq:auth login, the roster query and takes messages. The client's DNS SRV
 * lookup is pointed by the JNDI setting java.naming.provider.url at a loopback socket that answers "no such name".
 */
public class JabberSenderTest
{
	/**
	 * Captures id, type (get or set) and body of an iq. The pattern needs id to come before type,
	 * and the lazy body ends at the first closing iq tag.
	 */
	private static final Pattern IQ = Pattern.compile( "<iq[^>]*id=\"([^\"]+)\"[^>]*type=\"(get|set)\"[^>]*>(.*?)</iq>", Pattern.DOTALL );
	private static final Pattern MESSAGE = Pattern.compile( "<message.*?</message>", Pattern.DOTALL );

	/**
	 * Filled by connection threads and read by the test thread.
	 */
	private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

	/**
	 * Serves one client connection. Each read is appended to the buffer, and everything it makes
	 * answerable is sent back as one combined write. The loop ends at end of stream or on any
	 * exception, and try-with-resources closes the streams and the socket.
	 */
	private void serve( Socket socket )
	{
		try( socket; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream() )
		{
			StringBuilder buffer = new StringBuilder();
			byte[] chunk = new byte[4096];
			for( int n; (n = in.read( chunk )) > 0; )
			{
				buffer.append( new String( chunk, 0, n, StandardCharsets.UTF_8 ) );
				StringBuilder answer = new StringBuilder();
				// The stream header is answered only once its closing '>' has arrived. It is then
				// cut from the buffer, or every later read would answer it again.
				int start = buffer.indexOf( "<stream:stream" );
				if( start >= 0 && buffer.indexOf( ">", start ) > 0 )
				{
					answer.append( "<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='s1' from='127.0.0.1'>" );
					buffer.delete( 0, buffer.indexOf( ">", start ) + 1 );
				}
				Matcher iq;
				// A new matcher is made each round because deleting from the buffer leaves the old
				// one stale. The loop answers every complete iq that the read made available.
				while( (iq = IQ.matcher( buffer )).find() )
				{
					String body = iq.group( 3 ), id = iq.group( 1 );
					// An auth get is answered with the fields it accepts. An auth set without the
					// expected password gets a 401 not-authorized error. Everything else succeeds,
					// and a roster query gets an empty roster.
					if( body.contains( "jabber:iq:auth" ) && iq.group( 2 ).equals( "get" ) )
						answer.append( "<iq type='result' id='" + id + "'><query xmlns='jabber:iq:auth'><username/><password/><resource/></query></iq>" );
					else if( body.contains( "jabber:iq:auth" ) && !body.contains( "<password>secret</password>" ) )
						answer.append( "<iq type='error' id='" + id + "'><error code='401' type='auth'><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>" );
					else
						answer.append( "<iq type='result' id='" + id + "'>" + (body.contains( "jabber:iq:roster" ) ? "<query xmlns='jabber:iq:roster'/>" : "") + "</iq>" );
					// The deletion runs up to the end of the match, so any unmatched text before
					// the iq is dropped too.
					buffer.delete( 0, iq.end() );
				}
				Matcher message = MESSAGE.matcher( buffer );
				// At most one message is taken per read, and it is cut from the buffer so it is
				// queued only once.
				if( message.find() )
				{
					messages.add( message.group() );
					buffer.delete( 0, message.end() );
				}
				// The answer is written even when empty, which is harmless to the client.
				out.write( answer.toString().getBytes( StandardCharsets.UTF_8 ) );
				out.flush();
			}
		}
		catch( Exception e )
		{
			// the client hung up
		}
	}

	@Test
	@Timeout( 60 )
	public void chatMessageIsSentAfterLogin()
		throws Exception
	{
		// The XMPP socket is bound to loopback with a backlog of 10. The DNS socket takes any free
		// port, which is given to JNDI below.
		try( ServerSocket xmpp = new ServerSocket( 5222, 10, InetAddress.getLoopbackAddress() );
			 DatagramSocket dns = new DatagramSocket( 0, InetAddress.getLoopbackAddress() ) )
		{
			// Accept loop with one thread per connection. It ends when accept throws, which
			// happens when the try closes the server socket.
			Thread server = new Thread( () -> {
				while( true )
				{
					try
					{
						Socket socket = xmpp.accept();
						new Thread( () -> serve( socket ) ).start();
					}
					catch( Exception e )
					{
						return;
					}
				}
			} );
			// Daemon threads don't keep the JVM alive while they are blocked in accept or receive.
			server.setDaemon( true );
			server.start();
			Thread resolver = new Thread( () -> {
				try
				{
					// Each query is sent back as its own reply, with the id and question
					// unchanged, to the address that receive stored in the packet. In the DNS
					// header, setting the top bit of byte 2 marks a response. Setting byte 3 to
					// 0x83 sets the recursion-available bit and reply code 3, a name error. The
					// send in the for update runs after each receive.
					for( DatagramPacket query = new DatagramPacket( new byte[512], 512 );; dns.send( query ) )
					{
						dns.receive( query );
						query.getData()[2] |= (byte)0x80;
						query.getData()[3] = (byte)0x83;
					}
				}
				catch( Exception e )
				{
					// closed
				}
			} );
			resolver.setDaemon( true );
			resolver.start();
			// The JNDI DNS lookups made during connect read this property. It is cleared in
			// finally so that nothing later in the JVM resolves through the loopback socket.
			System.setProperty( "java.naming.provider.url", "dns://127.0.0.1:" + dns.getLocalPort() );
			JabberSender sender = new JabberSender( "billing@127.0.0.1/agent", "secret" );
			try
			{
				sender.connect();
			}
			finally
			{
				System.clearProperty( "java.naming.provider.url" );
			}
			sender.send( "admin@127.0.0.1", "Alarm", "Сервер перезапущен" );
			String message = messages.poll( 10, TimeUnit.SECONDS );
			// The pattern needs to, type, subject and body in this order, and the Cyrillic body
			// must survive UTF-8 both ways.
			assertTrue( message.matches( "(?s)<message.*to=\"admin@127.0.0.1\".*type=\"chat\".*<subject>Alarm</subject><body>Сервер перезапущен</body>.*" ), message );
			sender.disconnect();
			// After disconnect, send must throw.
			assertThrows( Exception.class, () -> sender.send( "admin@127.0.0.1", "Alarm", "text" ) );

			// A second sender with a wrong password. The responder's 401 makes connect throw a
			// login error, and no message reaches the queue.
			Exception wrong = assertThrows( Exception.class, () -> new JabberSender( "billing@127.0.0.1/agent", "wrong" ).connect() );
			assertTrue( wrong.getMessage().startsWith( "Ошибка логина" ), wrong.getMessage() );
			assertEquals( 0, messages.size() );
		}
	}
}
