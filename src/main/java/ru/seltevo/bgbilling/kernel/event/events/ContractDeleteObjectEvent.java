/*
 * Queue event reporting that an object was removed from a contract, carrying the object and the
 * user id.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;
import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class ContractDeleteObjectEvent
	extends QueueEvent
{
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( ContractDeleteObjectEvent.class );

	private ContractObject cobj;

	/**
	 * Create instance only to resolve events class references.
	 */
	protected ContractDeleteObjectEvent()
	{
	}

	public ContractDeleteObjectEvent( int userId, ContractObject obj )
	{
		// The contract id is read from obj, so obj must be non-null; the first argument is fixed
		// at 0.
		super( 0, obj.getContractId(), userId );

		this.cobj = obj;
	}

	public ContractObject getContractObject()
	{
		return cobj;
	}
}
