/*
 * Concrete XML root list for PoolQueueEvent batches; PoolQueueEventPublisher sends it, and
 * MessageAdapter adds it to every JAXB context it builds.
 */
package ru.seltevo.bgbilling.kernel.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

import ru.seltevo.bgbilling.kernel.event.common.PoolQueueEvent;

@XmlRootElement
final class PoolQueueEventList<E extends PoolQueueEvent> extends PoolEventList<E>
{
	protected PoolQueueEventList()
	{
		super();
	}

	public PoolQueueEventList(final int moduleId, final int pluginId,
		final Class<E> clazz, final List<E> list, final MessageHandler messageHandler)
	{
		super(moduleId, pluginId, clazz, list, messageHandler);
	}
}
