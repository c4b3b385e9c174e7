/*
 * Concrete XML root list for PoolEvent batches, built by PoolTopicEventPublisher and included in
 * every JAXB context that MessageAdapter creates.
 */
package ru.seltevo.bgbilling.kernel.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

import ru.seltevo.bgbilling.kernel.event.common.PoolEvent;

@XmlRootElement
final class PoolTopicEventList<E extends PoolEvent> extends PoolEventList<E>
{
	protected PoolTopicEventList()
	{
		super();
	}

	public PoolTopicEventList(final int moduleId, final int pluginId,
		final Class<E> clazz, final List<E> list, final MessageHandler messageHandler)
	{
		super(moduleId, pluginId, clazz, list, messageHandler);
	}
}
