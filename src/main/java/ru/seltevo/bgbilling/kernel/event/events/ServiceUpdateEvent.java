/*
 * Queue event carrying an updated contract service, taking the event's contract id from that
 * service.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractService;
import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class ServiceUpdateEvent
		extends QueueEvent
{
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ServiceUpdateEvent.class);

	private ContractService contractService;

	protected ServiceUpdateEvent()
	{}

	public ServiceUpdateEvent(int userId, ContractService contractService)
	{
		// contractService must be non-null, since its contract id is read before anything is
		// stored. With no setter, the event's contract id and the service's stay in step.
		super(0, contractService.getContractId(), userId);
		this.contractService = contractService;
	}

	public ContractService getContractService()
	{
		return contractService;
	}
}
