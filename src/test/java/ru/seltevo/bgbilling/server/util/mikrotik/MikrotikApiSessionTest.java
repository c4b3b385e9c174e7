/*
 * Runs MikrotikApiSession against a small peer on loopback that speaks RouterOS API framing: words
 * prefixed by a length byte, and sentences ended by a zero byte. Before each test, startRouter
 * opens the server socket and a daemon thread serves one connection after another until stopRouter
 * closes the socket. The peer answers /login with !done or !trap, answers /ip/address/print with
 * two !re records and a !done, and ignores any other command.
 */
package ru.seltevo.bgbilling.server.util.mikrotik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.common.BGException;

/**
 * The RouterOS API session against a RouterOS API peer on loopback (the test's own, below): login,
 * a command with several reply records, a wrong password.
 */
public class MikrotikApiSessionTest
{
	/**
	 * Shared by the serving thread and the tests, which read its port to connect.
	 */
	private ServerSocket server;

	@BeforeEach
	public void startRouter()
		throws IOException
	{
		// Port 0 lets the system pick a free port, read back through getLocalPort; binding to
		// loopback keeps the peer off other interfaces.
		server = new ServerSocket( 0, 5, InetAddress.getLoopbackAddress() );
		Thread thread = new Thread( this::serve );
		// A daemon thread cannot keep the JVM alive if it is still blocked in accept or read.
		thread.setDaemon( true );
		thread.start();
	}

	@AfterEach
	public void stopRouter()
		throws IOException
	{
		// Closing the socket makes the blocked accept throw, which ends serve through its
		// IOException catch.
		server.close();
	}

	@Test
	public void commandRepliesAreCollectedWithTheirIds()
		throws Exception
	{
		MikrotikApiSession session = new MikrotikApiSession( "127.0.0.1", server.getLocalPort(), "admin", "secret" );
		session.setTimeout( 5000 );
		// connect yields "success" once the peer answers /login with !done.
		assertEquals( "success", session.connect() );
		String result = session.doCommand( "/ip/address/print" );
		assertTrue( result.contains( "=address=10.0.0.1/24" ), result );
		assertTrue( result.contains( "=address=10.0.1.1/24" ), result );
		// The =.id words of the !re records, joined in the order they arrived.
		assertEquals( "*1,*2", session.getLastIds() );
		session.disconnect();
	}

	@Test
	public void wrongPasswordIsRefused()
	{
		MikrotikApiSession session = new MikrotikApiSession( "127.0.0.1", server.getLocalPort(), "admin", "wrong" );
		// The peer answers the wrong password with !trap, which the session reports as
		// BGException.
		assertThrows( BGException.class, session::connect );
	}

	private void serve()
	{
		try
		{
			for( ;; )
			{
				// Connections are served one at a time; the socket closes once the client stops
				// sending.
				try( Socket socket = server.accept() )
				{
					DataInputStream in = new DataInputStream( socket.getInputStream() );
					OutputStream out = socket.getOutputStream();
					// readSentence returns null at end of stream, which ends this connection and
					// returns to accept.
					for( List<String> sentence; (sentence = readSentence( in )) != null; )
					{
						if( sentence.get( 0 ).equals( "/login" ) )
						{
							// Both credentials must appear as exact words of the login sentence.
							boolean ok = sentence.contains( "=name=admin" ) && sentence.contains( "=password=secret" );
							// On success the message word is null, which write skips, so !done
							// goes out alone.
							write( out, ok ? "!done" : "!trap", ok ? null : "=message=invalid user name or password" );
						}
						else if( sentence.get( 0 ).equals( "/ip/address/print" ) )
						{
							write( out, "!re", "=.id=*1", "=address=10.0.0.1/24" );
							write( out, "!re", "=.id=*2", "=address=10.0.1.1/24" );
							write( out, "!done" );
						}
					}
				}
			}
		}
		catch( IOException e )
		{
			// server closed
		}
	}

	private static List<String> readSentence( DataInputStream in )
		throws IOException
	{
		List<String> words = new ArrayList<>();
		// A read of 0 is the empty word that ends a sentence, and -1 is end of stream; either
		// stops the loop. Each length is read as a single byte, which covers the short words of
		// these tests.
		for( int len; (len = in.read()) > 0; )
		{
			byte[] word = new byte[len];
			in.readFully( word );
			words.add( new String( word, StandardCharsets.UTF_8 ) );
		}
		// A sentence with no words, including end of stream before any word, is reported as null.
		return words.isEmpty() ? null : words;
	}

	private static void write( OutputStream out, String... words )
		throws IOException
	{
		ByteArrayOutputStream sentence = new ByteArrayOutputStream();
		for( String word : words )
		{
			if( word != null )
			{
				byte[] b = word.getBytes( StandardCharsets.UTF_8 );
				// write(int) keeps only the low 8 bits, matching the single length byte that
				// readSentence reads.
				sentence.write( b.length );
				sentence.write( b );
			}
		}
		sentence.write( 0 );
		// The sentence is built in memory first so it goes out in one write, then it is flushed.
		out.write( sentence.toByteArray() );
		out.flush();
	}
}
