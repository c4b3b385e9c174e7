/*
 * Builds NetFlow 9 packets in memory and writes them through IPHourlyDataLogger into a temporary
 * log directory. It then runs the command-line mains of NatLogProcessor and IPDataLogUtils over
 * that directory and checks their text output. The NAT test also checks argument validation and
 * that -h can be given in another zone with -tZone.
 */
package ru.seltevo.bgbilling.kernel.network.datalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.network.datalog.hourly.IPHourlyDataLogger;
import ru.seltevo.bgbilling.kernel.network.datalog.netflow.nat.NatLogProcessor;
import ru.seltevo.common.Preferences;
import ru.seltevo.test.ServerHome;
import seltevo.billing.server.load.bean.Source;

/**
 * The mains of NatLogProcessor and IPDataLogUtils read the NetFlow 9 data logs of a flow agent; here logs that the
 * program's own hourly logger writes.
 */
public class DataLogToolsTest
{
	/**
	 * A NetFlow 9 packet: a template of the given fields (type, length), then one record a row of values.
	 */
	static byte[] netflow9( int[][] fields, byte[]... records )
	{
		// The sum of the field lengths is the size of one data record.
		int length = 0;
		for( int[] field : fields )
		{
			length += field[1];
		}
		// Data flowset length: 4 header bytes plus all records, rounded up to a multiple of 4; one
		// 19-byte record gives 23, rounded up to 24, and the padding stays zero from allocate.
		int data = (4 + length * records.length + 3) / 4 * 4;
		// A 20-byte packet header, the 8-byte template flowset header and 4 bytes per field, then
		// the data flowset.
		ByteBuffer bb = ByteBuffer.allocate( 20 + 8 + 4 * fields.length + data );
		// Version 9 and a record count of the template plus each data record, followed by uptime,
		// export time, sequence and source id.
		bb.putShort( (short)9 ).putShort( (short)(1 + records.length) ).putInt( 1000 ).putInt( 0 ).putInt( 1 ).putInt( 0 );
		// Template flowset id 0 with its length, then template id 256 and the field count; the
		// data flowset below refers to the template by 256.
		bb.putShort( (short)0 ).putShort( (short)(8 + 4 * fields.length) ).putShort( (short)256 ).putShort( (short)fields.length );
		for( int[] field : fields )
		{
			bb.putShort( (short)field[0] ).putShort( (short)field[1] );
		}
		bb.putShort( (short)256 ).putShort( (short)data );
		for( byte[] record : records )
		{
			bb.put( record );
		}
		return bb.array();
	}

	static void log( Path dir, int agentId, long time, byte[] packet )
		throws Exception
	{
		Preferences setup = new Preferences();
		// The logger writes under log.dir, the directory the mains are later pointed to.
		setup.set( "log.dir", dir.toString() );
		IPHourlyDataLogger logger = new IPHourlyDataLogger( setup, Executors.newSingleThreadScheduledExecutor() );
		Source agent = new Source();
		agent.setId( agentId );
		agent.setType( 5 );
		logger.writeRecord( agent, new int[3], ByteBuffer.wrap( packet ), time );
		// get() blocks until the flush completes, so the file is on disk before a main reads it.
		logger.flush( null ).get();
	}

	@Test
	public void natLogOfAnHourForAnAddress( @TempDir Path dir )
		throws Exception
	{
		// a NAT log template (no byte count; translated source address 225 and port 227) and a record of it
		byte[] record = ByteBuffer.allocate( 19 ).put( new byte[] { 10, 0, 0, 5 } ).putShort( (short)40000 ).put( new byte[] { 93, (byte)184, (byte)216, 34 } )
			.putShort( (short)443 ).put( (byte)6 ).put( new byte[] { (byte)203, 0, 113, 7 } ).putShort( (short)1025 ).array();
		// The record's 19 bytes follow the template's field lengths in order, and the record is
		// logged for agent 7 within the 14:00 hour.
		log( dir.resolve( "flow" ), 7, new GregorianCalendar( 2024, 2, 5, 14, 30 ).getTimeInMillis(),
			netflow9( new int[][] { { 8, 4 }, { 7, 2 }, { 12, 4 }, { 11, 2 }, { 4, 1 }, { 225, 4 }, { 227, 2 } }, record ) );

		String header = "Timestamp\tFromIp\tFromPort\tNATFromIp\tNATFromPort\tToIp\tToPort\tNATToIp\tNATToPort\tBytes\tFromIface\tToIface\tProtocol\n";
		Path out = dir.resolve( "nat.txt" );
		// The record's translated source address yields one line after the header; the other
		// address yields only the header.
		for( String address : new String[] { "203.0.113.7", "198.51.100.1" } )
		{
			NatLogProcessor.main( new String[] { "-s", "7", "-h", "2024-03-05-14", "-a", address, "-tFmt", "HH:mm", "-dir", dir.resolve( "flow" ).toString(), "-f", out.toString() } );
			// The timestamp follows -tFmt. With no translated destination, byte count or
			// interfaces in the template, NATToIp and NATToPort repeat ToIp and ToPort and the
			// other columns are 0.
			assertEquals( header + (address.startsWith( "203" ) ? "14:30\t10.0.0.5\t40000\t203.0.113.7\t1025\t93.184.216.34\t443\t93.184.216.34\t443\t0\t0\t0\t6\n" : ""),
				Files.readString( out ) );
		}
		// without an out file or an agent it stops before reading
		BGException error = assertThrows( BGException.class, () -> NatLogProcessor.main( new String[] { "-s", "7", "-h", "2024-03-05-14", "-dir", "flow" } ) );
		assertEquals( "Parameter -f (file name) must not be empty.", error.getMessage() );
		error = assertThrows( BGException.class, () -> NatLogProcessor.main( new String[] { "-h", "2024-03-05-14", "-dir", "flow", "-f", "x" } ) );
		assertEquals( "Parameter -s (id of flow agent device) must not be empty.", error.getMessage() );

		// the same hour given in a zone five hours ahead of the default one
		TimeZone zone = TimeZone.getTimeZone( String.format( "GMT%+03d:00", TimeZone.getDefault().getRawOffset() / 3600000 + 5 ) );
		// 14:30 in the default zone is 19:30 in the other zone; formatted in the default zone that
		// gives hour 19, which main reads back in -tZone as the same instant.
		Date hour = new Date( new GregorianCalendar( 2024, 2, 5, 14, 30 ).getTimeInMillis() + zone.getRawOffset() - TimeZone.getDefault().getRawOffset() );
		NatLogProcessor.main( new String[] { "-s", "7", "-h", new SimpleDateFormat( "yyyy-MM-dd-HH" ).format( hour ), "-a", "203.0.113.7", "-tZone", zone.getID(),
			"-dir", dir.resolve( "flow" ).toString(), "-f", out.toString() } );
		// Only the columns after the timestamp are compared, since no -tFmt is given here; the
		// file text becomes the failure message.
		assertTrue( Files.readString( out ).contains( "\t10.0.0.5\t40000\t203.0.113.7\t1025\t" ), Files.readString( out ) );
	}

	@Test
	public void ipDataLogUtilsListsTheHugeFlowsOfJanuary2011( @TempDir Path dir )
		throws Exception
	{
		// source 260 in log/tmp of the server home: flows of 5 000 000 000 and 1500 bytes
		byte[] huge = ByteBuffer.allocate( 17 ).put( new byte[] { 10, 0, 0, 1 } ).put( new byte[] { 10, 0, 0, 2 } ).putLong( 5_000_000_000L ).put( (byte)17 ).array();
		byte[] small = ByteBuffer.allocate( 17 ).put( new byte[] { 10, 0, 0, 3 } ).put( new byte[] { 10, 0, 0, 4 } ).putLong( 1500 ).put( (byte)6 ).array();
		log( dir.resolve( "log/tmp" ), 260, new GregorianCalendar( 2011, 0, 15, 10, 20 ).getTimeInMillis(),
			netflow9( new int[][] { { 8, 4 }, { 12, 4 }, { 1, 8 }, { 4, 1 } }, huge, small ) );

		// ServerHome runs the main with dir as the server home, where source 260 was logged.
		String out = new ServerHome( dir ).run( IPDataLogUtils.class.getName() );
		// The 8-byte count keeps 5 000 000 000, beyond the int range, and that flow is listed
		// while the 1500-byte one is not.
		assertTrue( out.contains( "\nFlow 0:10.0.0.1:0 / 0:10.0.0.2:0 5000000000 " ), out );
		assertFalse( out.contains( "10.0.0.3" ), out );
	}
}
