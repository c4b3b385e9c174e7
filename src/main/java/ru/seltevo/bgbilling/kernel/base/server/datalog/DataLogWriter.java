/*
 * Writes filled buffers to the log's shared writable channel and records where each chunk starts
 * in the file stream.
 */
package ru.seltevo.bgbilling.kernel.base.server.datalog;

import java.io.Flushable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

public class DataLogWriter<D extends DataLog<D>> implements Flushable
{
	protected final D dataLog;
	private final WritableByteChannel writableByteChannel;
	protected long writeBufferPosition;

	protected final ByteBuffer	writeBuffer;

	protected DataLogWriter(D dataLog, ByteBuffer writeBuffer)
	{
		this.dataLog = dataLog;
		this.writableByteChannel = dataLog.writableByteChannel;
		this.writeBuffer = createBuffer(dataLog, writeBuffer);
	}

	protected ByteBuffer createBuffer(D dataLog, ByteBuffer readBuffer)
	{
		return readBuffer;
	}

	/**
	 * Expects the buffer in fill mode. It is flipped, written under the log's monitor, then
	 * cleared for refilling. A 100-byte chunk at position 500 sets writeBufferPosition to 500 and
	 * the shared position to 600.
	 */
	protected int writeBuffer(final ByteBuffer byteBuffer) throws IOException
	{
		byteBuffer.flip();

		final int result;

		synchronized (dataLog)
		{
			writeBufferPosition = dataLog.fileChannelPosition;

			result = writableByteChannel.write(byteBuffer);
			dataLog.fileChannelPosition += result;
		}

		byteBuffer.clear();

		return result;
	}

	@Override
	public void flush() throws IOException
	{
	}

}
