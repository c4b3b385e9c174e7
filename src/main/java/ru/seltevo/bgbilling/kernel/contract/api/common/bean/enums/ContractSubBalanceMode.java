package ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums;

/**
 * Names here act as values; the existing comments give the meaning of each constant.
 */
public enum ContractSubBalanceMode {
    /**
     * Зависимый лицевой счет
     */
    DEPENDENT,
    /**
     * Независимый лицевой счет
     */
    INDEPENDENT

}
