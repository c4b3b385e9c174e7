/*
 * Queue event carrying a changed contract object. The contract id is read from the object, so obj
 * must not be null.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;
import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

/**
 * Событие вызывается при изменении объекта в договоре
 *
 */
@XmlRootElement
public class ContractUpdateObjectEvent extends QueueEvent {
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractUpdateObjectEvent.class);

	/**
	 * Stored as given and returned by getContractObject.
	 */
	private ContractObject cobj;

	protected ContractUpdateObjectEvent() {
	}

	public ContractUpdateObjectEvent(int userId, ContractObject obj) {
		super(0, obj.getContractId(), userId);
		this.cobj = obj;
	}

	public ContractObject getContractObject() {
		return cobj;
	}
}
