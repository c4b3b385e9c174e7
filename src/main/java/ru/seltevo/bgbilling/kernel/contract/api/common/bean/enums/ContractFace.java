/*
 * Enumerates two contract face constants, FIZIC (ordinal 0) and URIC (ordinal 1).
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums;

public enum ContractFace {
    FIZIC,
    URIC
}
