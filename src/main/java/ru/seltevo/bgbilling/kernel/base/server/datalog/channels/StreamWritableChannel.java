/*
 * Adapts an OutputStream to a WritableByteChannel. Each call writes the whole remaining region of
 * the buffer in one stream call, and isOpen reports the wrapped channel, not the stream.
 */
package ru.seltevo.bgbilling.kernel.base.server.datalog.channels;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StreamWritableChannel implements WritableByteChannel
{
	private static final Logger logger = LogManager.getLogger();

	private final OutputStream outputStream;
	protected final WritableByteChannel writableByteChannel;

	public StreamWritableChannel(WritableByteChannel writableByteChannel, OutputStream outputStream)
	{
		this.writableByteChannel = writableByteChannel;
		this.outputStream = outputStream;
	}

	/**
	 * Needs an array-backed buffer; the source position is advanced past the bytes written.
	 */
	@Override
	public int write(ByteBuffer src) throws IOException
	{
		assert src.hasArray();

		final int limit = src.remaining();

		// arrayOffset is added so that a sliced buffer writes its own bytes. With offset 16,
		// position 4 and 10 bytes remaining, array indexes 20 to 29 are written.
		outputStream.write(src.array(), src.arrayOffset() + src.position(), limit);
		src.position(src.position() + limit);

		return limit;
	}

	@Override
	public void close() throws IOException
	{
		// The stream is flushed and closed first. If that throws, the wrapped channel is never
		// closed.
		outputStream.flush();
		outputStream.close();
		try
		{
			writableByteChannel.close();
		}
		catch (Throwable t)
		{
			logger.error(t.getMessage(), t);
		}
	}

	@Override
	public boolean isOpen()
	{
		return writableByteChannel.isOpen();
	}
}
