/*
 * Tests DHCPPacket on bytes laid out by hand in relayedDiscover: parsing a relayed DISCOVER,
 * building an answer with createResponse and serialize, and returning null for data that is no
 * DHCP packet. The answer is parsed back from its bytes, so the fields it keeps from the request,
 * such as xid, giaddr and the relay agent option, are checked as actually serialized. The last
 * test starts the gate process in a temporary home and waits until its admin port accepts
 * connections.
 */
package seltevo.billing.server.ext.dhcp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.seltevo.test.ServerHome;

/**
 * The DHCP packet of the relay gate: a relayed request, the answer built from it and its bytes; the gate's start.
 */
public class DHCPPacketTest
{
	/**
	 * Fixed header: op 1 (request), hardware type 1, address length 6, one hop, xid, secs 0, and
	 * flags 0x8000, the broadcast bit, which is negative as a signed short.
	 */
	static byte[] relayedDiscover()
	{
		ByteBuffer bb = ByteBuffer.allocate( 300 );
		bb.put( (byte)1 ).put( (byte)1 ).put( (byte)6 ).put( (byte)1 ).putInt( 0x2a2b2c2d ).putShort( (short)0 ).putShort( (short)0x8000 );
		// Offset 24 is giaddr, the relay's address; chaddr follows at 28 with the six-byte
		// hardware address.
		bb.position( 24 ).put( new byte[] { 10, 1, 0, 1 } ).put( new byte[] { 0, 0x1a, 0x2b, 0x3c, 0x4d, 0x5e } );
		// Options begin after the magic cookie at offset 236: option 53 with value 1 marks a
		// DISCOVER, and option 55 asks for options 1, 3 and 6.
		bb.position( 236 ).putInt( 0x63825363 );
		bb.put( new byte[] { 53, 1, 1 } );
		bb.put( new byte[] { 55, 3, 1, 3, 6 } );
		// agent information: circuit id (1) with port 7 in VLAN 300, remote id (2)
		bb.put( new byte[] { 82, 10, 1, 4, 0, 0x07, 0x01, 0x2c, 2, 2, 0x11, 0x22 } );
		// 255 ends the options; flip and copyOf trim the array to the 261 bytes written.
		bb.put( (byte)255 );
		bb.flip();
		return java.util.Arrays.copyOf( bb.array(), bb.limit() );
	}

	@Test
	public void relayedRequestIsAnsweredThroughTheAgentWithItsOptions()
	{
		DHCPPacket request = DHCPPacket.getDHCPPacket( ByteBuffer.wrap( relayedDiscover() ) );
		assertEquals( 1, request.messageType );
		assertEquals( "DHCPDISCOVER", request.getMessageTypeString() );
		assertTrue( request.isFromRelayAgent() );
		// The broadcast flag reads as a negative short.
		assertTrue( request.flags < 0 );
		assertArrayEquals( new byte[] { 1, 3, 6 }, request.parameterRequestListOption );
		// Sub-option 1, the circuit id, comes back as its raw four bytes.
		assertArrayEquals( new byte[] { 0, 0x07, 0x01, 0x2c }, request.optionAgentInformation.getSubOption( (byte)1 ).value );

		// The test sets type 2 (OFFER), the offered address and option 1, the subnet mask; xid,
		// giaddr and the agent information must come from the request.
		DHCPPacket response = request.createResponse();
		response.messageType = 2;
		response.yiaddr = new byte[] { 10, 1, 0, 50 };
		response.setOption( (byte)1, new byte[] { (byte)255, (byte)255, (byte)255, 0 } );

		// Serialized and parsed again, so the answer must survive the byte round trip; op 2 marks
		// a reply.
		DHCPPacket sent = DHCPPacket.getDHCPPacket( ByteBuffer.wrap( response.serialize() ) );
		assertEquals( 2, sent.op );
		assertEquals( "DHCPOFFER", sent.getMessageTypeString() );
		assertEquals( 0x2a2b2c2d, sent.xid );
		assertArrayEquals( new byte[] { 10, 1, 0, 1 }, sent.giaddr );
		assertArrayEquals( new byte[] { 10, 1, 0, 50 }, sent.yiaddr );
		assertArrayEquals( new byte[] { 0x11, 0x22 }, sent.optionAgentInformation.getSubOption( (byte)2 ).value );
		assertArrayEquals( new byte[] { (byte)255, (byte)255, (byte)255, 0 }, sent.getOption( (byte)1 ).value );
	}

	@Test
	public void dataThatIsNoDhcpPacketGivesNull()
	{
		byte[] data = relayedDiscover();
		// Breaking the first cookie byte, or passing 100 zero bytes (fewer than the 240 up to the
		// options), must give null rather than a packet.
		data[236] = 0;
		assertNull( DHCPPacket.getDHCPPacket( ByteBuffer.wrap( data ) ) );
		assertNull( DHCPPacket.getDHCPPacket( ByteBuffer.wrap( new byte[100] ) ) );
	}

	/** The gate (DHCPProcessor's main) listens on the ports of data/dhcp.properties in its home. */
	@Test
	public void gateTakesItsPortsFromTheHome( @TempDir Path home )
		throws Exception
	{
		ServerHome gate = new ServerHome( home );
		int admin;
		// Port 0 lets the system pick free ports; both sockets are closed before the gate starts,
		// so it can bind them.
		try( ServerSocket tcp = new ServerSocket( 0 ); DatagramSocket udp = new DatagramSocket( 0 ) )
		{
			admin = tcp.getLocalPort();
			// writeString creates no directories, so the home's data directory must already exist
			// at this point.
			Files.writeString( home.resolve( "data/dhcp.properties" ), "dhcp.port=" + udp.getLocalPort() + "\nadmin.port=" + admin + "\n" );
		}
		Process process = gate.start( false, DHCPProcessor.class.getName() );
		try
		{
			// Polls the admin TCP port every 200 ms for up to 20 s; the first connection that
			// succeeds ends the loop.
			for( long until = System.currentTimeMillis() + 20000; ; Thread.sleep( 200 ) )
			{
				try( Socket socket = new Socket( InetAddress.getLoopbackAddress(), admin ) )
				{
					break;
				}
				catch( ConnectException e )
				{
					// Past the deadline the test fails with the gate's out.txt as the message.
					assertTrue( System.currentTimeMillis() < until, Files.readString( home.resolve( "out.txt" ) ) );
				}
			}
		}
		finally
		{
			// The gate process is stopped whether or not it came up.
			process.destroy();
		}
	}
}
