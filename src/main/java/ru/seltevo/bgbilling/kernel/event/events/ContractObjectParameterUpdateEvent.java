/*
 * Queue event carrying an EntityAttr value for a contract, together with the contract and user
 * ids.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;

@XmlRootElement
public class ContractObjectParameterUpdateEvent
	extends QueueEvent
{
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( ContractObjectParameterUpdateEvent.class );

	private EntityAttr value;

	/**
	 * Create instance only to resolve events class references.
	 */
	protected ContractObjectParameterUpdateEvent()
	{
	}

	public ContractObjectParameterUpdateEvent( int userId, int contractId, EntityAttr value )
	{
		// The contract id is passed separately instead of being read from value, so a null value
		// does not fail here.
		super( 0, contractId, userId );

		this.value = value;
	}

	public EntityAttr getValue()
	{
		return value;
	}
}
