/*
 * Keeps one ConvergenceBalanceRuntime per contract id, each built from the contract and its
 * balance for the month of the requested time. The lazily created singleton registers one listener
 * for seven balance-related event types. Each such event evicts the contract's entry and its
 * super-contract's entry. When the static flag is set, the event also rebuilds the entry at once
 * and asks it to try to raise an event. getBalance reads a dependent sub-contract's runtime first
 * and then its super-contract's runtime, so either entry can be evicted on its own and reloaded on
 * the next call.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server;

import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractBalance;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.BalanceDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ChargeEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ContractBalanceChangedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.PaymentDeletedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.PaymentEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ReserveCloseEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ReserveEvent;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.bgbilling.kernel.event.events.LimitChangedEvent;
import ru.seltevo.common.sql.ConnectionSet;

/**
 * The balances of the contracts in the current month, read from the database once and read again after a payment,
 * charge, reserve, account or limit of the contract changed. When the events are on, such a change that moves the
 * balance over the limit or the saldo over zero raises a {@link ru.seltevo.bgbilling.kernel.contract.balance.server.event.ConvergenceBalanceEvent}.
 */
public class ConvergenceBalanceManager
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built manager.
     */
    private static volatile ConvergenceBalanceManager instance;
    /**
     * Static and shared by every instance; it is read on each balance event, so a change takes
     * effect from the next event.
     */
    private static volatile boolean generateConvergenceBalanceEvents;

    /**
     * Keyed by contract id; an entry is reused only while the requested time falls inside the
     * month the entry was built for.
     */
    private final ConcurrentMap<Integer, ConvergenceBalanceRuntime> balances = new ConcurrentHashMap<>();

    public static void setGenerateConvergenceBalanceEvents(boolean value)
    {
        generateConvergenceBalanceEvents = value;
    }

    public static ConvergenceBalanceManager getInstance()
    {
        if(instance == null)
        {
            synchronized(ConvergenceBalanceManager.class)
            {
                if(instance == null)
                {
                    // The listeners are registered before the instance is published. This runs
                    // only once, inside the lock, so no thread sees a manager without listeners
                    // and no listener is added twice.
                    ConvergenceBalanceManager manager = new ConvergenceBalanceManager();
                    manager.addListeners();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private void addListeners()
    {
        EventListener<Event> listener = this::balanceChanged;
        for(Class<?> clazz : new Class<?>[] { PaymentEvent.class, PaymentDeletedEvent.class, ChargeEvent.class, ReserveEvent.class,
            ReserveCloseEvent.class, ContractBalanceChangedEvent.class, LimitChangedEvent.class })
        {
            try
            {
                // The cast is unchecked because the array holds Class<?>; a failure for one event
                // type is logged, and the remaining types are still registered.
                EventProcessor.getInstance().addListener(listener, (Class<Event>)clazz);
            }
            catch(Exception e)
            {
                logger.error("error add listener of " + clazz.getName(), e);
            }
        }
    }

    private void balanceChanged(Event event, EventListenerContext ctx)
        throws BGException
    {
        // The super-contract id comes from the removed entry. The super-contract is evicted only
        // when the contract itself was cached, so a sub-contract's next read reloads the shared
        // super balance.
        ConvergenceBalanceRuntime old = balances.remove(event.getContractId());
        if(old != null && old.superContractId > 0)
        {
            balances.remove(old.superContractId);
        }
        if(generateConvergenceBalanceEvents && event.getContractId() > 0)
        {
            // The entry is rebuilt right away at the current time, so event handling reads the
            // database through the event's connection set.
            runtime(ctx.getConnectionSet(), event.getContractId(), System.currentTimeMillis()).tryGenerateConvergenceBalanceEvent();
        }
    }

    private ConvergenceBalanceRuntime runtime(ConnectionSet connectionSet, int contractId, long time)
        throws BGException
    {
        ConvergenceBalanceRuntime result = balances.get(contractId);
        // A cached entry built for March is returned for any time in March; a time in April falls
        // outside the window, and the entry is loaded again.
        if(result != null && result.monthStartTime <= time && time <= result.monthEndTime)
        {
            return result;
        }
        Calendar now = new GregorianCalendar();
        now.setTimeInMillis(time);
        try(ContractManager contractManager = new ContractManager(connectionSet.getConnection());
            BalanceDao balanceDao = new BalanceDao(connectionSet.getConnection()))
        {
            Contract contract = contractManager.getContractById(contractId);
            if(contract == null)
            {
                throw new BGException("Contract not found: " + contractId);
            }
            // Calendar.MONTH counts from 0, so March gives 2, and the DAO is asked for month 3.
            ContractBalance balance = balanceDao.getContractBalance(contractId, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
            result = new ConvergenceBalanceRuntime(contract, balance, now);
        }
        catch(BGException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new BGException(e);
        }
        // Two threads that miss at the same moment both read the database, and the later put
        // replaces the earlier entry.
        balances.put(contractId, result);
        return result;
    }

    /**
     * The balance of the contract at the time; a dependent sub-contract has the balance of its super-contract and
     * its own limit.
     */
    public ConvergenceBalance getBalance(ConnectionSet connectionSet, int contractId, long time)
        throws BGException
    {
        ConvergenceBalanceRuntime result = runtime(connectionSet, contractId, time);
        if(result.superContractId > 0)
        {
            // Both runtimes are read for the same time, so the sub-contract and its super-contract
            // always come from the same month.
            return runtime(connectionSet, result.superContractId, time).subBalance(result);
        }
        return result;
    }
}
