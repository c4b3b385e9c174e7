/*
 * Keeps one contract's state in memory: identity, parent links, mode, status, groups, and the
 * status, tariff option and product period lists that are valid from periodDataStart onward. The
 * object is also a lock whose lock, tryLock and unlock chain to the parent contract and so to
 * every ancestor, while internalLock and the getters' reload sections use only this contract's own
 * lock. A getter asked for a time before periodDataStart reloads all lists from the first of that
 * month, and later times are served without locking. Equal module id sets are shared through a
 * bounded static cache, and toContract copies the state into a Contract bean.
 */
package ru.seltevo.bgbilling.kernel.contract.runtime;

import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractModuleManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.server.DefaultContext;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractStatusDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.ConvergenceBalance;
import ru.seltevo.bgbilling.kernel.contract.balance.server.ConvergenceBalanceManager;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.contract.status.server.ContractStatusList2;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionDao;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionList;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.util.CheckReentrantLock;
import ru.seltevo.common.worker.ThreadContext;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductPeriod;
import ru.seltevo.oss.systems.inventory.product.common.event.ProductPeriodModifiedEvent;
import ru.seltevo.oss.systems.inventory.product.server.ProductPeriodRuntimeList;
import ru.seltevo.oss.systems.inventory.product.server.bean.ProductPeriodDao;

public class ContractRuntime
    extends CheckReentrantLock
{
    private final static Logger logger = LogManager.getLogger();

    /**
     * Идентификатор договора.
     */
    public final int contractId;

    /**
     * Заголовок договора.
     */
    volatile String contractTitle;

    /**
     * ID родительского договора.
     */
    private volatile int superContractId = 0;

    /**
     * Идентификатор независимого родительского договора.
     */
    volatile int independentSuperContractId = 0;

    /**
     * Родительский договор.
     */
    private volatile ContractRuntime superContract;

    /**
     * Идентификаторы зависимых субдоговоров.
     */
    private volatile int[] dependSubContractIds;

    /**
     * Режим баланса договора.
     */
    volatile int contractMode;

    /**
     * Состояние договора.
     */
    volatile int contractStatus;

    /**
     * Маска групп, к которым принадлежит договор.
     */
    volatile long contractGroups;

    volatile int domainId;
    
    /**
     * Earliest time in milliseconds for which the loaded lists are valid. It starts at
     * Long.MAX_VALUE so that the first request for any time falls below it and triggers load,
     * which then sets it to the start of a month; getters compare the requested time against it to
     * choose between the cached lists and a reload.
     */
    private volatile long periodDataStart =  Long.MAX_VALUE;

    /**
     * Список статусов договора.
     */
    volatile ContractStatusList2 contractStatuses;

    /**
     * Список опций договора.
     */
    volatile ContractTariffOptionList tariffOptions;

    /**
     * Список пакетов этого договора.
     */
    volatile ProductPeriodRuntimeList contractProductPeriodItemList;

    /**
     * Список пакетов этого договора и его внутренних лицевых счетов.
     */
    volatile ProductPeriodRuntimeList productPeriodItemList;

    /**
     * Набор идентификаторов модулей, к которым относится этот договор.
     */
    volatile Set<Integer> moduleIds;

    boolean isSuper = false;

    public boolean isSuper()
    {
        return isSuper;
    }

    public void setSuper( boolean isSuper )
    {
        this.isSuper = isSuper;
    }

    /**
     * Only the id is set here; the other fields keep their defaults until they are assigned
     * elsewhere in the package or loaded lazily by load and getModuleIds.
     */
    protected ContractRuntime(final int contractId)
    {
        this.contractId = contractId;
    }

    /**
     * Takes only this contract's own lock, skipping the parent chain that the overridden lock
     * adds.
     */
    final void internalLock()
    {
        super.lock();
    }

    final void internalUnlock()
    {
        super.unlock();
    }

    /**
     * Locks this contract first and then its parent, whose own override continues up the chain, so
     * holding a sub-contract also holds every ancestor. If locking the parent throws, this
     * contract's lock is released before rethrowing, so nothing stays half-held.
     */
    @Override
    public void lock()
    {
        super.lock();
        // The parent reference is read once into a local, so the whole call uses the same parent
        // even if setSuperContract runs meanwhile.
        ContractRuntime superContract = this.superContract;
        // The parent is locked as well, which in turn locks its own parent.
        if( superContract != null )
        {
            try
            {
                superContract.lock();
            }
            catch( RuntimeException ex )
            {
                super.unlock();
                throw ex;
            }
        }
    }

    /**
     * Non-blocking variant that succeeds only when this lock and the whole parent chain are free;
     * if the parent side fails, this contract's lock is given back and false is returned.
     */
    @Override
    public final boolean tryLock()
    {
        if( !super.tryLock() )
        {
            return false;
        }
        ContractRuntime superContract = this.superContract;
        // Like lock(), this also locks a parent that itself has a parent.
        if( superContract != null && !superContract.tryLock() )
        {
            super.unlock();
            return false;
        }
        return true;
    }

    /**
     * Each level of the chain waits up to the full timeout on its own, so the total wait can
     * exceed it: with a parent and a grandparent and a timeout of one second, up to three seconds
     * may pass.
     */
    @Override
    public final boolean tryLock( final long timeout, final TimeUnit unit )
        throws InterruptedException
    {
        if( !super.tryLock( timeout, unit ) )
        {
            return false;
        }
        ContractRuntime superContract = this.superContract;
        if( superContract != null )
        {
            try
            {
                if( superContract.tryLock( timeout, unit ) )
                {
                    return true;
                }
                super.unlock();
                return false;
            }
            catch( InterruptedException e )
            {
                // An interrupt while waiting for the parent still gives back this contract's lock
                // before it propagates.
                super.unlock();
                throw e;
            }
        }
        return true;
    }

    /**
     * Returns nothing, so a failure of this lock or of the parent's shows up only as an exception;
     * both an interruption and a runtime exception from the parent release this contract's lock
     * first.
     */
    @Override
    public final void tryLockEx( final long timeout, final TimeUnit unit )
        throws InterruptedException
    {
        super.tryLockEx( timeout, unit );
        ContractRuntime superContract = this.superContract;
        if( superContract != null )
        {
            try
            {
                superContract.tryLockEx( timeout, unit );
            }
            catch( InterruptedException e )
            {
                super.unlock();
                throw e;
            }
            catch( RuntimeException e )
            {
                super.unlock();
                throw e;
            }
        }
    }

    /**
     * The parent chain is released before this contract's own lock, the reverse of the order in
     * which lock takes them.
     */
    @Override
    public void unlock()
    {
        // The parent is released as well, matching lock().
        ContractRuntime superContract = this.superContract;
        if( superContract != null )
        {
            superContract.unlock();
        }
        super.unlock();
    }

    /**
     * Устанавливает родительский договор и его идентификатор.
     *
     * @param superContractRuntime
     *            экземпляр родительского договора
     */
    public void setSuperContract( final ContractRuntime superContractRuntime )
    {
        // Only this contract's own lock guards the change, not the parent chain. A null argument
        // fails at the id read before either field changes, and finally still releases the lock.
        super.lock();
        try
        {
            this.superContractId = superContractRuntime.contractId;
            this.superContract = superContractRuntime;
        }
        finally
        {
            super.unlock();
        }
    }

    /**
     * Устанавливает идентификаторы зависимых субдоговоров.
     *
     * @param dependSubContractIdsString
     *            строка, содержащая список идентификаторов договоров
     */
    void setDependSubContractIds( final String dependSubContractIdsString )
    {
        // A null or empty string, and also a string that parses to no ids, leaves the field null,
        // so the array is never empty and callers of getDependSubContractIds must expect null.
        if( !Utils.notEmptyString( dependSubContractIdsString ) )
        {
            dependSubContractIds = null;
        }
        else
        {
            final List<Integer> dependSubContractIds = Utils.toIntegerList( dependSubContractIdsString );
            if( dependSubContractIds.size() > 0 )
            {
                final int size = dependSubContractIds.size();
                this.dependSubContractIds = new int[size];
                for( int i = 0; i < size; i++ )
                {
                    this.dependSubContractIds[i] = dependSubContractIds.get( i );
                }
            }
            else
            {
                this.dependSubContractIds = null;
            }
        }
    }

    public int getSuperContractId()
    {
        return superContractId;
    }

    public long getContractGroups()
    {
        return contractGroups;
    }

    public int getDomainId()
    {
        return domainId;
    }

    /**
     * Returns the internal array itself, or null when there are no dependent sub-contracts.
     */
    public int[] getDependSubContractIds()
    {
        return dependSubContractIds;
    }

    public ContractTariffOptionList getTariffOptions( final Date date )
        throws BGException
    {
        return getTariffOptions( date.getTime() );
    }

    /**
     * A time at or after periodDataStart is answered from the loaded list without locking. An
     * earlier time takes the own lock and reloads from the first day of its month: with data
     * loaded from the 1st of one month, a request for the 20th of the previous month reloads from
     * the 1st of that previous month. The reload replaces all four lists, not only the tariff
     * options.
     */
    public ContractTariffOptionList getTariffOptions( final long millis )
        throws BGException
    {
        if( millis >= periodDataStart )
        {
            return tariffOptions;
        }
        super.lock();
        try
        {
            load( millis );
            return tariffOptions;
        }
        finally
        {
            super.unlock();
        }
    }

    public ContractStatusList2 getContractStatuses( final Date date )
        throws BGException
    {
        return getContractStatuses( date.getTime() );
    }

    /**
     * Uses the same cache-or-reload rule as getTariffOptions but returns the status list; only the
     * Date overload is public.
     */
    private ContractStatusList2 getContractStatuses( final long millis )
        throws BGException
    {
        if( millis >= periodDataStart )
        {
            return contractStatuses;
        }
        super.lock();
        try
        {
            load( millis );
            return contractStatuses;
        }
        finally
        {
            super.unlock();
        }
    }

    public ProductPeriodRuntimeList getContractProductPeriods( final Date date )
        throws BGException
    {
        return getContractProductPeriods( date.getTime() );
    }

    /**
     * Returns only contract-level product periods, those with account id 0 as filtered in load,
     * under the same cache-or-reload rule.
     */
    public ProductPeriodRuntimeList getContractProductPeriods( final long millis )
        throws BGException
    {
        if( millis >= periodDataStart )
        {
            return contractProductPeriodItemList;
        }
        super.lock();
        try
        {
            load( millis );
            return contractProductPeriodItemList;
        }
        finally
        {
            super.unlock();
        }
    }

    public ProductPeriodRuntimeList getProductPeriods( final Date date )
        throws BGException
    {
        return getProductPeriods( date.getTime() );
    }

    /**
     * Returns the product periods of the contract together with those of its internal accounts,
     * under the same cache-or-reload rule.
     */
    public ProductPeriodRuntimeList getProductPeriods( final long millis )
        throws BGException
    {
        if( millis >= periodDataStart )
        {
            return productPeriodItemList;
        }
        super.lock();
        try
        {
            load( millis );
            return productPeriodItemList;
        }
        finally
        {
            super.unlock();
        }
    }

    /**
     * Applies a product period change event to the loaded lists, and the caller must already hold
     * this contract's lock. While no lists are loaded nothing happens, because a later load reads
     * the data from the database. A non-null new end time updates the entry with the new bounds,
     * while a null new end time removes the entry by its old bounds.
     */
    void updateProductPeriods( final ProductPeriodModifiedEvent e )
    {
        assert isHeldByCurrentThread();
        if( productPeriodItemList != null )
        {
            if( e.getNewProductPeriodTimeTo() != null )
            {
                productPeriodItemList = productPeriodItemList.update( e.getProductSpecId(), e.getProductId(), e
                    .getProductPeriodId(), e.getNewProductPeriodTimeFrom(), e.getNewProductPeriodTimeTo(), e
                    .getProlongationTime() );
                // Only changes with account id 0 belong in the contract-level list, matching the
                // filter applied in load.
                if( e.getAccountId() == 0 )
                {
                    contractProductPeriodItemList = contractProductPeriodItemList.update( e.getProductSpecId(), e
                        .getProductId(), e.getProductPeriodId(), e.getNewProductPeriodTimeFrom(), e
                        .getNewProductPeriodTimeTo(), e.getProlongationTime() );
                }
            }
            else
            {
                productPeriodItemList = productPeriodItemList.remove( e.getProductSpecId(), e.getProductId(), e
                    .getProductPeriodId(), e.getOldProductPeriodTimeFrom(), e.getOldProductPeriodTimeTo(), e
                    .getProlongationTime() );
                if( e.getAccountId() == 0 )
                {
                    contractProductPeriodItemList = contractProductPeriodItemList.remove( e.getProductSpecId(), e
                        .getProductId(), e.getProductPeriodId(), e.getOldProductPeriodTimeFrom(), e
                        .getOldProductPeriodTimeTo(), e.getProlongationTime() );
                }
            }
        }
    }

    /**
     * Direct variant that always updates and never removes. It asserts that the caller holds the
     * lock and then takes the own lock again, which relies on the lock being reentrant. With no
     * lists loaded it returns at once, and finally still releases that extra hold.
     */
    public void updateProductPeriods( int accountId, int productSpecId, int productId, int productPeriodId,
        Date timeFrom, Date timeTo, Date prolongationTime )
    {
        assert isHeldByCurrentThread();
        super.lock();
        try
        {
            if( productPeriodItemList == null )
            {
                return;
            }
            productPeriodItemList = productPeriodItemList.update( productSpecId, productId, productPeriodId, timeFrom,
                timeTo, prolongationTime );
            if( accountId == 0 )
            {
                contractProductPeriodItemList = contractProductPeriodItemList.update( productSpecId, productId,
                    productPeriodId, timeFrom, timeTo, prolongationTime );
            }
        }
        finally
        {
            super.unlock();
        }
    }

    /**
     * Interning table for module id sets, so that equal sets from different contracts are replaced
     * by one shared instance. New sets are added only while it holds fewer than 128 entries; after
     * that, each contract keeps its own instance.
     */
    private static ConcurrentMap<Set<Integer>, Set<Integer>> MODULEIDS_CACHE = new ConcurrentHashMap<>( 64 );

    /**
     * A set that was already fetched is returned without locking. Otherwise, under the own lock,
     * the set is read through ContractModuleManager on the thread context's connection, or on a
     * pool connection that is closed afterwards, and is then interned through MODULEIDS_CACHE and
     * stored.
     */
    public Set<Integer> getModuleIds()
        throws BGException
    {
        Set<Integer> moduleIds = this.moduleIds;
        if( moduleIds != null )
        {
            return moduleIds;
        }
        super.lock();
        try
        {
            DefaultContext context = (DefaultContext)ThreadContext.get();
            Connection con;
            if( context != null )
            {
                con = context.getConnection();
            }
            else
            {
                con = Setup.getSetup().getDBConnectionFromPool();
            }
            try
            {
                moduleIds = new ContractModuleManager( con ).getContractModuleSet( contractId );
                // For example, if one contract has already stored the set {1, 2}, a second
                // contract that reads an equal {1, 2} finds it here and stores the first
                // contract's instance.
                Set<Integer> cacheModuleIds = MODULEIDS_CACHE.get( moduleIds );
                if( cacheModuleIds == null )
                {
                    if( MODULEIDS_CACHE.size() < 128 )
                    {
                        // putIfAbsent covers another thread inserting an equal set between the get
                        // and this call; a non-null result is the instance already in the table,
                        // and that instance is used instead.
                        cacheModuleIds = MODULEIDS_CACHE.putIfAbsent( moduleIds, moduleIds );
                        if( cacheModuleIds != null )
                        {
                            moduleIds = cacheModuleIds;
                        }
                    }
                    this.moduleIds = moduleIds;
                }
                else
                {
                    this.moduleIds = cacheModuleIds;
                }
            }
            finally
            {
                if( context == null )
                {
                    ServerUtils.closeConnection( con );
                }
            }
            // The returned set equals the stored one, but on a cache hit it is the freshly read
            // instance rather than the shared one kept in the field.
            return moduleIds;
        }
        finally
        {
            super.unlock();
        }
    }

    /**
     * Stores a set supplied by the caller, using the same interning as getModuleIds; a null set
     * fails in the lookup because ConcurrentHashMap rejects null keys.
     */
    void setModuleIds( Set<Integer> moduleIds )
    {
        super.lock();
        try
        {
            Set<Integer> cacheModuleIds = MODULEIDS_CACHE.get( moduleIds );
            if( cacheModuleIds == null )
            {
                if( MODULEIDS_CACHE.size() < 128 )
                {
                    cacheModuleIds = MODULEIDS_CACHE.putIfAbsent( moduleIds, moduleIds );
                    if( cacheModuleIds != null )
                    {
                        moduleIds = cacheModuleIds;
                    }
                }
                this.moduleIds = moduleIds;
            }
            else
            {
                this.moduleIds = cacheModuleIds;
            }
        }
        finally
        {
            super.unlock();
        }
    }

    boolean isModuleIdsFetched()
    {
        return moduleIds != null;
    }

    /**
     * Moves the requested time to day 1 of its month, with TimeUtils clearing the time fields
     * first, and loads every list from that point. A connection taken from the thread context
     * belongs to that context and is left open, while a pool connection is closed in finally,
     * after try-with-resources has closed the DAOs.
     */
    private void load( final long millis )
        throws BGException
    {
        DefaultContext context = (DefaultContext)ThreadContext.get();
        Connection con = context != null ? context.getConnection() : Setup.getSetup().getDBConnectionFromPool();
        try(ContractStatusDao contractStatusDao = new ContractStatusDao( con );
            ContractTariffOptionDao contractTariffOptionDao = new ContractTariffOptionDao( con );
            ProductPeriodDao productPeriodDao = new ProductPeriodDao( con, 0 ))
        {
            Calendar utilCalendar = new GregorianCalendar();
            utilCalendar.setTimeInMillis( millis );
            TimeUtils.clear_HOUR_MIN_MIL_SEC( utilCalendar );
            utilCalendar.set( Calendar.DAY_OF_MONTH, 1 );
            Date initialDate = utilCalendar.getTime();
            final List<ContractStatus> statusList = contractStatusDao.getStatusList( contractId, initialDate );
            load( statusList, contractTariffOptionDao, productPeriodDao, initialDate, utilCalendar );
        }
        finally
        {
            if( context == null )
            {
                ServerUtils.closeConnection( con );
            }
        }
    }

    /**
     * Accepts a status list that was already read and DAOs that are already open, so a caller can
     * reuse them. All four lists are assigned before periodDataStart, and because that field is
     * volatile, a getter without the lock that sees the new start also sees the new lists. On
     * SQLException the start is not moved, but any lists assigned before the failure stay
     * replaced.
     */
    void load( final List<ContractStatus> statusList, final ContractTariffOptionDao contractTariffOptionDao,
        final ProductPeriodDao productPeriodDao, final Date initialDate, final Calendar utilCalendar )
        throws BGException
    {
        try
        {
            contractStatuses = new ContractStatusList2( statusList, utilCalendar );
            tariffOptions = contractTariffOptionDao.getContractRealtimeTariffOptionList( contractId, initialDate );
            // Reads the contract's product periods from initialDate on, for every account; the
            // contract-level list keeps only the entries with account id 0.
            List<ProductPeriod> fullProductPeriodList = productPeriodDao.list( -1, contractId, -1, true, null,
                initialDate, true );
            contractProductPeriodItemList = ProductPeriodRuntimeList
                .newInstance( fullProductPeriodList.stream().filter( productPeriod -> productPeriod.getAccountId() == 0 ).collect( Collectors.toList() ) );
            productPeriodItemList = ProductPeriodRuntimeList.newInstance( fullProductPeriodList );
            periodDataStart = initialDate.getTime();
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }
    }

    /**
     * Shared placeholder with id 0 and empty lists. Its periodDataStart is one year before class
     * initialisation, so a request inside that span returns the empty lists, while an earlier time
     * makes the getters call load for contract 0.
     */
    public static final ContractRuntime STUB = new ContractRuntime( 0 );

    static
    {
        try
        {
            Calendar utilCalendar = new GregorianCalendar();
            STUB.contractStatuses = new ContractStatusList2( new ArrayList<>(), utilCalendar );
            STUB.tariffOptions = new ContractTariffOptionList( new ArrayList<>() );
            STUB.contractProductPeriodItemList = ProductPeriodRuntimeList.newInstance( new ArrayList<>() );
            STUB.productPeriodItemList = ProductPeriodRuntimeList.newInstance( new ArrayList<>() );
            utilCalendar.add( Calendar.YEAR, -1 );
            STUB.periodDataStart = utilCalendar.getTimeInMillis();
        }
        catch( Throwable t )
        {
            // A failure here is only logged; if it happens before periodDataStart is set, the
            // start stays at Long.MAX_VALUE and every getter call on STUB goes to load.
            logger.error( t.getMessage(), t );
        }
    }

    public int getBalanceMode()
    {
        return contractMode;
    }

    public int getStatus()
    {
        return contractStatus;
    }

    public void setStatus( int status )
    {
        contractStatus = status;
    }

    public String getContractTitle()
    {
        return contractTitle;
    }

    @Override
    public String toString()
    {
        // The identity hash tells apart instances that share an id, such as STUB and any other
        // runtime for contract 0.
        return "ContractRuntime[" + contractId + "]@" + System.identityHashCode( this );
    }

    /**
     * Copies the runtime fields into a new Contract bean, turning the dependent sub-contract ids
     * into a string, or into an empty string when there are none. A dependent parent takes
     * precedence: superContractId gives sub mode 0, otherwise independentSuperContractId gives sub
     * mode 1, and with neither the super id and sub mode are left unset. The balance limit comes
     * from ConvergenceBalanceManager for this contract at time now, over the given connections.
     */
    public Contract toContract( final ConnectionSet connectionSet, final long now )
        throws BGException
    {
        Contract result = new Contract();
        result.setId( contractId );
        result.setTitle( contractTitle );
        if( dependSubContractIds != null )
        {
            result.setDependSubList( Utils.toString( Arrays.stream( dependSubContractIds ).boxed().toList() ) );
        }
        else
        {
            result.setDependSubList( "" );
        }
        result.setDomainId( domainId );
        result.setGroups( contractGroups );
        result.setBalanceMode( contractMode );
        result.setStatus( contractStatus );
        if( superContractId > 0 )
        {
            result.setSuperId( superContractId );
            result.setSubMode( 0 );
        }
        else if( independentSuperContractId > 0 )
        {
            result.setSuperId( independentSuperContractId );
            result.setSubMode( 1 );
        }
        ConvergenceBalance convergenceBalance = ConvergenceBalanceManager.getInstance().getBalance( connectionSet,
            contractId, now );
        result.setBalanceLimit( convergenceBalance.getLimit() );
        return result;
    }

    public int getIndependentSuperContractId()
    {
        return independentSuperContractId;
    }
}
