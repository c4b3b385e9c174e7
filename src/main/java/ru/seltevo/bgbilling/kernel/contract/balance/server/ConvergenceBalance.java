/*
 * Declares a balance view exposing balance, saldo and limit as BigDecimal, plus checks of the
 * balance against the limit or a given sub-limit.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server;

import java.math.BigDecimal;

public interface ConvergenceBalance
{
    BigDecimal getBalance();

    BigDecimal getSaldo();

    BigDecimal getLimit();

    @Deprecated
    boolean isBalanceUnderLimit();

    boolean isBalanceExceedsLimit();

    @Deprecated
    boolean isBalanceUnderLimit(BigDecimal subLimit);

    boolean isBalanceExceedsLimit(BigDecimal subLimit);

}
