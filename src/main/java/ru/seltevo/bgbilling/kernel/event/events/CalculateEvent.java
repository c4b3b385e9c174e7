/*
 * Describes one calculation run of a module: its phase (one of the TYPE_ constants), the start and
 * stop dates, the services and contracts involved, and a comment. Every field is final and set
 * only by the constructors; the JAXB annotations put the id sets in wrapped lists and the dates
 * and type in attributes.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.common.SerialUtils;

/**
 * Событие 'Запущен расчет'
 */
@XmlRootElement
public class CalculateEvent
	extends LocalEvent
{
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( CalculateEvent.class );

	/**
	 * Событие происходит в начале расчета  
	 */
	public static final int TYPE_BEFORE	= 0;

	/**
	 * Событие происходит в конце расчета  
	 */
	public static final int TYPE_AFTER	= 1;

	/**
	 * Событие происходит, если во время расчета произошла ошибка  
	 */
	public static final int TYPE_ERROR	= 2;

	/**
	 * Marshals as a contractIds element holding one id element per contract.
	 */
	@XmlElementWrapper(name = "contractIds")
	@XmlElements(@XmlElement(name = "id"))
	private final Set<Integer> contractIds;

	@XmlElementWrapper(name = "serviceIds")
	@XmlElements(@XmlElement(name = "id"))
	private final Set<Integer> serviceIds;

	@XmlAttribute
	private final Date start;

	@XmlAttribute
	private final Date stop;

	@XmlAttribute
	private final int eventType;

	private final String comment;

	/**
	 * Create instance only to resolve events class references.
	 */
	protected CalculateEvent()
	{
		// Every final field has to be assigned here; -1 matches none of the TYPE_ constants.
		eventType = -1;
		serviceIds = null;
		contractIds = null;
		start = null;
		stop = null;
		comment = null;
	}

	public CalculateEvent( int eventType, int moduleId, int userId, Date timeStart, Date timeStop, Set<Integer> serviceIds, Set<Integer> contractIds, String comment )
	{
		// Tied to CONTRACT_GLOBAL rather than to one contract; the affected contracts travel in
		// contractIds.
		super( moduleId, CONTRACT_GLOBAL, userId );

		this.eventType = eventType;
		this.serviceIds = serviceIds;
		this.contractIds = contractIds;
		this.start = timeStart;
		this.stop = timeStop;
		this.comment = comment;
	}

	public Set<Integer> getContractIds()
	{
		// A null set reads as an empty set, so callers can iterate without a null check; a
		// non-null set is returned exactly as stored.
		return contractIds != null ? contractIds : Collections.emptySet();
	}

	public Set<Integer> getServiceIds()
	{
		return serviceIds != null ? serviceIds : Collections.emptySet();
	}

	public Date getStart()
	{
		return start;
	}

	public Date getStop()
	{
		return stop;
	}

	public int getEventType()
	{
		return eventType;
	}

	public String getComment()
	{
		return comment;
	}
}
