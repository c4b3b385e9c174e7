/*
 * Declares the operations that prepare tariff master data for a contract: reading it in a given
 * mode for the contract or one of its entities, and preparing it for a new, edited, copied or
 * changed contract tariff.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffMasterData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractTariffMasterDataMode;

public interface ContractTariffMasterDataHandler
{
    ContractTariffMasterData get( int contractId, ContractTariffMasterDataMode mode, int entityMid, int entityId )
        throws BGException, BGMessageException;

    /**
     * Takes a contract id, while the three methods below take the id of an existing contract
     * tariff.
     */
    ContractTariffMasterData tariffNew( int contractId ) throws BGException, BGMessageException;

    ContractTariffMasterData tariffEdit( int contractTariffId ) throws BGException, BGMessageException;

    ContractTariffMasterData tariffCopy( int contractTariffId ) throws BGException, BGMessageException;

    ContractTariffMasterData tariffChange( int contractTariffId ) throws BGException, BGMessageException;
}
