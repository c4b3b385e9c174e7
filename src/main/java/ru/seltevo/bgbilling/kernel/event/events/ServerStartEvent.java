/*
 * Event with no data of its own, tied to no module and to every contract through the NO_MODULE and
 * CONTRACT_GLOBAL constants.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class ServerStartEvent
		extends Event
{
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ServerStartEvent.class);
	
	public ServerStartEvent()
	{
		// Extends Event directly rather than QueueEvent, yet borrows QueueEvent's CONTRACT_GLOBAL
		// constant for its contract argument.
		super(Event.NO_MODULE, QueueEvent.CONTRACT_GLOBAL, 0);
	}
}
