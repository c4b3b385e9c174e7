/*
 * Enumerates two contract modes, CREDIT (ordinal 0) and DEBET (ordinal 1).
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums;

public enum ContractMode {
    CREDIT,
    DEBET
}
