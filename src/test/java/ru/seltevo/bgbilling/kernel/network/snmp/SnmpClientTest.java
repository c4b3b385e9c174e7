/*
 * A UDP agent thread decodes just enough BER to read each request's PDU type, request id and oids.
 * It looks the oids up in a TreeMap ordered by Arrays.compare and encodes the reply with
 * SnmpContext. SnmpClient is pointed at the agent's random port. GET needs an exact key and
 * GETNEXT takes higherEntry, so a walk visits keys in lexicographic order of their sub-identifier
 * arrays. Tests may add rows to the mib map before their first request.
 */
package ru.seltevo.bgbilling.kernel.network.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

import uk.co.westhawk.snmp.stack.AsnInteger;
import uk.co.westhawk.snmp.stack.AsnNull;
import uk.co.westhawk.snmp.stack.AsnObject;
import uk.co.westhawk.snmp.stack.AsnObjectId;
import uk.co.westhawk.snmp.stack.AsnOctets;
import uk.co.westhawk.snmp.stack.SnmpContext;
import uk.co.westhawk.snmp.stack.varbind;

/**
 * SnmpClient's main gets one value and walks a subtree of the agent at a fixed address; the tests make the same
 * calls against an SNMP v1 agent stand-in on loopback.
 */
public class SnmpClientTest
{
	/**
	 * Column whose rows .1 to .3 the agent holds; the next column (…11) also has a row, so a walk
	 * must notice where this subtree ends.
	 */
	private static final String MEDIA = "1.3.6.1.2.1.43.15.1.1.10.1";

	@Test
	public void getOneValueThenWalkTheSubtree()
		throws Exception
	{
		try( Agent agent = new Agent(); SnmpClient client = new SnmpClient( "127.0.0.1", agent.socket.getLocalPort(), 1, "public" ) )
		{
			// The agent's GET matches exact keys only, and MEDIA + ".1" is stored as given.
			assertEquals( "A4", client.getAsync( SnmpClient.oidFromString( MEDIA + ".1" ), -1, String.class ).get() );

			List<String> rows = new ArrayList<>();
			client.walk( SnmpClient.oidFromString( MEDIA ), String.class, ( oid, value ) -> rows.add( SnmpClient.oidToString( oid ) + " = " + value ) );
			// the walk stops at the first oid past the subtree (column 11)
			assertEquals( List.of( MEDIA + ".1 = A4", MEDIA + ".2 = A3", MEDIA + ".3 = Letter" ), rows );

			// hrSystemDate as DateAndTime, 2026-12-12 17:30:15.5 +03:00
			Calendar date = client.getAsync( SnmpClient.oidFromString( "1.3.6.1.2.1.25.1.2" ), 0, Calendar.class ).get();
			// The DateAndTime offset of three hours is subtracted, which gives the UTC instant.
			assertEquals( "2026-12-12T14:30:15.500Z", date.toInstant().toString() );
			assertEquals( InetAddress.getByName( "192.0.2.7" ),
				client.getAsync( SnmpClient.oidFromString( "1.3.6.1.2.1.4.20.1.1" ), -1, InetAddress.class ).get() );
		}
	}

	@Test
	public void walkKeepsRowsWithShorterIndexesAndEndsOnAnotherType()
		throws Exception
	{
		try( Agent agent = new Agent(); SnmpClient client = new SnmpClient( "127.0.0.1", agent.socket.getLocalPort(), 1, "public" ) )
		{
			agent.mib.put( SnmpClient.oidFromString( "1.3.6.1.2.1.43.15.1.1.11.1.1.7" ), new AsnInteger( 6 ) );
			agent.mib.put( SnmpClient.oidFromString( "1.3.6.1.2.1.43.15.1.1.11.1.2" ), new AsnInteger( 7 ) );
			agent.mib.put( SnmpClient.oidFromString( "1.3.6.1.2.1.43.15.1.1.12.1.1" ), new AsnOctets( "x" ) );

			List<Integer> rows = new ArrayList<>();
			client.walk( SnmpClient.oidFromString( "1.3.6.1.2.1.43.15.1.1.11" ), Integer.class, ( oid, value ) -> rows.add( value ) );
			// 11.1.2 follows the longer 11.1.1.7; the walk ends at the octet string of column 12
			assertEquals( List.of( 5, 6, 7 ), rows );
		}
	}

	@Test
	public void anOidTheAgentLacksFailsTheFuture()
		throws Exception
	{
		try( Agent agent = new Agent(); SnmpClient client = new SnmpClient( "127.0.0.1", agent.socket.getLocalPort(), 1, "public" ) )
		{
			// .9 is absent, so the agent replies noSuchName with index 1, and the future completes
			// exceptionally.
			ExecutionException ex = assertThrows( ExecutionException.class,
				() -> client.getAsync( SnmpClient.oidFromString( MEDIA + ".9" ), -1, String.class ).get() );
			assertInstanceOf( IllegalStateException.class, ex.getCause() );
			assertTrue( ex.getCause().getMessage().startsWith( "PDU get error=No such name" ), ex.getCause().getMessage() );
		}
	}

	/**
	 * An SNMP v1 agent stand-in on loopback: GET answers the oid asked for, GETNEXT the one after it, from a sorted
	 * table; an oid it lacks (or nothing after it) gets noSuchName. The answer is encoded by westhawk's SnmpContext.
	 */
	private static class Agent
		implements AutoCloseable
	{
		/**
		 * Bound to port 0 on loopback; close() releases it, which also ends the serve loop.
		 */
		final DatagramSocket socket = new DatagramSocket( 0, InetAddress.getLoopbackAddress() );
		final SnmpContext encoder = new SnmpContext( "127.0.0.1", socket.getLocalPort() );
		/**
		 * Arrays::compare orders long[] keys element by element, with a shorter prefix first. This
		 * matches the order GETNEXT must follow and makes equal arrays find each other.
		 */
		final TreeMap<long[], AsnObject> mib = new TreeMap<>( Arrays::compare );

		Agent()
			throws Exception
		{
			mib.put( SnmpClient.oidFromString( MEDIA + ".1" ), new AsnOctets( "A4" ) );
			mib.put( SnmpClient.oidFromString( MEDIA + ".2" ), new AsnOctets( "A3" ) );
			mib.put( SnmpClient.oidFromString( MEDIA + ".3" ), new AsnOctets( "Letter" ) );
			mib.put( SnmpClient.oidFromString( "1.3.6.1.2.1.43.15.1.1.11.1.1" ), new AsnInteger( 5 ) );
			mib.put( SnmpClient.oidFromString( "1.3.6.1.2.1.25.1.2.0" ), new AsnOctets( new byte[] { 0x07, (byte) 0xEA, 12, 12, 17, 30, 15, 5, '+', 3, 0 } ) );
			mib.put( SnmpClient.oidFromString( "1.3.6.1.2.1.4.20.1.1" ), new AsnOctets( InetAddress.getByName( "192.0.2.7" ) ) );
			// A daemon thread, so a thread still blocked in receive cannot keep the JVM alive.
			Thread thread = new Thread( this::serve, "snmp-agent" );
			thread.setDaemon( true );
			thread.start();
		}

		private void serve()
		{
			// One buffer is reused for every datagram; the parse below only reads up to
			// packet.getLength().
			byte[] buffer = new byte[1500];
			try
			{
				while( true )
				{
					DatagramPacket packet = new DatagramPacket( buffer, buffer.length );
					socket.receive( packet );
					// message: version, community, then the PDU: request id, error status, error index, varbinds
					ByteBuffer in = ByteBuffer.wrap( buffer, 0, packet.getLength() );
					// Skips the outer message sequence, then reads and drops the version integer.
					header( in );
					integer( in );
					// header returns the community's length, so adding it to the position skips
					// the community bytes.
					in.position( header( in ) + in.position() );
					// Absolute get peeks at the PDU tag without moving the position, so the next
					// header call still consumes it.
					byte type = in.get( in.position() );
					header( in );
					int requestId = (int) integer( in );
					// Error status and error index of the request are read and ignored.
					integer( in );
					integer( in );
					// Enters the varbind list; each pass of the loop then consumes one varbind
					// sequence.
					header( in );
					Vector<varbind> answer = new Vector<>();
					int error = 0, index = 0;
					while( in.hasRemaining() )
					{
						header( in );
						long[] oid = oid( in );
						// The request's value (normally Null) is skipped by its length.
						in.position( header( in ) + in.position() );
						// GETNEXT answers the next higher key, and every other type is treated as
						// GET with an exact match. Either way a miss yields null.
						Map.Entry<long[], AsnObject> row = type == AsnObject.GETNEXT_REQ_MSG ? mib.higherEntry( oid )
							: mib.containsKey( oid ) ? Map.entry( oid, mib.get( oid ) ) : null;
						// Only the first miss sets the error, and its index is the 1-based
						// position of that varbind, e.g. 1 for a single-oid request.
						if( row == null && error == 0 )
						{
							error = AsnObject.SNMP_ERR_NOSUCHNAME;
							index = answer.size() + 1;
						}
						// A missed oid is echoed back with a Null value so the reply keeps one
						// varbind per requested oid.
						answer.add( row == null ? new varbind( new AsnObjectId( SnmpClient.oidToString( oid ) ), new AsnNull() )
							: new varbind( new AsnObjectId( SnmpClient.oidToString( row.getKey() ) ), row.getValue() ) );
					}
					// The request id is copied, which lets the client pair the reply with its
					// request.
					byte[] data = encoder.encodePacket( AsnObject.GET_RSP_MSG, requestId, error, index, answer.elements() );
					socket.send( new DatagramPacket( data, data.length, packet.getSocketAddress() ) );
				}
			}
			catch( Exception ex )
			{
				// the socket is closed
			}
		}

		/** Reads a BER tag and length; returns the length, the buffer stands at the contents. */
		private static int header( ByteBuffer in )
		{
			// Skips the tag. A length byte below 0x80 is the length itself; e.g. 0x82 0x01 0x2C
			// means two length bytes following, read big-endian as 300.
			in.get();
			int length = in.get() & 0xFF;
			if( length > 0x80 )
			{
				// length is reset to 0 after n keeps the count of length bytes.
				for( int n = length & 0x7F, i = length = 0; i < n; i++ )
				{
					length = length << 8 | in.get() & 0xFF;
				}
			}
			return length;
		}

		private static long integer( ByteBuffer in )
		{
			int length = header( in );
			// The first content byte is read signed so negative integers sign-extend, e.g. 0xFF
			// gives -1; later bytes are added unsigned, so 0x01 0x00 gives 256.
			long value = in.get();
			for( int i = 1; i < length; i++ )
			{
				value = value << 8 | in.get() & 0xFF;
			}
			return value;
		}

		private static long[] oid( ByteBuffer in )
		{
			int end = header( in ) + in.position();
			// The first content byte packs the first two arcs as 40 * X + Y, e.g. 43 gives 1 and
			// 3.
			int first = in.get();
			// Sized for the worst case of one arc per remaining byte plus the two from the first
			// byte; Arrays.copyOf trims it to the n arcs found.
			long[] oid = new long[end - in.position() + 2];
			oid[0] = first / 40;
			oid[1] = first % 40;
			int n = 2;
			for( long sub = 0; in.position() < end; )
			{
				int b = in.get();
				// Each arc is base-128, high bit set on all but its last byte; e.g. 0x81 0x00
				// gives 128.
				sub = sub << 7 | b & 0x7F;
				if( (b & 0x80) == 0 )
				{
					oid[n++] = sub;
					sub = 0;
				}
			}
			return Arrays.copyOf( oid, n );
		}

		@Override
		public void close()
		{
			// Closing the socket makes the blocked receive throw, which ends serve through its
			// catch.
			socket.close();
			encoder.destroy();
		}
	}
}
