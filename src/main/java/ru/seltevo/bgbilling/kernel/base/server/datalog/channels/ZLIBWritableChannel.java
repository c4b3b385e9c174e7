/*
 * Compresses the bytes written to it with a Deflater and forwards each compressed chunk to a
 * target channel through an array-backed staging buffer. close finishes the zlib stream, drains
 * the remaining output and closes the target. The Sync subclass serializes write calls on the
 * instance.
 */
package ru.seltevo.bgbilling.kernel.base.server.datalog.channels;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.zip.Deflater;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ZLIBWritableChannel implements WritableByteChannel
{
	public static class ZLIBWritableChannelSync extends ZLIBWritableChannel
	{
		public ZLIBWritableChannelSync(WritableByteChannel writableByteChannel, ByteBuffer buffer, int level, int strategy)
		{
			super(writableByteChannel, buffer, level, strategy);
		}

		@Override
		public int write(ByteBuffer src) throws IOException
		{
			synchronized (this)
			{
				return super.write(src);
			}
		}
	}

	private static final Logger log = LogManager.getLogger();

	protected final Deflater deflater;
	protected final WritableByteChannel writableByteChannel;
	protected final ByteBuffer byteBuffer;
	protected final int bufferLength;

	public ZLIBWritableChannel(WritableByteChannel writableByteChannel, ByteBuffer buffer, int level, int strategy)
	{
		// deflate writes into byteBuffer.array(), so a buffer without a backing array is rejected
		// here.
		if (!buffer.hasArray())
			throw new IllegalArgumentException();

		this.writableByteChannel = writableByteChannel;
		byteBuffer = buffer;

		deflater = new Deflater(level);
		deflater.setStrategy(strategy);

		bufferLength = byteBuffer.capacity();

		log.debug("ZLIBWritableChannel bufferLength=" + bufferLength);
	}

	/**
	 * Deflates until all input is consumed; output the deflater keeps buffered is written later by
	 * further writes or by close.
	 */
	@Override
	public int write(ByteBuffer src) throws IOException
	{
		assert src.hasArray();

		final int limit = src.remaining();

		deflater.setInput(src.array(), src.arrayOffset() + src.position(), limit);

		// Runs deflate at least once and repeats until the Deflater has taken all the input. Each
		// pass empties the staging buffer to the target.
		do
		{
			deflate();
		}
		while (!deflater.needsInput());

		src.position(src.position() + limit);

		return limit;
	}

	/**
	 * Output fills the staging array from index 0 up to its limit. A 300-byte result sets the
	 * limit to 300 for the target write, and clear restores the full capacity for the next call.
	 */
	protected int deflate() throws IOException
	{
		final int len = deflater.deflate(byteBuffer.array(), 0, byteBuffer.limit());

		if (len > 0)
		{
			byteBuffer.position(0);
			byteBuffer.limit(len);
			writableByteChannel.write(byteBuffer);
			byteBuffer.clear();
		}

		if (log.isDebugEnabled())
			log.debug("Deflating... " + byteBuffer.limit() + " " + len);

		return len;
	}

	@Override
	public void close() throws IOException
	{
		log.debug("Close ZLIBWritableChannel...");

		try
		{
			// finish is called only while the stream is unfinished. The finally block frees the
			// Deflater and closes the target even if draining throws.
			if (!deflater.finished())
			{
				deflater.finish();

				while (!deflater.finished())
				{
					final int len = deflate();

					byteBuffer.position(0);
					byteBuffer.limit(len);
				}
			}
		}
		finally
		{
			try
			{
				deflater.end();
			}
			catch (Throwable t)
			{
				log.error(t.getMessage(), t);
			}

			try
			{
				writableByteChannel.close();
			}
			catch (Throwable t)
			{
				log.error(t.getMessage(), t);
			}
		}
	}

	@Override
	public boolean isOpen()
	{
		return writableByteChannel.isOpen();
	}
}
