/*
 * Base of the batched events that carry a list of events of one class as a single message,
 * marshalled with that class as attribute "class" and each item as element "i". The optional
 * MessageHandler lets the sender add data to the JMS message after the base preparation.
 */
package ru.seltevo.bgbilling.kernel.event;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;

import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;

import ru.seltevo.bgbilling.kernel.event.common.Event;

abstract class PoolEventList<E extends Event> extends Event
{
	private static final long serialVersionUID = -822408077195720838L;

	@XmlAttribute(name = "class")
	final Class<E> clazz;

	@XmlElements({ @XmlElement(name = "i") })
	final List<E> list;

	/**
	 * transient, so Java serialization leaves it out and an object message arrives with it null.
	 */
	final transient MessageHandler messageHandler;

	protected PoolEventList()
	{
		// No-argument form used when unmarshalling; the fields stay null until JAXB fills them.
		super();
		this.clazz = null;
		this.list = null;
		this.messageHandler = null;
	}

	public PoolEventList(final int moduleId, final int pluginId,
		final Class<E> clazz,
		final List<E> list,
		final MessageHandler messageHandler)
	{
		// The two ids after pluginId are fixed at -1 for every list.
		super(moduleId, pluginId, -1, -1);
		this.clazz = clazz;
		this.list = list;
		this.messageHandler = messageHandler;
	}

	@Override
	public void prepareMessage(Message message) throws JMSException
	{
		// Base preparation runs first, so the handler can override what it set.
		super.prepareMessage(message);
		if (messageHandler != null) {
			messageHandler.prepareMessage(message);
		}
	}

	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder(50).append("Event[");
		result.append("pool:").append(clazz.getName());
		result.append("] timestamp: ").append(getTimestamp());
		result.append("; moduleId: ").append(getModuleId());
		result.append("; pluginId: ").append(getPluginId());
		result.append("; cid: ").append(getContractId());
		result.append("; scid: ").append(getSuperContractId());
		result.append("; userId: ").append(getUserId());
		toString(result);
		return result.toString();
	}
}
