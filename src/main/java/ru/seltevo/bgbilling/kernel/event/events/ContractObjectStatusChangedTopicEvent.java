/*
 * Carries a contract status as the queue variant does, but extends Event directly rather than
 * QueueEvent, with the contract id read from the status.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.SerialUtils;

/**
 * Событие в топике об изменении статуса договора.
 */
@XmlRootElement
public class ContractObjectStatusChangedTopicEvent
	extends Event
{
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( ContractStatusChangedTopicEvent.class );

	private ContractStatus status;

	/**
	 * Create instance only to resolve events class references.
	 */
	protected ContractObjectStatusChangedTopicEvent()
	{
	}

	public ContractObjectStatusChangedTopicEvent( ContractStatus status, int userId )
	{
		// status must be non-null because its contract id is read here; the protected constructor
		// leaves status null.
		super( 0, status.getContractId(), userId );

		this.status = status;
	}

	public ContractStatus getStatus()
	{
		return status;
	}
}
