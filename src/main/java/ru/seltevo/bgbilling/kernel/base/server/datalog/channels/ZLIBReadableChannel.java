/*
 * Decompresses a zlib stream pulled from a source channel into caller buffers. Compressed bytes
 * are staged in byteBuffer and handed to the Inflater only after it has used up the previous
 * batch, so staged input is never overwritten while still pending. The Sync subclass serializes
 * read calls on the instance.
 */
package ru.seltevo.bgbilling.kernel.base.server.datalog.channels;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ZLIBReadableChannel implements ReadableByteChannel
{
	public static class ZLIBReadableChannelSync extends ZLIBReadableChannel
	{
		public ZLIBReadableChannelSync(ReadableByteChannel readableChannel, ByteBuffer buffer)
		{
			super(readableChannel, buffer);
		}

		@Override
		public int read(ByteBuffer buffer) throws IOException
		{
			synchronized (this)
			{
				return super.read(buffer);
			}
		}

	}

	private static final Logger log = LogManager.getLogger();

	protected final Inflater inflater;
	protected final ReadableByteChannel readableChannel;
	/**
	 * Staging buffer for compressed input. Its backing array is used from index 0.
	 */
	protected final ByteBuffer byteBuffer;
	protected final int arrayOffset;
	protected boolean reachEOF = false;
	protected long bytesRead;

	public ZLIBReadableChannel(ReadableByteChannel readableChannel, ByteBuffer buffer)
	{
		this.readableChannel = readableChannel;
		byteBuffer = buffer;

		inflater = new Inflater();

		arrayOffset = byteBuffer.arrayOffset();
		bytesRead = byteBuffer.position();
	}

	/**
	 * Loops until the destination is full. A finished stream or end of input returns what was
	 * written, or -1. An inflater that needs input triggers a refill. Returns 0 when the
	 * destination had no room.
	 */
	@Override
	public int read(ByteBuffer buffer) throws IOException
	{
		log.debug("Zlib read...");
		int written = 0;

		while (buffer.hasRemaining())
		{
			int inflated = inflate(buffer);

			if (inflated == -1)
				throw new RuntimeException();

			if (inflated == 0)
			{
				if (reachEOF || inflater.finished() || inflater.needsDictionary())
				{
					if (written > 0)
						return written;

					log.debug("End of ZLIB stream");

					return -1;
				}

				if (inflater.needsInput())
				{
					int read = 0;

					// fill the input buffer until it is full or the channel ends
					while (byteBuffer.hasRemaining() && (read = readableChannel.read(byteBuffer)) >= 0)
					{
					}

					// Only end of input with nothing staged ends decompression. A final partial
					// batch is still inflated first.
					if (read == -1 && byteBuffer.position() == 0)
					{
						log.error("Unexpected end of file (channel) " + readableChannel);
						reachEOF = true;
					}

					inflater.setInput(byteBuffer.array(), 0, byteBuffer.position());
					byteBuffer.clear();
				}
			}
			else
				written += inflated;
		}

		if (written > 0)
			return written;

		return 0;
	}

	/**
	 * Inflates into the destination's array at its position and advances that position by the
	 * bytes produced. DataFormatException and NullPointerException are rethrown as the cause of an
	 * IOException.
	 */
	private int inflate(ByteBuffer buffer) throws IOException
	{
		int written = 0;
		try
		{
			final int position = buffer.position();
			written = inflater.inflate(buffer.array(), position, buffer.remaining());

			if (buffer.remaining() == 0)
				throw new IOException();

			if (written > 0)
				buffer.position(position + written);
		}
		catch (DataFormatException ex)
		{
			IOException x = new IOException();
			x.initCause(ex);
			throw x;
		}
		catch (NullPointerException ex)
		{
			IOException x = new IOException();
			x.initCause(ex);
			throw x;
		}

		return written;
	}

	/**
	 * Closes the source channel first, then frees the Inflater. Failures are logged, so both steps
	 * run.
	 */
	@Override
	public void close() throws IOException
	{
		try
		{
			readableChannel.close();
		}
		catch (Throwable t)
		{
			log.error(t.getMessage(), t);
		}

		try
		{
			inflater.end();
		}
		catch (Throwable t)
		{
			log.error(t.getMessage(), t);
		}
	}

	@Override
	public boolean isOpen()
	{
		return readableChannel.isOpen();
	}
}
