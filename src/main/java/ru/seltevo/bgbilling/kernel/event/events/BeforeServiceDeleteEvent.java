/*
 * Local event carrying the contract service about to be deleted, with the contract id taken from
 * the service itself.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractService;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class BeforeServiceDeleteEvent
    extends LocalEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( BeforeServiceDeleteEvent.class );

    private ContractService contractService;

    /**
     * Create instance only to resolve events class references.
     */
    protected BeforeServiceDeleteEvent()
    {
    }

    public BeforeServiceDeleteEvent( int userId, ContractService contractService )
    {
        // Reads the contract id from contractService, so a null service throws
        // NullPointerException here; the protected constructor leaves the field null instead.
        super( 0, contractService.getContractId(), userId );
        this.contractService = contractService;
    }

    public ContractService getContractService()
    {
        return contractService;
    }
}
