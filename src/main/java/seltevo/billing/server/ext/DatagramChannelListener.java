package seltevo.billing.server.ext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.sql.Connection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.server.util.ServerUtils;

/**
 * Базовый класс для прослушавания udp-сообщений<br>
 * Создает пул потоков для обработки udp-сообщений<br>
 * Для управления w>1-потоками обработки создать и явно передать в конструктор фабрику
 *
 * @param <S> the type parameter
 */
public class DatagramChannelListener<S> extends Thread implements _ProcessorThreadFactory
{
	/**
	 * Базовый класс для обработки udp-сообщения
	 *
	 * @param <N> управляющий класс
	 */
	public static abstract class ProcessingRunnable<N extends PoolingWorkerManager<?>> implements Runnable
	{
		protected N manager;

		public void setManager(N manager)
		{
			this.manager = manager;
		}
	}

	/**
	 * Базовый класс расширенного API для работы с БД
	 *
	 * @param <S> Блок настроек
	 */
	public static class PoolingWorkerManager<S>
	{
		protected final S setup;

		protected final Connection con;

		public PoolingWorkerManager(S setup, Connection con)
		{
			this.setup = setup;
			this.con = con;
		}
	}

	/**
	 * Класс реализует Thread для пулинга коннектов к БД в потоках<br>
	 * Предоставляет универсальные методы для получения объекта {@link PoolingWorkerManager}, содержащего коннект и доп. API
	 *
	 * @param <N> управляющий класс
	 * @param <S> Блок настроек слушателя
	 */
	public static final class PoolingWorkerThread<N extends PoolingWorkerManager<S>, S extends ExtSetup> extends Thread
	{
		private final S setup;
		private final Runnable target;
		private final PoolingWorkerThreadFactory<N, S> factory;
		private N worker;

		public PoolingWorkerThread(ThreadGroup g, Runnable target, String name, long stackSize, S setup, PoolingWorkerThreadFactory<N, S> factory)
		{
			super(g, null, name, stackSize);
			this.setup = setup;
			this.target = target;
			this.factory = factory;
		}

		@Override
		public void run()
		{
			// Each pool thread takes one connection for its whole lifetime and returns it in
			// finally when the thread ends, including after the 60 second idle timeout.
			Connection con = setup.getDBConnectionFromPool();
			try
			{
				// The worker is created before target.run(), so tasks on this thread can get it
				// through getWorkerForThread; it is null on any other thread.
				worker = factory.newPoolingWorker(setup, con);
				target.run();
			}
			finally
			{
				ServerUtils.closeConnection(con);
				con = null;
				worker = null;
			}
		}

		/**
		 * Получить объекта {@link PoolingWorkerManager},
		 * содержащего коннект и доп. API<br>
		 * для работы с БД
		 *
		 * @return N {@link PoolingWorkerManager}
		 */
		public N getWorkerForThread()
		{
			return worker;
		}
	}

	public static abstract class PoolingWorkerThreadFactory<N extends PoolingWorkerManager<S>, S extends ExtSetup> implements ThreadFactory
	{
		private static final AtomicInteger poolNumber = new AtomicInteger(1);
		protected final ThreadGroup group;
		protected final AtomicInteger threadNumber = new AtomicInteger(1);
		protected final String namePrefix;
		protected final S setup;

		public PoolingWorkerThreadFactory(S setup)
		{
			group = Thread.currentThread().getThreadGroup();
			namePrefix = "pool-" + poolNumber.getAndIncrement() + "-thread-";
			this.setup = setup;
		}

		@Override
		public PoolingWorkerThread<?, ?> newThread(Runnable r)
		{
			// Only this factory's threads are PoolingWorkerThread, so code calling
			// getWorkerForThread must run on a pool built with it.
			return init(new PoolingWorkerThread<>(group, r, namePrefix + threadNumber.getAndIncrement(), 0, setup, this));
		}

		/**
		 * Создает расширенный API для работы с БД
		 *
		 * @param setup блок настроек
		 * @param con   коннект к БД
		 * @return the n
		 */
		public abstract N newPoolingWorker(S setup, Connection con);

		public PoolingWorkerThread<?, ?> init(PoolingWorkerThread<?, ?> t)
		{
			// New threads inherit daemon status and priority from the creating thread; both are
			// reset so pool threads keep the JVM alive and run at normal priority.
			if (t.isDaemon())
			{
				t.setDaemon(false);
			}

			if (t.getPriority() != Thread.NORM_PRIORITY)
			{
				t.setPriority(Thread.NORM_PRIORITY);
			}
			return t;
		}
	}

	/**
	 * Фабрика для создания потока обработки udp-пакетов<br>
	 * Можно использовать extends {@link PoolingWorkerThreadFactory}
	 * для получения расширенного API и коннекта к БД из пула
	 */
	public static interface ProcessorThreadFactory extends _ProcessorThreadFactory
	{
	}

	protected final Logger log;

	/**
	 * Слушаемый порт
	 */
	protected final int port;

	/**
	 * Канал сокета для приема и отправки пакетов
	 */
	protected final DatagramChannel channel;

	/**
	 * Селектор
	 */
	protected final Selector selector;

	/**
	 * Пул потоков
	 */
	protected final ThreadPoolExecutor pool;

	protected int maxPacketSize = 4 * 1024 - 1;
	/**
	 * Размер буфера приема пакетов
	 */
	protected int byteBufferCapacity;
	/**
	 * Буфер принятых пакетов
	 */
	private ByteBuffer directByteBuffer;
	/**
	 * Количество обработчиков запросов
	 */
	protected final int threadCount;

	/**
	 * Фабрика создания потоков
	 */
	protected final _ProcessorThreadFactory processorThreadFactory;

	/**
	 * Признак работы слушателя
	 */
	private volatile boolean running = true;
	protected final S setup;

	/**
	 * Instantiates a new Socket listener.
	 *
	 * @param port          - слушаем порт
	 * @param threadCount   - количество потоков
	 * @param multiThread   - признак: использовать пул потокок или запускать в main потоке
	 * @param log           - логировать все
	 * @param setup         блок настроек
	 */
	public DatagramChannelListener(int port, int threadCount, boolean multiThread, Logger log, S setup)
	{
		this(port, threadCount, multiThread, log, 4000000, null, setup);
	}

	/**
	 * Instantiates a new Socket listener.
	 *
	 * @param port          - слушаем порт
	 * @param threadCount   - количество потоков
	 * @param multiThread   - признак: использовать пул потокок или запускать в main потоке
	 * @param log           - логировать все
	 * @param processorFactory - фабрика потока обработки пакетов
	 * @param setup         блок настроек
	 */
	public DatagramChannelListener(int port, int threadCount, boolean multiThread, Logger log, ProcessorThreadFactory processorFactory, S setup)
	{
		this(port, threadCount, multiThread, log, 4000000, processorFactory, setup);
	}

	/**
	 * Instantiates a new Socket listener.
	 *
	 * @param port               - слушаем порт
	 * @param threadCount        - количество потоков
	 * @param multiThread        - признак: использовать пул потокок или запускать в main потоке
	 * @param log                - логировать все
	 * @param byteBufferCapacity - размер буфера
	 * @param setup blok настроек
	 */
	public DatagramChannelListener(int port, int threadCount, boolean multiThread, Logger log, int byteBufferCapacity, S setup)
	{
		this(port, threadCount, multiThread, log, byteBufferCapacity, null, setup);
	}

	/**
	 * Instantiates a new Socket listener.
	 *
	 * @param port               - слушаем порт
	 * @param threadCount        - количество потоков
	 * @param multiThread        - признак: использовать пул потокок или запускать в main потоке
	 * @param log                - логировать все
	 * @param byteBufferCapacity - размер буфера
	 * @param processorFactory   - фабрика потока обработки пакетов
	 * @param setup blok настроек
	 */
	public DatagramChannelListener(int port, int threadCount, boolean multiThread, Logger log, int byteBufferCapacity, ProcessorThreadFactory processorFactory, S setup)
	{
		this.port = port;
		this.threadCount = threadCount;
		this.log = log;
		this.byteBufferCapacity = byteBufferCapacity;
		this.setup = setup;
		
		if (processorFactory == null)
		{
			// With no factory given, the listener itself serves as the factory, so a subclass must
			// override createProcessingRunnable or every packet raises
			// UnsupportedOperationException.
			this.processorThreadFactory = this;
		}
		else
		{
			this.processorThreadFactory = processorFactory;
		}

		DatagramChannel channel_;
		Selector selector_;
		ByteBuffer buffer_;

		try
		{
			channel_ = DatagramChannel.open();
			selector_ = Selector.open();
			buffer_ = ByteBuffer.allocateDirect(byteBufferCapacity);
		}
		catch (Exception e)
		{
			channel_ = null;
			selector_ = null;
			buffer_ = null;
			e.printStackTrace();
			throw new RuntimeException("Error init DatagramChannelListener");
		}

		channel = channel_;
		selector = selector_;
		directByteBuffer = buffer_;

		pool = newThreadPoolExecutor(multiThread);
	}

	/**
	 * Создание пулла потоков
	 *
	 * @param multiThread the multi thread
	 * @return the thread pool executor
	 */
	protected ThreadPoolExecutor newThreadPoolExecutor(boolean multiThread)
	{
		RejectedExecutionHandler rejectedExecutionHandler = new RejectedExecutionHandler()
		{
			/** {@inheritDoc} */
			@Override
			public void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
			{
				// если пул закрывают, то очередь не обрабатываем
				if (!executor.isShutdown())
				{
					log.warn("Wating for free Thread..");
					try
					{
						Thread.sleep(200);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					// With a SynchronousQueue and at most threadCount threads, a task is rejected
					// whenever every worker is busy. The handler waits 200 ms and submits again,
					// which blocks the receive loop until a thread frees up.
					executor.execute(r);
				}
			}
		};

		return newThreadPoolExecutor(multiThread, rejectedExecutionHandler);
	}

	/**
	 * Создание пулла потоков
	 *
	 * @param multiThread the multi thread
	 * @return the thread pool executor
	 */
	protected ThreadPoolExecutor newThreadPoolExecutor(boolean multiThread, RejectedExecutionHandler rejectedExecutionHandler)
	{
		if (multiThread)
		{
			// Core size 0 with a SynchronousQueue means threads are created on demand up to
			// threadCount and end after 60 seconds idle; no packets are queued.
			return new ThreadPoolExecutor(0, threadCount, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), newThreadFactory(), rejectedExecutionHandler);
		}
		else
		{
			// для отладки в одном потоке

			ThreadPoolExecutor tpe = new ThreadPoolExecutor(0, threadCount, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), rejectedExecutionHandler)
			{
				// execute runs the task on the calling thread, so packets are handled one at a
				// time inside the receive loop and the rejection handler never fires.
				@Override
				public void execute(Runnable command)
				{
					command.run();
				}
			};
			return tpe;
		}
	}

	protected ThreadFactory newThreadFactory()
	{
		return Executors.defaultThreadFactory();
	}

	private void initSocket()
	{
		try
		{
			SocketAddress localport = new InetSocketAddress(port);
			channel.socket().bind(localport);
			channel.socket().setBroadcast(true);
			channel.configureBlocking(false);

			// Registration needs the channel to be non-blocking already; configureBlocking must
			// stay before it.
			channel.register(selector, SelectionKey.OP_READ);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException("Error init SocketListener on port=" + port);
		}
	}

	/**
	 * Вызывать для завершения работы
	 */
	public void shutdown(boolean wait)
	{
		// The flag is checked only between select() calls, so the selector is woken to let a
		// thread blocked in select() see it.
		running = false;
		selector.wakeup();
		pool.shutdown();
		if (wait)
		{
			try
			{
				// With wait set, this returns only after the listener thread has ended and every
				// submitted task has finished.
				while (isAlive() || !pool.isTerminated())
				{
					Thread.sleep(100);
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run()
	{
		// Any exception inside the loop is printed and the loop goes on, so one bad packet or a
		// failing factory never stops the listener; only running = false ends it.
		while (running)
		{
			try
			{
				selector.select();
				Set<SelectionKey> keys = selector.selectedKeys();
				Iterator<SelectionKey> iter = keys.iterator();
				while (iter.hasNext())
				{
					SelectionKey key = iter.next();
					// The key is removed by hand because the selector never clears selectedKeys on
					// its own; a key left in the set would be handled again on the next select.
					iter.remove();

					Channel c = key.channel();

					if (key.isReadable() && c == channel)
					{
						// в буфере не осталось места под пакет максимального размера - берем новый
						if (directByteBuffer.capacity() - directByteBuffer.position() < maxPacketSize)
						{
							directByteBuffer = ByteBuffer.allocateDirect(byteBufferCapacity);
						}

						directByteBuffer.mark();
						// mark() records where this packet starts, so reset() below can return to
						// it after receive() has advanced the position past the packet.
						SocketAddress clientAddress = channel.receive(directByteBuffer);
						// receive() on a non-blocking channel returns null when no datagram is
						// waiting; nothing is sliced or dispatched in that case.
						if (clientAddress != null)
						{
							// The limit is set to the end of the received bytes and the position
							// reset to the packet start, so slice() covers exactly this packet and
							// shares memory with the big buffer.
							directByteBuffer.limit(directByteBuffer.position());
							directByteBuffer.reset();

							ByteBuffer slice = directByteBuffer.slice();
							// The position is moved past the packet and the limit restored, so the
							// next receive appends after it rather than overwriting bytes a worker
							// may still be reading.
							directByteBuffer.position(directByteBuffer.limit());
							directByteBuffer.limit(directByteBuffer.capacity());

							Runnable thread = processorThreadFactory.createProcessingRunnable(clientAddress, slice);
							// A null runnable means the factory chose to drop the packet.
							if (thread != null)
							{
								pool.execute(thread);
							}

						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}

		try
		{
			// tasks still running may send responses through the channel
			pool.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		try
		{
			selector.close();
			channel.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Инициализировать сокет
	 */
	public void init()
	{
		initSocket();
	}

	/**
	 * Заглушка. Fabric для создания потока юзера
	 * Для реализации - переопределить
	 *
	 * @param clientAddress адрес отправителя
	 * @param data          принятый пакет
	 * @return поток обработки пакета
	 */
	@Override
	public Runnable createProcessingRunnable(final SocketAddress clientAddress, final ByteBuffer data)
	{
		throw new UnsupportedOperationException();
	}

	public void sendResponse(final SocketAddress address, ByteBuffer response) throws IOException
	{
		channel.send(response, address);
	}
}
