/*
 * Local event raised for a contract and user, carrying the contract tariff that is about to be
 * updated. It is built with 0 before the contract and user ids.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.event;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;

public class ContractTariffBeforeUpdateEvent
    extends LocalEvent
{
    private ContractTariff contractTariff;

    public ContractTariffBeforeUpdateEvent( int contractId, int userId, ContractTariff contractTariff )
    {
        super( 0, contractId, userId );

        this.contractTariff = contractTariff;
    }

    /**
     * @return the contractTariff
     */
    public ContractTariff getContractTariff()
    {
        return contractTariff;
    }
}
