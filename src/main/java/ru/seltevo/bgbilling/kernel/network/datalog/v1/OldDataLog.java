/*
 * Reads an old-format flow log, a raw sequence of NetFlow v1, v5 or v7 export packets, one packet
 * per readChunk call, and parses each packet into a reusable flow array stamped with the hour the
 * file covers. Readers can be created only after the log is initialised; they read through the
 * log's channel with each read made under a lock on the log, and they signal the log when the end
 * of the stream is reached.
 */
package ru.seltevo.bgbilling.kernel.network.datalog.v1;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.base.server.datalog.DataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.DataLogReader;
import ru.seltevo.bgbilling.kernel.base.server.datalog.ReadableDataLog;
import ru.seltevo.bgbilling.kernel.network.datalog.FlowReader;
import ru.seltevo.bgbilling.kernel.network.flow.FlowArray;
import ru.seltevo.bgbilling.kernel.network.flow.NetFlowArray;
import ru.seltevo.bgbilling.kernel.network.flow.NetFlowRecord;

/**
 * Журнал старого формата: без заголовка, подряд пакеты экспорта NetFlow в том виде, как они
 * пришли (v1, v5, v7), без времени приёма - временем потоков считается начало часа файла.
 */
public class OldDataLog
	extends DataLog<OldDataLog>
	implements ReadableDataLog<OldDataLog.OldDataLogReader>
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Start of the file's hour in epoch milliseconds, used as the time of every flow.
	 */
	private final long hourMillis;

	public OldDataLog( File file, RandomAccessFile randomAccessFile, FileChannel fileChannel, Calendar hour )
	{
		super( file, randomAccessFile, fileChannel );
		this.hourMillis = hour.getTimeInMillis();
	}

	@Override
	protected void asReaderImpl()
		throws IOException
	{
		// The channel must be set before the base reader setup runs.
		readableByteChannel = fileChannel;
		super.asReaderImpl();
	}

	@Override
	public OldDataLogReader newReader( Map<String, Object> paramMap )
	{
		if( !inited )
		{
			// The log must be initialised before any reader is created.
			throw new IllegalStateException();
		}
		return initReader( new OldDataLogReader( this ) );
	}

	/**
	 * Читает по одному пакету за вызов.
	 */
	public static class OldDataLogReader
		extends DataLogReader<OldDataLog>
		implements FlowReader
	{
		/**
		 * Holds up to 30 flows; the same array is returned by every readChunk call, so callers
		 * must use it before the next call.
		 */
		private final NetFlowArray recordList = new NetFlowArray( 30 );

		OldDataLogReader( OldDataLog dataLog )
		{
			// Room for the largest accepted packet: a 24-byte v7 header plus 30 records of 52
			// bytes, 1584 bytes in all.
			super( dataLog, ByteBuffer.allocate( 24 + 52 * 30 ) );
		}

		@Override
		public FlowArray<NetFlowRecord> readChunk()
		{
			try
			{
				ByteBuffer header = readBuffer.duplicate();
				// Reads the 4-byte version and flow count into the start of the shared buffer.
				header.clear().limit( 4 );
				if( !readFully( header ) )
				{
					return null;
				}
				int version = header.getShort( 0 ) & 0xFFFF;
				int count = header.getShort( 2 ) & 0xFFFF;
				int start = version == 1 ? 16 : 24;
				// Example: v5 with 30 flows is 24 + 48 * 30 = 1464 bytes; v1 with 2 flows is 16 +
				// 2 * 48 = 112 bytes.
				int length = start + (version == 7 ? 52 : 48) * count;
				if( version != 1 && version != 5 && version != 7 || count > 30 )
				{
					log.error( dataLog.getFile() + ": invalid netflow packet, version " + version + ", " + count + " flows" );
					return null;
				}
				ByteBuffer packet = readBuffer.duplicate();
				// Reads the rest of the packet behind the 4 bytes already there, so the buffer
				// holds the whole packet from offset 0.
				packet.clear().position( 4 ).limit( length );
				if( !readFully( packet ) )
				{
					return null;
				}
				// Flip turns the filled range 0..length into the readable range for parsing.
				packet.flip();
				if( !recordList.parsePacket( packet, dataLog.hourMillis ) )
				{
					return null;
				}
				return recordList;
			}
			catch( IOException e )
			{
				log.error( dataLog.getFile() + ": " + e.getMessage(), e );
				return null;
			}
		}

		private boolean readFully( ByteBuffer buffer )
			throws IOException
		{
			while( buffer.hasRemaining() )
			{
				int n;
				// Reads on the channel belonging to the log are serialised on the log object,
				// which all of its readers share.
				synchronized( dataLog )
				{
					n = dataLog.readableByteChannel.read( buffer );
				}
				// End of stream, even in the middle of a packet, is reported to the log and ends
				// reading with false; a partial packet is dropped.
				if( n < 0 )
				{
					dataLog.readerReachEOS( this );
					return false;
				}
			}
			return true;
		}
	}
}
