/*
 * Enumerates four tariff master data modes: NEW, EDIT, COPY and CHANGE.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums;

public enum ContractTariffMasterDataMode {
    NEW, EDIT, COPY, CHANGE
}
