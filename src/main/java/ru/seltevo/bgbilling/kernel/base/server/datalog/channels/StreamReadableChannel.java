/*
 * Adapts an InputStream to a ReadableByteChannel that reads straight into the destination's
 * backing array. isOpen reports the wrapped channel. Closing closes that channel first, logging
 * any failure, then the stream.
 */
package ru.seltevo.bgbilling.kernel.base.server.datalog.channels;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StreamReadableChannel implements ReadableByteChannel
{
	private static final Logger logger = LogManager.getLogger();

	private final InputStream inputStream;
	protected final ReadableByteChannel readableByteChannel;

	protected boolean reachEOF = false;

	public StreamReadableChannel(ReadableByteChannel readableByteChannel, InputStream inputStream)
	{
		this.readableByteChannel = readableByteChannel;
		this.inputStream = inputStream;
	}

	/**
	 * Fills from array index 0 up to full capacity, looping over partial stream reads. With
	 * capacity 8192 and a stream that gives 5000 bytes then ends, it returns 5000. The next call
	 * returns -1 without touching the stream.
	 */
	@Override
	public int read(ByteBuffer dst) throws IOException
	{
		assert dst.hasArray();

		int num = 0;

		synchronized (this)
		{
			final int limit = dst.capacity();

			if (reachEOF)
				return -1;

			int n;

			while (num < limit)
			{
				n = inputStream.read(dst.array(), num, dst.capacity() - num);

				if (n == -1)
				{
					reachEOF = true;

					if (num > 0)
					{
						dst.position(num);
						return num;
					}

					return -1;
				}

				num += n;
			}

			dst.position(num);
		}

		return num;
	}

	@Override
	public void close() throws IOException
	{
		try
		{
			readableByteChannel.close();
		}
		catch (Throwable t)
		{
			logger.error(t.getMessage(), t);
		}

		inputStream.close();
	}

	@Override
	public boolean isOpen()
	{
		return readableByteChannel.isOpen();
	}
}
