/*
 * Reacts to contract status, payment, charge, limit and convergence balance events by locking or
 * unlocking services in each module enabled on the contract. The constructor registers the
 * instance for six event types. notify loads and locks the contract runtime, then sends status
 * changes to processStatus and every other event down the balance path. That path decides whether
 * the balance reaches the limit and picks an ActionType for lockUnlock, and for balance events it
 * also runs for each dependent sub-contract. Work is committed through the listener context before
 * the runtime lock is released, and any exception is logged rather than rethrown.
 */
package ru.seltevo.bgbilling.kernel.event.processors;

import seltevo.billing.server.ApplicationModule;
import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractStatusDao;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractBalance;
import ru.seltevo.bgbilling.kernel.contract.balance.server.ConvergenceBalance;
import ru.seltevo.bgbilling.kernel.contract.balance.server.ConvergenceBalanceManager;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.BalanceDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ChargeEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ConvergenceBalanceEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.PaymentDeletedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.PaymentEvent;
import ru.seltevo.bgbilling.kernel.contract.runtime.ContractRuntime;
import ru.seltevo.bgbilling.kernel.contract.runtime.ContractRuntimeMap;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.contract.status.server.StatusCache;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.bgbilling.kernel.event.events.ContractStatusChangedEvent;
import ru.seltevo.bgbilling.kernel.event.events.LimitChangedEvent;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.sql.ConnectionSet;

class BalanceEventProcessor
    implements EventListener<Event>
{
    private Logger logger = LogManager.getLogger();

    /**
     * Source of the do.not.open and credit.contract settings read in activateCreditContract.
     */
    private final DefaultServerSetup setup;

    /**
     * Fetched once at construction; it decides per module whether a status code counts as active.
     */
    private final StatusCache statusCache = StatusCache.getInstance();

    private final ModuleCache moduleCache = ModuleCache.getInstance();

    public BalanceEventProcessor(final Setup setup)
        throws BGException
    {
        this.setup = setup;

        // The returned instances are discarded; these calls only make sure both singletons are
        // obtained before any listener is registered, with convergence balance events switched on
        // first.
        ContractRuntimeMap.getInstance();
        ConvergenceBalanceManager.setGenerateConvergenceBalanceEvents( true );
        ConvergenceBalanceManager.getInstance();


        EventProcessor eventProcessor = EventProcessor.getInstance();
        // Each registration routes that event class to notify, where everything except
        // ContractStatusChangedEvent takes the balance path.
        eventProcessor.addListener(this, ContractStatusChangedEvent.class);
        eventProcessor.addListener(this, ConvergenceBalanceEvent.class);
        eventProcessor.addListener(this, PaymentEvent.class);
        eventProcessor.addListener(this, PaymentDeletedEvent.class);
        eventProcessor.addListener(this, ChargeEvent.class);
        eventProcessor.addListener(this, LimitChangedEvent.class);
    }

    @Override
    public void notify(final Event event, final EventListenerContext ctx)
        throws BGException
    {
        final int contractId = event.getContractId();
        logger.info( "Process event contractId:" + contractId + "; event:" + event.toString() );
        try
        {
            final ConnectionSet connectionSet = ctx.getConnectionSet();

            final ContractRuntimeMap contractRuntimeMap = ContractRuntimeMap.getInstance();

            // The runtime supplies the module ids, status, balance mode, groups and dependent
            // sub-contract ids used below.
            final ContractRuntime contractRuntime =
                contractRuntimeMap.getContractRuntime( connectionSet, contractId );

            // The lock covers all handling, including the dependent sub-contracts, and the finally
            // block releases it even when processing throws.
            contractRuntime.lock();
            try
            {
                Set<Integer> moduleSet = contractRuntime.getModuleIds();

                // Modules come back in the cache's processing order, which is the order in which
                // services are locked or unlocked.
                List<BGModule> moduleEventList = moduleCache.getModulesListProcessSorted( moduleSet );

                if( event instanceof ContractStatusChangedEvent )
                    processStatus(
                        (ContractStatusChangedEvent)event,
                        ctx, connectionSet, moduleEventList, contractId, contractRuntime );
                else
                {
                    // The main contract is handled first, then the same event is replayed for each
                    // dependent sub-contract with that sub-contract's own modules and runtime.
                    processBalance( event, ctx, connectionSet, moduleEventList, contractId, contractRuntime );

                    int[] dependSubContractsIds = contractRuntime.getDependSubContractIds();
                    // A null array means there are no dependent sub-contracts; status changes
                    // never reach this loop.
                    if( dependSubContractsIds != null )
                    {
                        int size = dependSubContractsIds.length;
                        for( int i = 0; i < size; i++ )
                        {
                            final int subContractId = dependSubContractsIds[i];
                            logger.info("Processing balance event for depend sub contract " + subContractId);
                            ContractRuntime subContractRuntime = contractRuntimeMap.getContractRuntime(
                                connectionSet, subContractId );
                            moduleSet = subContractRuntime.getModuleIds();
                            moduleEventList = moduleCache.getModulesListProcessSorted( moduleSet );
                            processBalance( event, ctx, connectionSet, moduleEventList, subContractId,
                                subContractRuntime );
                        }
                    }
                }

                // Reached only when processing succeeded; after an exception nothing is committed
                // and the error is only logged below.
                ctx.commit();
            }
            finally
            {
                contractRuntime.unlock();
            }
        }
        catch( Exception e )
        {
            // notify returns normally after logging, whatever failed above.
            logger.error( e.getMessage(), e );
        }
    }

    /**
     * Stores the new status code in the runtime, then visits every module. When the status is
     * active for a module and isBalanceExceedsLimit is true, it unlocks services; when the status
     * is not active, it locks them. When the status is active but the balance falls short, the
     * module is left as it is. The convergence balance is read at the current time.
     */
    private void processStatus(
        final ContractStatusChangedEvent event, final EventListenerContext ctx,
        final ConnectionSet connectionSet, final List<BGModule> moduleEventList,
        final int contractId, final ContractRuntime contractRuntime )
        throws BGException
    {
        // дернуть баланс договора
        ConvergenceBalance balance = ConvergenceBalanceManager.getInstance().
            getBalance( connectionSet, contractId, System.currentTimeMillis() );
        boolean balanceOk = balance.isBalanceExceedsLimit();
        
        ContractStatus status = event.getStatus();
        int statusCode = status.getStatus();
        
        // Set before the module loop so that the runtime handed to unlockService and lockService
        // already carries the new status.
        contractRuntime.setStatus( statusCode );
        
        // по всем модулям на договоре
        for( BGModule module : moduleEventList )
        {
            // если это активный для модуля статус
            if( statusCache.isModuleActiveStatus( module.getId(), statusCode ) )
            {
                // если баланс достаточный
                if( balanceOk )
                {
                    // активация услуг по модулям
                    ApplicationModule applicationModule =
                        moduleCache.getApplicationModule( module.getName() );
                    // As in the lock branch below, a missing application module is only logged
                    // here.
                    if( applicationModule != null )
                        moduleCache.getApplicationModule( module.getName() )
                            .unlockService(
                                connectionSet.getConnection(), module.getId(),
                                contractRuntime, balance.getBalance(), balance.getLimit(), false );
                    else
                        logger.error("moduleCache.getApplicationModule( \"{}\" ) = null", module.getName() );
                }
            }
            // иначе
            else
            {
                // блокировка услуг по модулям
                ApplicationModule applicationModule =
                    moduleCache.getApplicationModule( module.getName() );
                // A module without an application module is skipped after an error log, and the
                // remaining modules are still processed.
                if( applicationModule != null )
                    applicationModule
                        .lockService(
                            connectionSet.getConnection(), module.getId(),
                            contractRuntime, balance.getBalance(), balance.getLimit(), false );
                else
                    logger.error("moduleCache.getApplicationModule( \"{}\" ) = null", module.getName() );
            }
        }
    }

    /**
     * Chooses the balance source. A ConvergenceBalanceEvent reads the convergence balance now and
     * passes the runtime status with lightweight set. Any other event reads the contract, its
     * monthly balance and its limit from the database, and passes the contract's stored status
     * without lightweight.
     */
    private void processBalance(
        final Event event, final EventListenerContext ctx,
        final ConnectionSet connectionSet, final List<BGModule> moduleEventList,
        final int contractId, final ContractRuntime contractRuntime )
        throws Exception
    {
        // сводный баланс или обычный баланс договора
        if( event instanceof ConvergenceBalanceEvent )
        {
            ConvergenceBalance convergenceBalance = ConvergenceBalanceManager.getInstance().
                getBalance( connectionSet, contractId, System.currentTimeMillis() );
            final BigDecimal saldo = convergenceBalance.getSaldo();
            final boolean balanceOk = convergenceBalance.isBalanceExceedsLimit();
            processBalance( connectionSet, contractRuntime, contractRuntime.getStatus(), 
                balanceOk, convergenceBalance.getBalance(), saldo, convergenceBalance.getLimit(), moduleEventList, true);
        }
        else
        {
            try( final ContractManager contractManager = new ContractManager( connectionSet.getConnection() );
                 BalanceDao balanceDao = new BalanceDao( ctx.getConnection() ) )
            {
                Contract contract = contractManager.getContractById( contractId );

                // проверка баланса
                final Calendar calendar = new GregorianCalendar();
                int yy = calendar.get( Calendar.YEAR );
                // Calendar.MONTH counts from 0, so March gives 2 and mm becomes 3, the month
                // number sent to the DAO.
                int mm = calendar.get( Calendar.MONTH ) + 1;
                
                // A dependent sub-contract is judged by its super contract's balance while keeping
                // its own balance limit.
                final ContractBalance balance =
                    contract.isDependSub() ?
                        balanceDao.getContractBalance( contract.getSuperId(), yy, mm ) :
                        balanceDao.getContractBalance( contractId, yy, mm );
                final BigDecimal balanceValue = balance.toBalance();
                // Reaching the limit counts as enough: with balance -100 and limit -100, compareTo
                // gives 0 and balanceOk is true.
                final boolean balanceOk = balanceValue.compareTo( contract.getBalanceLimit() ) >= 0;
                // The saldo is taken only when the returned balance row is for the current year
                // and month; for a row of an earlier month, the full balance value is used
                // instead.
                final BigDecimal saldoValue = ( balance.getYear() == yy && balance.getMonth() == mm ) ? balance.toSaldo() : balanceValue;
                processBalance( connectionSet, contractRuntime, contract.getStatus(), balanceOk,
                    balanceValue, saldoValue, contract.getBalanceLimit(), moduleEventList, false);
            }
        }
    }

    /**
     * Turns the balance verdict into one lockUnlock mode. A short balance always means LockNow.
     * With a sufficient balance, balance mode 0 first tries activateCreditContract and falls back
     * to UnlockNow only when that returns false, while any other mode gives Unlock. When
     * activation changed the status, no module is unlocked in this call.
     */
    private void processBalance( final ConnectionSet connectionSet,
        final ContractRuntime contractRuntime, final int currentStatus,
        boolean balanceOk, BigDecimal balance, BigDecimal saldo, BigDecimal limit,
        List<BGModule> moduleEventList, boolean lightweight)
        throws Exception
    {
        if( balanceOk )
        {
            if( contractRuntime.getBalanceMode() == 0 )
            {
                logger.debug( "Try to activate credit contract by balance." );
                if( activateCreditContract(connectionSet, contractRuntime,
                    currentStatus, saldo) == false)
                {
                    logger.debug( "Unlocking credit contract with now unlock." );
                    // for credit mode always unlock now
                    lockUnlock(ActionType.UnlockNow, moduleEventList, connectionSet.getConnection(), contractRuntime,
                        balance, limit, lightweight);
                }
            }
            else
            {
                logger.debug( "Activating debet contract by balance." );
                lockUnlock(ActionType.Unlock, moduleEventList, connectionSet.getConnection(), contractRuntime,
                    balance, limit, lightweight);
            }
        }
        else
        {
            logger.debug( "Locking service in modules with now lock" );
            lockUnlock(ActionType.LockNow, moduleEventList, connectionSet.getConnection(),
                contractRuntime, balance, limit, lightweight);
        }
    }

    /**
     * Visits the modules in list order and makes at most one application module call per module,
     * chosen by mode.
     */
    private void lockUnlock(
        ActionType mode, List<BGModule> moduleList, Connection con,
        ContractRuntime contractRuntime, BigDecimal balance, BigDecimal limit, boolean lightweight )
        throws BGException
    {
        for( BGModule module : moduleList )
        {
            ApplicationModule applicationModule =
                    moduleCache.getApplicationModule( module.getName() );
            if ( applicationModule == null )
            {
                logger.error( "Can't find application module: "+module.getName() );
                continue;
            }
            // Both unlock modes apply only to modules for which the runtime's current status is
            // active; for other modules they do nothing.
            if(mode == ActionType.Unlock && statusCache.isModuleActiveStatus(
                    module.getId(), contractRuntime.getStatus()) )
            {
                applicationModule.unlockService(
                    con, module.getId(), contractRuntime, balance, limit, lightweight );
            }
            else if(mode == ActionType.UnlockNow && statusCache.isModuleActiveStatus(
                    module.getId(), contractRuntime.getStatus()) )
            {
               applicationModule.unlockServiceNow(
                    con, module.getId(), contractRuntime, balance, limit, lightweight );
            }
            else if( mode == ActionType.LockNow )
            {
                // LockNow skips the status check, so every module that has an application module
                // is locked.
                applicationModule.lockServiceNow(
                    con, module.getId(), contractRuntime, balance, limit, lightweight );
            }
        }
    }

    /**
     * Returns true only when it moved the contract to the configured active status from one of the
     * openable statuses. Rewriting future statuses still returns false, so the caller goes on to
     * UnlockNow. With defaults and saldo 0, status 3 becomes 0 from now and the method returns
     * true, while at status 0 a future status 2 is rewritten to 0 and the method returns false.
     */
    private boolean activateCreditContract(ConnectionSet connectionSet,
        ContractRuntime contractRuntime, final int currentStatus, final BigDecimal saldo)
        throws Exception
    {
        boolean wasActivate = false;

        // Any value other than "0" turns automatic opening off; the default "0" leaves it on.
        if (!setup.get("do.not.open.contract.on.payment", "0").equals("0"))
            return wasActivate;

        String doNotOpenGroupsOnPayment = setup.get("do.not.open.groups.on.payment", null);
        if(doNotOpenGroupsOnPayment != null)
        {
            // запретить автоматическое открытие договоров по некоторым группам
            long groups = Utils.enumToMask(doNotOpenGroupsOnPayment);
            // Opening is refused when any bit of the configured group mask is also set in the
            // contract's groups.
            if((contractRuntime.getContractGroups() & groups) != 0)
                return wasActivate;
        }
        // Defaults: active status 0, statuses a payment may open 2 and 3, future statuses to
        // override 2.
        int creditActiveStatus = setup.getInt("credit.contract.active.status", 0);
        Set<Integer> creditMayByOpenStatus = Utils.toIntegerSet(setup.get(
            "credit.contract.open.by.payment.status", "2,3"));
        Set<Integer> overrideToActiveFutureStatus = Utils.toIntegerSet( setup.get(
            "credit.contract.override.future.to.active.status", "2"));

        Calendar date = new GregorianCalendar();
        // compareTo > -1 means the saldo is zero or more; a saldo of -0.01 returns false, so a
        // negative saldo never opens the contract.
        if (!(saldo.compareTo(BigDecimal.ZERO) > -1))
            return wasActivate;

        try( ContractStatusDao contractStatusDao = new ContractStatusDao( connectionSet.getConnection() ) )
        {
            if (creditMayByOpenStatus.contains( currentStatus) )
            {
                contractStatusDao.changeStatus(
                    ContractStatus.builder().setDateFrom( date.getTime() )
                        .setStatus( creditActiveStatus ).setContractId( contractRuntime.contractId )
                        .build(), 0 );
                wasActivate = true;
            }
            else if( currentStatus == creditActiveStatus )
            {
                // Only status records after the current moment are read; each one whose code is in
                // the override set is saved again with the active code and a server comment.
                List<ContractStatus> statusList = contractStatusDao.getStatusListAfterDate(
                    contractRuntime.contractId, date );
                for( ContractStatus status : statusList)
                {
                    if (overrideToActiveFutureStatus.contains( status.getStatus() ) )
                    {
                        status.setStatus( creditActiveStatus );
                        status.setComment("Статус установлен сервером");
                        contractStatusDao.changeStatus( status, 0 );
                    }
                }
            }
        }
        return wasActivate;
    }

    /**
     * Unlock and UnlockNow call unlockService or unlockServiceNow for modules with an active
     * status; LockNow calls lockServiceNow for every module.
     */
    private static enum ActionType
    {
        Unlock,
        UnlockNow,
        LockNow,
    }
}
