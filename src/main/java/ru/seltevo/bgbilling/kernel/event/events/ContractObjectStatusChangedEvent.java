/*
 * Queue event carrying a contract status, with the contract id read from the status itself.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

/**
 * Событие в очереди об изменении статуса договора.
 */
@XmlRootElement
public class ContractObjectStatusChangedEvent
	extends QueueEvent
{
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( ContractStatusChangedEvent.class );

	private ContractStatus status;

	/**
	 * Create instance only to resolve events class references.
	 */
	protected ContractObjectStatusChangedEvent()
	{
	}

	public ContractObjectStatusChangedEvent( ContractStatus status, int userId )
	{
		// status is dereferenced for the contract id, so it must be non-null; the protected
		// constructor leaves it null.
		super( 0, status.getContractId(), userId );

		this.status = status;
	}

	/**
	 * Returns the same ContractStatus instance that was passed in; the event stores no copy.
	 */
	public ContractStatus getStatus()
	{
		return status;
	}
}
