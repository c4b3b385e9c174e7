/*
 * Local event stating where a contract's balance stands against its limit and whether its saldo is
 * above zero, together with both amounts. All fields are final and set once in the constructor.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.math.BigDecimal;

import ru.seltevo.bgbilling.kernel.event.EventType;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;

/**
 * Time to live is 7 × 24 × 3600 × 1000 = 604,800,000 ms, one week, which still fits in an int.
 */
@EventType(timeToLive = 7 * 24 * 3600 * 1000)
@XmlRootElement
public class ConvergenceBalanceEvent extends LocalEvent {

    private static final long serialVersionUID = 6603668554061330874L;
    protected final boolean balanceExceedsLimit;
    protected final boolean saldoExceedsZero;
    protected final BigDecimal balance;
    protected final BigDecimal limit;

    /**
     * For XML binding: both flags false and both amounts null.
     */
    protected ConvergenceBalanceEvent() {
        balanceExceedsLimit = false;
        saldoExceedsZero = false;
        balance = null;
        limit = null;
    }

    public ConvergenceBalanceEvent(final int contractId,
            final boolean balanceExceedsLimit, final boolean saldoExceedsZero,
            final BigDecimal balance, final BigDecimal limit) {
        super(0, contractId, 0);
        // Checked only when assertions are on: the flag must equal balance >= limit, so balance
        // 100 with limit 100 needs true. With assertions on, a null balance or limit throws here.
        assert balanceExceedsLimit == (balance.compareTo(limit) >= 0);
        this.balanceExceedsLimit = balanceExceedsLimit;
        this.saldoExceedsZero = saldoExceedsZero;
        this.balance = balance;
        this.limit = limit;
    }

    /**
     * Deprecated; returns the same flag as isBalanceExceedsLimit.
     */
    @Deprecated
    public boolean isBalanceUnderLimit() {
        return balanceExceedsLimit;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public BigDecimal getLimit() {
        return limit;
    }

    public boolean isBalanceExceedsLimit() {
        return balanceExceedsLimit;
    }

    public boolean isSaldoExceedsZero() {
        return saldoExceedsZero;
    }

}
