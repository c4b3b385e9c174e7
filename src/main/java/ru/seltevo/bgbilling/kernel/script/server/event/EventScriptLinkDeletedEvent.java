/*
 * Event carrying only the id of a deleted event-script link; the no-argument constructor and the
 * setter let JAXB create it from XML via @XmlRootElement.
 */
package ru.seltevo.bgbilling.kernel.script.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;

@XmlRootElement
public class EventScriptLinkDeletedEvent
	extends Event
{
	private int eventScriptLinkId;
	
	public EventScriptLinkDeletedEvent()
	{
	}
	
	public EventScriptLinkDeletedEvent( int id )
	{
		eventScriptLinkId = id;
	}
	
	public void setEventScriptLinkId( int eventScriptLinkId )
	{
		this.eventScriptLinkId = eventScriptLinkId;
	}
	
	public int getEventScriptLinkId()
	{
		return eventScriptLinkId;
	}
}
