package ru.seltevo.bgbilling.kernel.event;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.worker.Commitable;
import ru.seltevo.common.worker.CommitableHandler;
import ru.seltevo.common.worker.ThreadContext;
import ru.seltevo.common.worker.WorkerThreadFactory;

/**
 * Объект для публикации событий по одному.
 * <p>Публикация выполняется с определённой периодичностью, если нет
 * достаточно элементов для пачечной публикации.</p>
 *
 * @param <E>
 */
public abstract class PoolEventPublisher<E extends Event> implements Runnable, AutoCloseable
{
	private static final Logger logger = LogManager.getLogger();

	private final Class<E> clazz;

	private final EventProcessor eventProcessor;

	private final BlockingQueue<E> queue;

	final int moduleId;
	final int pluginId;

	// TODO: поддержать уничтожение публикатора по jee-поинту (по факту, исчезновению потока с таким именем)

	/** Future, полученный при постановке задания */
	final ScheduledFuture<?> future;

	/** Общий планировщик для всех публикаторов */
	private final static ScheduledExecutorService EXECUTOR_SERVICE = Executors.newScheduledThreadPool(
		2, new WorkerThreadFactory("evpool-pblsh", null, null));

	/**
	 * Обработчик сообщения
	 */
	protected MessageHandler messageHandler;

	/**
	 * Задание, которое держит публикатор по слабой ссылке.
	 *
	 * @param <E>
	 */
	static class WeakWorker<E extends Event> implements Runnable
	{
		/**
		 * Held weakly so the shared scheduler does not keep an unreferenced publisher alive. Once
		 * the publisher is collected, the task still runs on schedule but does nothing.
		 */
		private WeakReference<PoolEventPublisher<E>> ref;

		WeakWorker(PoolEventPublisher<E> ep)
		{
			ref = new WeakReference<>(ep);
		}

		@Override
		public void run()
		{
			PoolEventPublisher<E> ep = ref.get();
			if (ep != null) {
				ep.run();
			}
		}
	}

	/**
	 * Конструктор публикатора событий
	 *
	 * @param eventProcessor
	 * @param clazz класс события
	 * @param moduleId идентификатор модуля
	 * @param pluginId идентификатор плагина
	 */
	PoolEventPublisher(EventProcessor eventProcessor, Class<E> clazz, int moduleId, int pluginId)
	{
		// Defaults are a queue of 500 events and a flush every 1000 ms.
		this(eventProcessor, clazz, moduleId, pluginId, 500, 1000);
	}

	/**
	 * Конструктор публикатора событий
	 *
	 * @param clazz класс события
	 * @param moduleId идентификатор модуля
	 * @param pluginId идентификатор плагина
	 * @param capacity ёмкость очереди, при переполнении которой события отправляются сразу
	 * @param delay период отправки накопленных событий (в миллисекундах)
	 */
	PoolEventPublisher(EventProcessor eventProcessor,
		Class<E> clazz, int moduleId, int pluginId, int capacity, long delay)
	{
		this.clazz = clazz;
		this.moduleId = moduleId;
		this.pluginId = pluginId;
		this.eventProcessor = eventProcessor;
		// Capacity must be at least 1, since ArrayBlockingQueue rejects anything smaller.
		this.queue = new ArrayBlockingQueue<E>(capacity);

		// периодическая отправка накопленных событий
		future = EXECUTOR_SERVICE.scheduleWithFixedDelay(
			new WeakWorker<E>(this), delay, delay, TimeUnit.MILLISECONDS);
	}

	public void setMessageHandler(MessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	/**
	 * Публикует указанное событие.
	 * <p>Событие ставится в очередь, которая периодически отправляется.
	 * <p>При переполнении разбирает весь пул самостоятельно и рассылает напрямую.
	 *
	 * @param e публикуемое событие
	 * @throws BGException
	 */
	public void publish(final E e) throws BGException
	{
		// Checked only when assertions are enabled.
		assert !future.isCancelled();

		// Пытаемся положить в очередь и при неудаче блокируемся.
		if (!queue.offer(e)) {
			List<E> list;
			synchronized (this) {
				// второй раз пробуем положить, вдруг уже освободилось после того,
				// как нас вытеснил другой поток
				if (queue.offer(e)) {
					return;
				}

				// Draining under the lock and appending this event last keeps it after the events
				// queued before it. Sending happens outside the lock, so other producers are not
				// held up by it.
				list = new ArrayList<E>();
				queue.drainTo(list);
				// сами добавляем его в эту коллекцию
				list.add(e);
			}

			// удалось всё получить, выталкиваем
			publish(eventProcessor, clazz, list);
		}
	}

	@Override
	public void run()
	{
		List<E> list = new ArrayList<E>();
		// drainTo never blocks. An empty queue leaves the list empty, and nothing is sent.
		queue.drainTo(list);

		if (list.size() > 0) {
			// Exceptions are logged, not thrown, because an exception escaping a fixed-delay task
			// stops all its later runs. Drained events are not requeued on failure.
			try {
				// With assertions enabled, every event must carry this publisher's module and
				// plugin ids.
				assert check(list);
				publish(eventProcessor, clazz, list);
			} catch (Exception e) {
				// нет способов сообщить пользователю о проблеме, только стандартными средствами
				logger.error(e.getMessage(), e);
			}
		}
	}

	private boolean check(final List<E> list)
	{
		for (E e : list) {
			if (e.getModuleId() != moduleId || e.getPluginId() != pluginId) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Выполняет публикацию пачки сообщений.
	 *
	 * @param eventProcessor
	 * @param clazz
	 * @param list
	 */
	protected abstract void publish(EventProcessor eventProcessor,
		Class<E> clazz, List<E> list) throws BGException;

	@Override
	public void close()
	{
		// Flushes whatever is still queued before cancelling the periodic task.
		run();

		// не форсируем, может быть зависнет
		if (!future.isCancelled()) {
			future.cancel(false);
		}
	}

	/**
	 * Публикует событие через указанный контекст
	 *
	 * @param context
	 * @param e
	 */
	public void publishAfterCommit(final CommitableHandler context, final E e)
	{
		// The event is queued from the commit callback of the given context, not at the time of
		// this call.
		context.addCommitable(new Commitable()
		{
			@Override
			public final void commit() throws Exception
			{
				PoolEventPublisher.this.publish(e);
			}
		});
	}

	/**
	 * Публикует событие через рабочий контекст
	 *
	 * @param e
	 */
	public void publishAfterCommit(final E e)
	{
		// Same as above, but using the CommitableHandler of the current thread's context.
		ThreadContext.get(CommitableHandler.class).addCommitable(new Commitable()
		{
			@Override
			public final void commit() throws Exception
			{
				PoolEventPublisher.this.publish(e);
			}
		});
	}

	/**
	 * Возвращает ID модуля
	 *
	 * @return идентификатор модуля
	 */
	public int getModuleId()
	{
		return moduleId;
	}

	/**
	 * Возвращает ID плагина
	 *
	 * @return идентификатор плагина
	 */
	public int getPluginId()
	{
		return pluginId;
	}
}
