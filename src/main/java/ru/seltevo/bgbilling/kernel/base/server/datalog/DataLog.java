/*
 * Holds the shared state of one log file that is opened once, for reading or for writing, and
 * hands out readers and writers over it. Typed header parameters live in parameterMap and are
 * stored as TLV records (4-byte id, 4-byte length, value) by the Parameter subclasses. Readers and
 * writers move bytes through the two channels and advance fileChannelPosition while holding this
 * object's monitor. When readerList empties, allRead wakes callers of awaitReadersFinish. close
 * wakes them unconditionally before it releases the file.
 */
package ru.seltevo.bgbilling.kernel.base.server.datalog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataLog<D extends DataLog<D>> implements AutoCloseable
{
	private static final Logger log = LogManager.getLogger();

	protected final File file;

	protected RandomAccessFile randomAccessFile;

	protected FileChannel fileChannel;
	/**
	 * Byte offset in the channel stream. Every reader and writer chunk advances it under
	 * synchronized(dataLog), and each one records the starting value first.
	 */
	protected long fileChannelPosition;

	/**
	 * Each DataLogReader or DataLogWriter copies these channels in its constructor, so they must
	 * be assigned before any reader or writer is created.
	 */
	protected ReadableByteChannel readableByteChannel;
	protected WritableByteChannel writableByteChannel;

	protected MappedByteBuffer headerByteBuffer;

	/**
	 * Typed key for parameterMap. hashCode and compareTo use only id. The base write and read
	 * throw UnsupportedOperationException, so only subclasses that override them can be stored.
	 */
	public static class Parameter<K> implements Comparable<Parameter<?>>
	{
		public final int id;
		public final Class<K> clazz;
		private final String name;

		public Parameter(int id, String name, Class<K> clazz)
		{
			this.id = id;
			this.clazz = clazz;
			this.name = name;
		}

		protected void write(K k, ByteBuffer writeBuffer)
		{
			throw new UnsupportedOperationException();
		}

		protected K read(K k, ByteBuffer readBuffer, int length)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public int compareTo(Parameter<?> o)
		{
			return id - o.id;
		}

		@Override
		public int hashCode()
		{
			return id;
		}

	}

	public static class ParameterUInt extends Parameter<Long>
	{
		public ParameterUInt(int id, String name)
		{
			super(id, name, Long.class);
		}

		@Override
		protected void write(Long k, ByteBuffer writeBuffer)
		{
			// Record layout is id, then length 4, then the low 32 bits, so 0x100000005L is stored
			// as 5.
			writeBuffer.putInt(id);
			writeBuffer.putInt(4);
			writeBuffer.putInt((int) (k & 0xFFFFFFFFl));
		}

		@Override
		protected Long read(Long k, ByteBuffer readBuffer, int length)
		{
			// Masking restores the unsigned range, so a stored int -1 reads back as 4294967295.
			return readBuffer.getInt() & 0xFFFFFFFFl;
		}
	}

	public static class ParameterUShort extends Parameter<Integer>
	{
		public ParameterUShort(int id, String name)
		{
			super(id, name, Integer.class);
		}

		@Override
		protected void write(Integer k, ByteBuffer writeBuffer)
		{
			writeBuffer.putInt(id);
			writeBuffer.putInt(2);
			// Only the low 16 bits survive, so 70000 is stored and read back as 4464.
			writeBuffer.putShort((short) (k & 0xFFFF));
		}

		@Override
		protected Integer read(Integer k, ByteBuffer readBuffer, int length)
		{
			return readBuffer.getShort() & 0xFFFF;
		}
	}

	public static class ParameterUByte extends Parameter<Short>
	{
		public ParameterUByte(int id, String name)
		{
			super(id, name, Short.class);
		}

		@Override
		protected void write(Short k, ByteBuffer writeBuffer)
		{
			writeBuffer.putInt(id);
			writeBuffer.putInt(1);
			// Only the low 8 bits survive, so 300 is stored as 44, and byte 0xFF reads back as
			// 255.
			writeBuffer.put((byte) (k & 0xFF));
		}

		@Override
		protected Short read(Short k, ByteBuffer readBuffer, int length)
		{
			return (short) (readBuffer.get() & 0xFF);
		}
	}

	protected final Map<Parameter<?>, Object> parameterMap = new HashMap<Parameter<?>, Object>();

	/**
	 * An unset parameter writes nothing, so absent keys leave no record. The buffer needs room for
	 * 8 header bytes plus the value.
	 */
	protected <K> void writeParameter(ByteBuffer byteBuffer, Parameter<K> parameter)
	{
		K k = getParameter(parameter);
		if (k != null)
		{
			log.debug("Writing TLV " + parameter.name + "(" + parameter.id + ")=[" + k.toString() + "]");
			parameter.write(k, byteBuffer);
		}
	}

	protected <K> K readParameter(ByteBuffer byteBuffer, Parameter<K> parameter, K k, int length)
	{
		return parameter.read(k, byteBuffer, length);
	}

	/**
	 * Set only after the Impl hook returns, so a failed asReader or asWriter may be tried again.
	 */
	protected boolean inited = false;

	protected final ReentrantLock lock = new ReentrantLock();
	protected final Condition allRead = lock.newCondition();

	protected List<DataLogReader<?>> readerList = new CopyOnWriteArrayList<DataLogReader<?>>();

	protected List<DataLogWriter<?>> writerList = new CopyOnWriteArrayList<DataLogWriter<?>>();

	/**
	 * Becomes true when the first reader ends or fails, and on close. It does not mean that every
	 * reader has finished.
	 */
	protected volatile boolean reachEOS = false;

	protected int readBufferSize;
	protected int writeBufferSize;

	public DataLog(File file, RandomAccessFile randomAccessFile, FileChannel fileChannel)
	{
		this.file = file;

		this.fileChannel = fileChannel;
		this.randomAccessFile = randomAccessFile;

		readBufferSize = 8 * 1024;
		writeBufferSize = 8 * 1024;
	}

	public Map<Parameter<?>, Object> getParameterMap()
	{
		return parameterMap;
	}

	public final <K> void setParameter(Parameter<K> key, K value)
	{
		if (log.isDebugEnabled())
			log.debug("Set parameter: key=" + key.name + "; value={" + value + "}");

		parameterMap.put(key, value);
	}

	/**
	 * Returns null when the parameter is unset. The cast throws ClassCastException if a value of
	 * another type was put in through getParameterMap.
	 */
	public final <K> K getParameter(Parameter<K> key)
	{
		return key.clazz.cast(parameterMap.get(key));
	}

	/**
	 * Only one of asReader or asWriter may run per instance. A second call of either throws
	 * IllegalStateException.
	 */
	public final void asReader() throws IOException
	{
		if (inited)
			throw new IllegalStateException();

		asReaderImpl();

		inited = true;
	}

	protected void asReaderImpl() throws IOException
	{
		readHeader();
	}

	protected void readHeader() throws IOException
	{
	}

	public final void asWriter() throws IOException
	{
		if (inited)
			throw new IllegalStateException();

		asWriterImpl();

		inited = true;
	}

	protected void asWriterImpl() throws IOException
	{
		writeHeader();
	}

	protected void writeHeader() throws IOException
	{
	}

	protected void closeImpl() throws IOException
	{
	}

	/**
	 * Readers are dropped and waiters woken first. Failures in closeImpl, force and the file close
	 * are logged rather than thrown, so each later step still runs.
	 */
	@Override
	public void close() throws IOException
	{
		lock.lock();
		try
		{
			readerList.clear();
			allRead.signalAll();
		}
		finally
		{
			lock.unlock();
		}

		try
		{
			closeImpl();
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
		}

		try
		{
			if (fileChannel.isOpen())
			{
				fileChannel.force(true);
			}
		}
		catch (Throwable t)
		{
			log.error(file + ": " + t.getMessage(), t);
		}

		try
		{
			randomAccessFile.close();
		}
		catch (Throwable t)
		{
			log.error(file + ": " + t.getMessage(), t);
		}

		writerList.clear();
		readerList.clear();

		// After this, initReader, initWriter and the reader callbacks must not be called.
		// awaitReadersFinish checks for null.
		writerList = null;
		readerList = null;

		reachEOS = true;

		log.debug("DataLog file [" + getFile() + "] was closed");
	}

	public File getFile()
	{
		return file;
	}

	/**
	 * Called when a reader hits end of stream or an I/O error. Wakes the waiters when that reader
	 * was the last one.
	 */
	protected void readerReachEOS(DataLogReader<?> reader)
	{
		ReentrantLock lock = this.lock;
		lock.lock();

		try
		{
			reachEOS = true;

			readerList.remove(reader);

			if (readerList.size() == 0)
				allRead.signalAll();
		}
		finally
		{
			lock.unlock();
		}
	}

	protected void readerClosed(DataLogReader<?> reader)
	{
		ReentrantLock lock = this.lock;
		lock.lock();
		try
		{
			readerList.remove(reader);
			if (readerList.size() == 0)
				allRead.signalAll();

			new Exception().printStackTrace();
		}
		finally
		{
			lock.unlock();
		}
	}

	protected <W extends DataLogWriter<?>> W initWriter(W writer)
	{
		writerList.add(writer);

		return writer;
	}

	protected <R extends DataLogReader<?>> R initReader(R reader)
	{
		ReentrantLock lock = this.lock;
		lock.lock();

		try
		{
			readerList.add(reader);

			return reader;
		}
		finally
		{
			lock.unlock();
		}
	}

	public boolean isEnded()
	{
		return reachEOS;
	}

	/**
	 * Returns at once when no reader is registered or after close. The loop checks again after
	 * each wakeup.
	 */
	public void awaitReadersFinish() throws InterruptedException
	{
		ReentrantLock lock = this.lock;
		lock.lock();
		try
		{
			while (readerList != null && readerList.size() > 0)
				allRead.await();
		}
		finally
		{
			lock.unlock();
		}
	}
}
