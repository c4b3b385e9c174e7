package ru.seltevo.bgbilling.kernel.network.radius;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

import ru.seltevo.bgbilling.kernel.network.processor.DatagramListener;
import ru.seltevo.bgbilling.kernel.network.processor.ProcessorRequest;
import ru.seltevo.bgbilling.kernel.network.radius.datalog.hourly.RadiusHourlyDataLogger;
import ru.seltevo.bgbilling.kernel.network.radius.nas.Nas;
import ru.seltevo.common.worker.ThreadContext;

/**
 * Приёмник RADIUS-пакетов: каждый пакет обрабатывает {@link RadiusListenerWorker} в пуле потоков,
 * у каждого потока свой контекст с соединением с БД.
 *
 * @param <N> тип сетевого оборудования
 */
public class RadiusListener<N extends Nas<?, ?, ?>>
	extends DatagramListener
{
	/**
	 * Какие запросы принимает приёмник.
	 */
	public enum Mode
	{
		authentication,
		accounting,
		both
	}

	final Mode mode;
	final RadiusProcessor<?, N, ?> processor;
	private final RadiusHourlyDataLogger dataLogger;
	private final boolean skipAccountingRequestsOnSlow;

	/**
	 * @param dataLogger журнал пакетов, может быть null
	 * @param skipAccountingRequestsOnSlow при перегрузке отвечать на accounting-запросы без обработки
	 */
	public RadiusListener( String host, int port, int threadCount, int maxQueueSize, RadiusProcessor<?, N, ?> processor, Mode mode,
						   RadiusHourlyDataLogger dataLogger, boolean skipAccountingRequestsOnSlow )
	{
		// The pool and its threads are named "radius-" + mode + "-" + port; for example,
		// accounting on port 1813 gives "radius-accounting-1813".
		super( host, port, 0x100000, threadCount, maxQueueSize, processor, "radius-" + mode + "-" + port, "radius" );
		this.processor = processor;
		this.mode = mode;
		this.dataLogger = dataLogger;
		this.skipAccountingRequestsOnSlow = skipAccountingRequestsOnSlow;
	}

	@Override
	public ThreadContext newThreadContext()
	{
		// Each pool thread gets its own context, so every thread has its own database connection
		// and shares the same packet logger.
		return new RadiusListenerWorkerContext( processor.setup, processor.moduleId, false, dataLogger );
	}

	@Override
	public ProcessorRequest<?> newRequest( SocketAddress clientAddress, long millis, ByteBuffer data, int overloadLevel )
	{
		// One worker is created per datagram. It carries the overload level measured when the
		// packet was received.
		return new RadiusListenerWorker<N>( this, clientAddress, millis, data, overloadLevel );
	}

	/**
	 * The flag is fixed in the constructor and never changes afterwards.
	 */
	public boolean isSkipAccountingRequestsOnSlow()
	{
		return skipAccountingRequestsOnSlow;
	}
}
