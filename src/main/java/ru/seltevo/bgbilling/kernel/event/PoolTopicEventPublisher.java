package ru.seltevo.bgbilling.kernel.event;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.common.PoolEvent;

/**
 * Объект для публикации событий класса {@link PoolEvent} по одному.
 * <p>Публикация выполняется с определённой периодичностью, если нет
 * достаточно элементов для пачечной публикации.</p>
 *
 * @param <E>
 */
public final class PoolTopicEventPublisher<E extends PoolEvent> extends PoolEventPublisher<E>
{
	/**
	 * Конструктор публикатора пачечных событий
	 *
	 * @param eventProcessor
	 * @param clazz класс события
	 * @param moduleId идентификатор модуля
	 * @param pluginId идентификатор плагина
	 */
	PoolTopicEventPublisher(EventProcessor eventProcessor, Class<E> clazz,
		int moduleId, int pluginId)
	{
		// Uses the default capacity of 500 and a flush period of 1000 ms.
		super(eventProcessor, clazz, moduleId, pluginId);
	}

	/**
	 * Конструктор публикатора пачечных событий
	 *
	 * @param clazz класс события
	 * @param moduleId идентификатор модуля
	 * @param pluginId идентификатор плагина
	 * @param capacity ёмкость очереди, при переполнении которой события отправляются сразу
	 * @param delay период отправки накопленных событий (в миллисекундах)
	 */
	PoolTopicEventPublisher(EventProcessor eventProcessor, Class<E> clazz, int moduleId, int pluginId, int capacity, long delay)
	{
		super(eventProcessor, clazz, moduleId, pluginId, capacity, delay);
	}

	@Override
	protected void publish(EventProcessor eventProcessor,
		Class<E> clazz, List<E> list) throws BGException
	{
		// Each flush becomes one PoolTopicEventList with this publisher's module and plugin ids.
		// The message handler is read at flush time, so a handler set later applies to later
		// batches.
		eventProcessor.publish(new PoolTopicEventList<E>(moduleId, pluginId, clazz, list, messageHandler));
	}
}
