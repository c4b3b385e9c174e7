/*
 * Builds DHCP packets byte by byte, writes them with DhcpDataLogWriter into a chunked log,
 * optionally zlib-compressed, and reads them back with DhcpDataLogReader. The reader returns each
 * packet with its time in millis[0] and null after the last one. Each log is opened with asWriter
 * or asReader before its writer or reader is made. A last test checks that DhcpPacket refuses data
 * without the magic cookie or with an option running past the end.
 */
package ru.seltevo.bgbilling.kernel.network.dhcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLog;
import ru.seltevo.bgbilling.kernel.network.dhcp.datalog.DhcpDataLog;
import ru.seltevo.bgbilling.kernel.network.dhcp.datalog.DhcpDataLogReader;
import ru.seltevo.bgbilling.kernel.network.dhcp.datalog.DhcpDataLogWriter;

/**
 * DHCP packets written to a DHCP data log and read back with their times, the way the DHCP log
 * keeps them.
 */
public class DhcpDataLogTest
{
	@TempDir
	Path dir;

	static byte[] packet( int xid, byte messageType, boolean cookie )
	{
		ByteBuffer bb = ByteBuffer.allocate( 300 );
		// Fixed header: op 1, hardware type 1, hardware address length 6, hops 0, then the
		// transaction id.
		bb.put( (byte)1 ).put( (byte)1 ).put( (byte)6 ).put( (byte)0 ).putInt( xid );
		// The client hardware address starts at offset 28.
		bb.position( 28 ).put( new byte[] { 0, 0x1a, 0x2b, 0x3c, 0x4d, 0x5e } );
		// The cookie sits at 236, right after the fixed fields, and the options begin at 240.
		bb.position( 236 ).putInt( cookie ? DhcpPacket.MAGIC_COOKIE : 0 );
		// message type, a pad, the agent information option with a circuit id
		bb.put( (byte)53 ).put( (byte)1 ).put( messageType ).put( (byte)0 );
		bb.put( (byte)82 ).put( (byte)4 ).put( (byte)1 ).put( (byte)2 ).put( (byte)0 ).put( (byte)7 );
		bb.put( (byte)255 );
		// The packet is cut after the END option: 240 + 4 + 6 + 1 = 251 bytes.
		return java.util.Arrays.copyOf( bb.array(), bb.position() );
	}

	/**
	 * Writes the packets to a new log in chunks of 4096 bytes, the i-th with the time millis[i],
	 * compressed when compression is given.
	 */
	static void write( File file, BGDataLog.Compression compression, byte[][] packets, long[] millis )
		throws Exception
	{
		try( RandomAccessFile raf = new RandomAccessFile( file, "rw" ) )
		{
			DhcpDataLog log = new DhcpDataLog( 1, file, raf, raf.getChannel() );
			BGDataLog.Buffer buffer = new BGDataLog.Buffer();
			buffer.type = buffer.CHUNKED;
			buffer.size = 4096;
			log.setParameter( BGDataLog.BUFFER, buffer );
			if( compression != null )
			{
				log.setParameter( BGDataLog.COMPRESSION, compression );
			}
			log.asWriter();
			DhcpDataLogWriter writer = log.newWriter( new HashMap<>() );
			int[] positions = new int[3];
			for( int i = 0; i < packets.length; i++ )
			{
				writer.writeRecord( ByteBuffer.wrap( packets[i] ), millis[i], positions );
			}
			// The writer is flushed and the log closed before the file is reopened for reading.
			writer.flush();
			log.close();
		}
	}

	static DhcpDataLogReader reader( File file, RandomAccessFile raf )
		throws Exception
	{
		DhcpDataLog log = new DhcpDataLog( 1, file, raf, raf.getChannel() );
		log.asReader();
		return (DhcpDataLogReader)log.newReader( new HashMap<>() );
	}

	@Test
	public void packetsWrittenToTheLogAreReadBackInOrder()
		throws Exception
	{
		File file = dir.resolve( "dhcp.bgdl" ).toFile();
		write( file, null, new byte[][] { packet( 0x1001, (byte)1, true ), packet( 0x1002, (byte)3, true ) }, new long[] { 1000L, 2000L } );
		try( RandomAccessFile raf = new RandomAccessFile( file, "r" ) )
		{
			DhcpDataLogReader reader = reader( file, raf );
			long[] millis = new long[1];
			DhcpPacket first = reader.read( millis );
			assertEquals( 0x1001, first.xid );
			assertEquals( 1000L, millis[0] );
			DhcpPacket second = reader.read( millis );
			assertEquals( 0x1002, second.xid );
			assertEquals( 2000L, millis[0] );
			// Options 53 and 82 are parsed while the pad and END bytes are not kept, so 82 is at
			// index 1.
			assertEquals( 2, second.options.size() );
			assertEquals( 82, second.options.get( 1 ).code );
			assertNull( reader.read( millis ) );
		}
	}

	@Test
	public void aZlibCompressedLogIsReadBackWhole()
		throws Exception
	{
		File file = dir.resolve( "zlib.bgdl" ).toFile();
		java.util.Random random = new java.util.Random( 1 );
		byte[][] packets = new byte[300][];
		long[] times = new long[300];
		for( int i = 0; i < 300; i++ )
		{
			// the server name and boot file fields carry bytes that do not compress
			packets[i] = packet( i, (byte)1, true );
			// The 192 bytes from offset 44 cover the server name and boot file fields. Seeded
			// random data keeps the compressed log well over one 4096-byte chunk.
			byte[] names = new byte[192];
			random.nextBytes( names );
			System.arraycopy( names, 0, packets[i], 44, names.length );
			times[i] = 1000L + i;
		}
		BGDataLog.Compression compression = new BGDataLog.Compression();
		compression.type = BGDataLog.Compression.ZLIB;
		compression.level = 6;
		write( file, compression, packets, times );
		try( RandomAccessFile raf = new RandomAccessFile( file, "r" ) )
		{
			DhcpDataLogReader reader = reader( file, raf );
			long[] millis = new long[1];
			for( int i = 0; i < 300; i++ )
			{
				// Every packet comes back in order with its own time across the chunk boundaries.
				assertEquals( i, reader.read( millis ).xid );
				assertEquals( 1000L + i, millis[0] );
			}
			assertNull( reader.read( millis ) );
		}
	}

	@Test
	public void dataWithoutTheMagicCookieOrWithAnOptionLongerThanThePacketIsRefused()
	{
		assertThrows( IllegalArgumentException.class, () -> new DhcpPacket( ByteBuffer.wrap( packet( 1, (byte)1, false ) ) ) );
		byte[] data = packet( 1, (byte)1, true );
		// Index length - 6 is the length byte of option 82, and a length of 40 reaches past the
		// 251-byte packet.
		data[data.length - 6] = (byte)40;
		assertThrows( IllegalArgumentException.class, () -> new DhcpPacket( ByteBuffer.wrap( data ) ) );
	}
}
