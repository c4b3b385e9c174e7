/*
 * Event carrying the whole event-script link that was saved; the no-argument constructor plus the
 * getter and setter let JAXB build and fill it via @XmlRootElement.
 */
package ru.seltevo.bgbilling.kernel.script.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink;

@XmlRootElement
public class EventScriptLinkModifiedEvent
	extends Event
{
	private EventScriptLink link;
	
	public EventScriptLinkModifiedEvent()
	{
	}
	
	public EventScriptLinkModifiedEvent( EventScriptLink link )
	{
		this.link = link;
	}
	
	public void setEventScriptLink( EventScriptLink link )
	{
		this.link = link;
	}
	
	public EventScriptLink getEventScriptLink()
	{
		return link;
	}
}
