/*
 * Writes NetFlow v5 or v1 packets back to back into a file and reads them through OldDataLog's
 * FlowReader. Each readChunk returns one packet's flows, and null comes at the end or at the first
 * packet it cannot read. Every flow is stamped with the hour given for the file.
 */
package ru.seltevo.bgbilling.kernel.network.datalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.seltevo.bgbilling.kernel.network.datalog.v1.OldDataLog;
import ru.seltevo.bgbilling.kernel.network.flow.FlowArray;
import ru.seltevo.bgbilling.kernel.network.flow.NetFlowRecord;

/**
 * A data log of the old format: NetFlow v5 export packets one after another, the flows stamped
 * with the hour of the file.
 */
public class OldDataLogTest
{
	@TempDir
	Path dir;

	static byte[] netflow5( int... octets )
	{
		// A 24-byte header and 48 bytes per flow, as in NetFlow v5; fields that are not set stay
		// zero.
		ByteBuffer bb = ByteBuffer.allocate( 24 + 48 * octets.length );
		bb.putShort( (short)5 ).putShort( (short)octets.length );
		for( int i = 0; i < octets.length; i++ )
		{
			// Flow i gets a source address ending in i+1, and offsets 16 and 20 hold a packet
			// count of 3 and the given octet count.
			int offset = 24 + 48 * i;
			bb.put( offset, new byte[] { 10, 0, 0, (byte)(i + 1) } );
			bb.put( offset + 4, new byte[] { (byte)192, (byte)168, 1, 1 } );
			bb.putInt( offset + 16, 3 );
			bb.putInt( offset + 20, octets[i] );
		}
		return bb.array();
	}

	private FlowReader open( byte[]... packets )
		throws Exception
	{
		File file = dir.resolve( "log_05" ).toFile();
		try( var out = Files.newOutputStream( file.toPath() ) )
		{
			for( byte[] packet : packets )
			{
				out.write( packet );
			}
		}
		RandomAccessFile raf = new RandomAccessFile( file, "r" );
		// The calendar sets the hour stamped on every flow read from this file.
		OldDataLog log = new OldDataLog( file, raf, raf.getChannel(), new GregorianCalendar( 2024, 0, 15, 5, 0 ) );
		log.asReader();
		return log.newReader( new HashMap<>() );
	}

	@Test
	public void packetsAreReadOneAChunkWithTheHourAsTime()
		throws Exception
	{
		FlowReader reader = open( netflow5( 1500, 40 ), netflow5( 700 ) );
		FlowArray<NetFlowRecord> first = (FlowArray<NetFlowRecord>)reader.readChunk();
		assertEquals( 2, first.size );
		assertEquals( 1500, first.array[0].octets );
		assertEquals( 40, first.array[1].octets );
		// The time equals the file's hour exactly, as the packet's own time fields are left zero.
		assertEquals( new GregorianCalendar( 2024, 0, 15, 5, 0 ).getTimeInMillis(), first.array[0].milliseconds );
		FlowArray<NetFlowRecord> second = (FlowArray<NetFlowRecord>)reader.readChunk();
		assertEquals( 1, second.size );
		assertEquals( 700, second.array[0].octets );
		assertNull( reader.readChunk() );
	}

	@Test
	public void version1PacketsHaveASixteenByteHeader()
		throws Exception
	{
		// a v1 packet: the flow of a v5 one behind a header of 16 bytes
		byte[] v1 = new byte[16 + 48];
		// Version 1 and a count of 1, each a big-endian short in the first four bytes.
		v1[1] = 1;
		v1[3] = 1;
		System.arraycopy( netflow5( 1500 ), 24, v1, 16, 48 );
		FlowReader reader = open( v1, v1 );
		assertEquals( 1500, ((FlowArray<NetFlowRecord>)reader.readChunk()).array[0].octets );
		assertEquals( 1500, ((FlowArray<NetFlowRecord>)reader.readChunk()).array[0].octets );
		assertNull( reader.readChunk() );
	}

	@Test
	public void aPacketOfAnotherVersionOrCutShortEndsTheReading()
		throws Exception
	{
		byte[] bad = netflow5( 100 );
		// Turns the version field into 9, so reading stops at this packet and the packet before it
		// is the only chunk.
		bad[1] = 9;
		FlowReader reader = open( netflow5( 100 ), bad );
		assertEquals( 1, reader.readChunk().size );
		assertNull( reader.readChunk() );

		// The 60 bytes hold the 24-byte header and only 36 of the first flow's 48 while the header
		// claims two flows, so not even one chunk is returned.
		byte[] cut = java.util.Arrays.copyOf( netflow5( 100, 200 ), 60 );
		assertNull( open( cut ).readChunk() );
	}
}
