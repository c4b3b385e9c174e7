/*
 * Keeps one contract's running money totals as fixed-point longs and turns them into a balance, a
 * saldo and a limit check. Constructors load the totals from a ContractBalance, a Contract or a
 * bare incoming saldo, and fix the calendar month they belong to. The add/set methods then change
 * single totals under the object's own lock, since the class is itself a ReentrantLock.
 * tryGenerateConvergenceBalanceEvent compares the limit and zero-saldo state with the last
 * reported one and sends a ConvergenceBalanceEvent only when it changed. toNewer carries the
 * current balance into a fresh instance, and subBalance gives a view that checks this balance
 * against another instance's limit.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server;

import seltevo.billing.server.contract.bean.Contract;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.concurrent.locks.ReentrantLock;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractBalance;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ConvergenceBalanceEvent;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.common.TimeUtils;

/**
 * Runtime-представление баланса договора в режиме конвергенции.
 * Содержит входящее сальдо, суммы платежей, счетов, списаний, резерва и лимит,
 * а также время последнего обращения.
 * Позволяет детектировать момент перехода через порог лимита или перехода через нулевое сальдо.
 */
public class ConvergenceBalanceRuntime
        	extends ReentrantLock
                implements ConvergenceBalance
{
	
    private static final long serialVersionUID = 1L;
    
    /*
     * Формат значений позволяет хранить значения с копейками как целые числа.
     */
    private static final int SCALE_NUM = 5;
    /**
     * Scale factor 10^5, so 12.345 is stored as 1234500 and amounts keep five decimal places as
     * whole numbers.
     */
    private static final BigDecimal SCALE = BigDecimal.valueOf( 10 ).pow( SCALE_NUM );
    
    /**
     * Multiplies by SCALE and keeps the integer part; digits past the fifth decimal are dropped,
     * so 0.123456 becomes 12345.
     */
    private static long unscale( BigDecimal summa )
    {
        return summa.multiply( SCALE ).longValue();
    }
    
    // ID договора.
    public final Integer contractId;
    
    // ID головного договора.
    public final Integer superContractId;
    
    /**
     * These amounts are in 1/100000 units and guarded by this object's lock; getBalanceLong and
     * getSaldoLong derive the balance and saldo from them.
     */
    private long incomingSaldo;
    private long payments;
    private long accounts;
    private long charges;
    private long reserve;
    /**
     * Threshold in the same units; the balance counts as exceeding it when balance >= limit, so a
     * limit of -50.00 allows the balance to go down to -50.00.
     */
    private long limit;
    
    // Время когда была создана запись.
    final long created;

    // Год
    final int year;

    // Месяц
    final int month;
    
    // Время начала текущего месяца
    final long monthStartTime;
    
    // Время конца текущего месяца
    final long monthEndTime;
    
    // Время последнего обращения
    long lastAccess;
    
    /**
     * Limit state sent in the last event; null until the first event, so the first
     * tryGenerateConvergenceBalanceEvent call always sends one.
     */
    private Boolean balanceExceedsLimitEvent = null;
    
    /**
     * Zero-saldo state sent in the last event, kept in step with balanceExceedsLimitEvent.
     */
    private Boolean saldoExceedsZeroEvent = null;
    
    /**
     * Overwrites the five amounts but not the limit, and takes no lock; in this class it is called
     * only from constructors, before the object is shared.
     */
    void setBalance( final ContractBalance contractBalance )
    {
        this.incomingSaldo = unscale( contractBalance.getIncomingSaldo() );
        this.payments = unscale( contractBalance.getPayments() );
        this.accounts = unscale( contractBalance.getAccounts() );
        this.charges = unscale( contractBalance.getCharges() );
        this.reserve = unscale( contractBalance.getReserve() );
    }
    
    /**
     * Uses an explicit limit instead of the contract's; created and lastAccess both start at the
     * time of now.
     */
    ConvergenceBalanceRuntime( int contractId, int superContractId, BigDecimal limit, ContractBalance contractBalance
    					, Calendar now )
    {
        this.contractId			= contractId;
        this.superContractId	= superContractId;
        setBalance( contractBalance );
        this.limit				= unscale( limit );
        long millis = now.getTimeInMillis();
        this.created = millis;
        this.lastAccess = millis;
        this.year = now.get( Calendar.YEAR );
        // Calendar.MONTH counts from zero, so March is stored as 3.
        this.month = now.get( Calendar.MONTH ) + 1;
		// Changes the caller's Calendar: after this constructor it points one month past the first
		// day of the month it was in.
		TimeUtils.clear_HOUR_MIN_MIL_SEC( now );
		now.set( Calendar.DAY_OF_MONTH, 1 );
		this.monthStartTime = now.getTimeInMillis();
		now.add( Calendar.MONTH, 1 );
		// One millisecond before the same point in the next month, so monthStartTime..monthEndTime
		// covers the month with no overlap.
		this.monthEndTime = now.getTimeInMillis() - 1;
    }
    
    /**
     * Used only by toNewer: the incoming saldo is the old balance, the other amounts start at
     * zero, and the original creation time is kept.
     */
    private ConvergenceBalanceRuntime( int contractId, int superContractId, long limit, long incomingSaldo
    					, Calendar now, long created )
    {
        this.contractId			= contractId;
        this.superContractId	= superContractId;
        this.incomingSaldo		= incomingSaldo;
        this.limit				= limit;
        long millis = now.getTimeInMillis();
        this.created = created;
        this.lastAccess = millis;
        this.year = now.get( Calendar.YEAR );
        this.month = now.get( Calendar.MONTH ) + 1;
		TimeUtils.clear_HOUR_MIN_MIL_SEC( now );
		now.set( Calendar.DAY_OF_MONTH, 1 );
		this.monthStartTime = now.getTimeInMillis();
		now.add( Calendar.MONTH, 1 );
		this.monthEndTime = now.getTimeInMillis() - 1;
    }
    
    ConvergenceBalanceRuntime( Contract contract, ContractBalance contractBalance, Calendar now )
    {
        this.contractId			= contract.getId();
        // -1 marks a contract that is not a dependent sub-contract.
        this.superContractId	= contract.isDependSub() ? contract.getSuperId() : -1;
        setBalance( contractBalance );
        BigDecimal limit		= contract.getBalanceLimit();
        this.limit				= unscale( limit );
        long millis = now.getTimeInMillis();
        this.created = millis;
        this.lastAccess = millis;
        this.year = now.get( Calendar.YEAR );
        this.month = now.get( Calendar.MONTH ) + 1;
		TimeUtils.clear_HOUR_MIN_MIL_SEC( now );
		now.set( Calendar.DAY_OF_MONTH, 1 );
		this.monthStartTime = now.getTimeInMillis();
		now.add( Calendar.MONTH, 1 );
		this.monthEndTime = now.getTimeInMillis() - 1;
    }
    
    /**
     * Starts from an incoming saldo alone; payments, accounts and reserve are set to zero.
     */
    ConvergenceBalanceRuntime( Contract contract, BigDecimal incomingSaldo, Calendar now )
    {
        this.contractId			= contract.getId();
        this.superContractId	= contract.isDependSub() ? contract.getSuperId() : -1;
        this.incomingSaldo		= unscale( incomingSaldo );
        this.payments			= 0;
        this.accounts			= 0;
        this.reserve			= 0;
        BigDecimal limit		= contract.getBalanceLimit();
        this.limit				= unscale( limit );
        long millis = now.getTimeInMillis();
        this.created = millis;
        this.lastAccess = millis;
        this.year = now.get( Calendar.YEAR );
        this.month = now.get( Calendar.MONTH ) + 1;
		TimeUtils.clear_HOUR_MIN_MIL_SEC( now );
		now.set( Calendar.DAY_OF_MONTH, 1 );
		this.monthStartTime = now.getTimeInMillis();
		now.add( Calendar.MONTH, 1 );
		this.monthEndTime = now.getTimeInMillis() - 1;
    }
    
    /**
     * Each adder takes the lock, stamps lastAccess and adds the scaled sum; a negative sum lowers
     * the total.
     */
    void addPayment( BigDecimal summa, long now )
    {
        lock();
        try
        {
            lastAccess = now;
            payments += unscale( summa );
        }
        finally
        {
            unlock();
        }
    }
    
    void addCharge( BigDecimal summa, long now )
    {
        lock();
        try
        {
            lastAccess = now;
            charges += unscale( summa );
        }
        finally
        {
            unlock();
        }
    }
    
    void addReserve( BigDecimal summa, long now )
    {
        lock();
        try
        {
            lastAccess = now;
            reserve += unscale( summa );
        }
        finally
        {
            unlock();
        }
    }
    
    /**
     * Adding a reserve lowers the balance and subtracting it raises it again, because
     * getBalanceLong deducts reserve.
     */
    void subtractReserve( BigDecimal summa, long now )
    {
        lock();
        try
        {
            lastAccess = now;
            reserve -= unscale( summa );
        }
        finally
        {
            unlock();
        }
    }
    
    /**
     * Unlike the amount updates, it leaves lastAccess unchanged.
     */
    void setLimit( BigDecimal value )
    {
        lock();
        try
        {
            limit = unscale( value );
        }
        finally
        {
            unlock();
        }
    }
    
    void addAccount( BigDecimal summa, long now )
    {
        lock();
        try
        {
            lastAccess = now;
            accounts += unscale( summa );
        }
        finally
        {
            unlock();
        }
    }

    /**
     * Replaces the accounts total instead of adding to it, as addAccount does.
     */
    void setAccount( BigDecimal summa, long now )
    {
        lock();
        try
        {
            lastAccess = now;
            accounts = unscale( summa );
        }
        finally
        {
            unlock();
        }
    }
    
    /**
     * Callers must hold the lock. It rounds to two decimals HALF_UP, so 1234500 gives 12.35.
     */
    private BigDecimal getBalance0()
    {
        return BigDecimal.valueOf( getBalanceLong() ).divide( SCALE, 2, RoundingMode.HALF_UP );
    }
    
    private BigDecimal getSaldo0()
    {
        return BigDecimal.valueOf( getSaldoLong() ).divide( SCALE, 2, RoundingMode.HALF_UP );
    }
    
    @Override
    public BigDecimal getBalance()
    {
        lock();
        try
        {
            return getBalance0();
        }
        finally
        {
            unlock();
        }
    }
    
    @Override
    public BigDecimal getSaldo()
    {
        lock();
        try
        {
            return getSaldo0();
        }
        finally
        {
            unlock();
        }
    }
    
    /**
     * A zero limit is returned as BigDecimal.ZERO with scale 0, so toString shows "0" rather than
     * "0.00".
     */
    private BigDecimal getLimit0()
    {
        if( limit == 0 )
        {
            return BigDecimal.ZERO;
        }
        return BigDecimal.valueOf( limit ).divide( SCALE, 2, RoundingMode.HALF_UP );
    }

    @Override
    public BigDecimal getLimit()
    {
        lock();
        try
        {
            return getLimit0();
        }
        finally
        {
            unlock();
        }
    }
    
    @Override
    @Deprecated
    public boolean isBalanceUnderLimit()
    {
        return isBalanceExceedsLimit();
    }

    /**
     * Compares the raw five-decimal values, not the rounded ones.
     */
    @Override
    public boolean isBalanceExceedsLimit()
    {
        lock();
        try
        {
            return getBalanceLong() >= limit;
        }
        finally
        {
            unlock();
        }
    }
    
    @Override
    @Deprecated
    public boolean isBalanceUnderLimit( BigDecimal addAccount )
    {
        return isBalanceExceedsLimit( addAccount );
    }
    
    /**
     * Checks whether the balance would still reach the limit after billing addAccount more:
     * balance 10.00, limit 0 and addAccount 15 give -5.00, so the result is false.
     */
    @Override
    public boolean isBalanceExceedsLimit( BigDecimal addAccount )
    {
        // A null or the ZERO constant falls back to the plain check and takes the lock there.
        if( addAccount == BigDecimal.ZERO || addAccount == null )
        {
            return isBalanceExceedsLimit();
        }
        lock();
        try
        {
            // Works on the two-decimal rounded values, unlike the no-argument check.
            return getBalance0().subtract( addAccount ).compareTo( getLimit0() ) >= 0;
        }
        finally
        {
            unlock();
        }
    }
    
    @Override
    public String toString()
    {
        lock();
        try
        {
            // Reads balance and limit under one lock, giving for example "12.35 [-50.00]".
            return new StringBuilder( 25 )
                    .append( getBalance0().toPlainString() )
                    .append( " [" ).append( getLimit0().toPlainString() ).append( "]" )
                    .toString();
        }
        finally
        {
            unlock();
        }
    }
    
    /**
     * Computes both states under the lock, records them as reported if either differs, and sends
     * the event after unlocking, so EventProcessor runs without this lock held.
     */
    void tryGenerateConvergenceBalanceEvent()
            throws BGException
    {
        Boolean currentBalanceExceedsLimitEvent;
        Boolean currentSaldoExceedsZeroEvent;
        long currentBalance;
        boolean changed;
        BigDecimal limit;
        lock();
        try
        {
            currentBalance = getBalanceLong();
            long currentSaldo = getSaldoLong();
            // Only Boolean.TRUE or Boolean.FALSE is stored, and the boxing on the next line gives
            // the same cached instances, so the != comparisons below compare values as well as
            // null.
            currentBalanceExceedsLimitEvent = (currentBalance >= this.limit) ? Boolean.TRUE : Boolean.FALSE;
            currentSaldoExceedsZeroEvent = ( currentSaldo >= 0 );
            if( currentBalanceExceedsLimitEvent != this.balanceExceedsLimitEvent )
            {
                changed = true;
                limit = getLimit0();
                this.balanceExceedsLimitEvent = currentBalanceExceedsLimitEvent;
                // Both flags are stored together so that the next call compares against the exact
                // pair that was sent.
                this.saldoExceedsZeroEvent = currentSaldoExceedsZeroEvent;
            }
            else
            {
                if( currentSaldoExceedsZeroEvent != this.saldoExceedsZeroEvent )
                {
                    changed = true;
                    limit = getLimit0();
                    this.saldoExceedsZeroEvent = currentSaldoExceedsZeroEvent;
                    this.balanceExceedsLimitEvent = currentBalanceExceedsLimitEvent;
                }
                else
                {
                    changed = false;
                    limit = null;
                }
            }
        }
        finally
        {
            unlock();
        }
        // currentBalance and limit are values read under the lock, so the event matches the stored
        // flags even if amounts change meanwhile.
        if( changed )
        {
            EventProcessor.getInstance().request(
                new ConvergenceBalanceEvent(
                    this.contractId
                    , currentBalanceExceedsLimitEvent
                    , currentSaldoExceedsZeroEvent
                    , BigDecimal.valueOf( currentBalance ).divide( SCALE, 2, RoundingMode.HALF_UP )
                    , limit
                ));
        }
    }
    
    /**
     * Balance is incoming saldo plus payments minus charges, accounts and reserve, for example 100
     * + 50 - 30 - 20 - 10 = 90.
     */
    private long getBalanceLong()
    {
        return incomingSaldo + payments - charges - accounts - reserve;
    }
    
    /**
     * Saldo counts only incoming saldo and payments and ignores charges, accounts and reserve.
     */
    private long getSaldoLong()
    {
        return incomingSaldo + payments;
    }
    
    /**
     * Sends an event whatever the previous state and resets the remembered flags to the current
     * ones, so a later tryGenerate call compares against this event.
     */
    void generateConvergenceBalanceEvent()
            throws BGException
    {
        Boolean currentBalanceExceedsLimitEvent;
        Boolean currentSaldoExceedsZeroEvent;
        long currentBalance;
        BigDecimal limit;
        lock();
        try
        {
            currentBalance = getBalanceLong();
            long currentSaldo = getSaldoLong();
            currentBalanceExceedsLimitEvent = (currentBalance >= this.limit) ? Boolean.TRUE : Boolean.FALSE;
            currentSaldoExceedsZeroEvent = ( currentSaldo >= 0 );
            limit = getLimit0();
            this.balanceExceedsLimitEvent = currentBalanceExceedsLimitEvent;
            this.saldoExceedsZeroEvent = currentSaldoExceedsZeroEvent;
        }
        finally
        {
            unlock();
        }
        
        EventProcessor.getInstance().request(
            new ConvergenceBalanceEvent(
                this.contractId
                , currentBalanceExceedsLimitEvent
                , currentSaldoExceedsZeroEvent
                , BigDecimal.valueOf( currentBalance ).divide( SCALE, 2, RoundingMode.HALF_UP )
                , limit
            ));
    }
    
    /**
     * Builds the instance for the month of now, changing now through the private constructor. The
     * current balance becomes its incoming saldo and its event flags start null, so its first
     * tryGenerate call sends an event.
     */
    ConvergenceBalanceRuntime toNewer( Calendar now )
    {
        lock();
        try
        {
            return new ConvergenceBalanceRuntime(
                    this.contractId
                    , this.superContractId
                    , this.limit
                    , this.getBalanceLong()
                    , now
                    , created
                );
        }
        finally
        {
            unlock();
        }
    }
    
    /**
     * Returns a view that reads balance and saldo from this instance but uses the given instance's
     * limit. The limit checks compare against the sub-instance's limit field.
     */
    public ConvergenceBalance subBalance( final ConvergenceBalanceRuntime subBalance )
    {
        return new ConvergenceBalance()
        {
            
            @Override
            public BigDecimal getSaldo()
            {
                return ConvergenceBalanceRuntime.this.getSaldo();
            }
            
            @Override
            public BigDecimal getLimit()
            {
                return subBalance.getLimit();
            }
            
            @Override
            public BigDecimal getBalance()
            {
                return ConvergenceBalanceRuntime.this.getBalance();
            }
            
            @Override
            public boolean isBalanceExceedsLimit()
            {
                // Takes this instance's lock and then the sub-instance's lock; other code that
                // locks both should keep the same order.
                ConvergenceBalanceRuntime.this.lock();
                try
                {
                    subBalance.lock();
                    try
                    {
                        return ConvergenceBalanceRuntime.this.getBalanceLong() >= subBalance.limit;
                    }
                    finally
                    {
                        subBalance.unlock();
                    }
                }
                finally
                {
                    ConvergenceBalanceRuntime.this.unlock();
                }
            }
            
            @Override
            public boolean isBalanceExceedsLimit( final BigDecimal addAccount )
            {
                // Same shortcut as the outer method: null or the ZERO constant delegates to the
                // two-lock check.
                if( addAccount == BigDecimal.ZERO || addAccount == null )
                {
                    return isBalanceExceedsLimit();
                }
                ConvergenceBalanceRuntime.this.lock();
                try
                {
                    // Subtracts addAccount from the rounded balance and compares it with the
                    // sub-instance's rounded limit, the same rule as the outer method.
                    return ConvergenceBalanceRuntime.this.getBalance0().subtract( addAccount )
                            .compareTo( subBalance.getLimit0() ) >= 0;
                }
                finally
                {
                    ConvergenceBalanceRuntime.this.unlock();
                }
            }
            
            @Override
            @Deprecated
            public boolean isBalanceUnderLimit( final BigDecimal addAccount )
            {
                return isBalanceExceedsLimit( addAccount );
            }
            
            @Override
            @Deprecated
            public boolean isBalanceUnderLimit()
            {
                return isBalanceExceedsLimit();
            }
            
            @Override
            public String toString()
            {
                // Each getter locks separately, so balance and limit can come from different
                // moments.
                return new StringBuilder( 25 )
                        .append( this.getBalance().toPlainString() )
                        .append( " [" ).append( this.getLimit().toPlainString() ).append( "]" )
                        .toString();
            }
            
        };
    }
    
}
