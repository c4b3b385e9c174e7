/*
 * Reads the log in chunks from the channel that all readers of one DataLog share. Each chunk's
 * file offset is kept in readBufferPosition. Reaching end of stream or an I/O failure is reported
 * back to the log.
 */
package ru.seltevo.bgbilling.kernel.base.server.datalog;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

public class DataLogReader<D extends DataLog<D>> implements Closeable
{
	protected final D dataLog;
	private final ReadableByteChannel readableByteChannel;
	protected long readBufferPosition;
	protected final ByteBuffer readBuffer;

	protected DataLogReader(D dataLog, ByteBuffer readBuffer)
	{
		this.dataLog = dataLog;
		this.readableByteChannel = dataLog.readableByteChannel;
		this.readBuffer = createBuffer(dataLog, readBuffer);
	}

	protected ByteBuffer createBuffer(D dataLog, ByteBuffer readBuffer)
	{
		return readBuffer;
	}

	/**
	 * Clears, fills and flips the buffer. With fileChannelPosition at 8192 and 4096 bytes read,
	 * readBufferPosition becomes 8192 and the shared position becomes 12288.
	 */
	protected int readBuffer(final ByteBuffer byteBuffer) throws IOException
	{
		try
		{
			byteBuffer.clear();

			final int result;

			synchronized (dataLog)
			{
				readBufferPosition = dataLog.fileChannelPosition;

				result = readableByteChannel.read(byteBuffer);
				dataLog.fileChannelPosition += result;
			}

			byteBuffer.flip();

			if (result == -1)
				dataLog.readerReachEOS(this);

			return result;
		}
		catch (IOException ex)
		{
			dataLog.readerReachEOS(this);
			throw ex;
		}
	}

	@Override
	public void close() throws IOException
	{
		dataLog.readerClosed(this);
	}

	public D getDataLog()
	{
		return dataLog;
	}
}
