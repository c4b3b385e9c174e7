/*
 * Caches one runtime object per contract id, built from the database on first request and linked
 * to its parent's runtime when the contract's balance depends on a parent. In realtime mode the
 * instance registers itself for contract, status, tariff option and product period events and
 * patches cached entries in place; events for contracts not in the map are ignored, since those
 * entries will be built fresh on the next request. Inserts into the map take the shared read lock,
 * so they can run alongside each other but never while an event is being applied under the write
 * lock. Edits to a single entry also take that runtime's internal lock. prefetch bulk-loads
 * contracts by group mask and remembers which groups it has already loaded.
 */
package ru.seltevo.bgbilling.kernel.contract.runtime;

import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.contract.bean.ContractModuleManager;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractFilters;
import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractStatusDao;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.contract.status.server.ContractStatusList2;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.bgbilling.kernel.event.events.ContractStatusChangedTopicEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractStatusModifiedEvent;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionDao;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionList;
import ru.seltevo.bgbilling.kernel.tariff.option.server.event.ContractTariffOptionChangedEvent;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.ref.ConcurrentReferenceHashMap;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.oss.systems.inventory.product.common.event.ProductPeriodModifiedEvent;
import ru.seltevo.oss.systems.inventory.product.server.bean.ProductPeriodDao;

public class ContractRuntimeMap
	implements EventListener<Event>
{
	private static final Logger logger = LogManager.getLogger();

	/**
	 * The read lock guards only putIfAbsent calls, and the write lock guards event handling and
	 * listener registration. An event update therefore never overlaps an insert, while concurrent
	 * inserts do not block each other.
	 */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private final ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
	private final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();

	/**
	 * When null, new runtimes get only the contract's own fields. When set, status history, tariff
	 * options and product periods are also loaded from this date, which is why the DAOs are opened
	 * only in that case.
	 */
	private final Date initialDate;
	/**
	 * Only when true does init subscribe to events. Otherwise cached entries are never refreshed
	 * by this class.
	 */
	private final boolean realtime;
	/**
	 * Keyed by contract id. A lookup that returns null is rebuilt from the database by
	 * getContractRuntime, and the map is created with strong and soft reference types.
	 */
	private final ConcurrentReferenceHashMap<Integer, ContractRuntime> contractRuntimeMap;

	public ContractRuntimeMap( final Date initialDate )
		throws BGException
	{
		this( initialDate, true );
	}

	/**
	 * Fields are assigned before init, because init hands this object to the event processor.
	 */
	public ContractRuntimeMap( final Date initialDate, final boolean realtime )
		throws BGException
	{
		this.contractRuntimeMap = new ConcurrentReferenceHashMap<>( 512,
			ConcurrentReferenceHashMap.ReferenceType.STRONG, ConcurrentReferenceHashMap.ReferenceType.SOFT );

		if( logger.isDebugEnabled() )
		{
			logger.debug( "Initializing contract runtime map" );
		}

		this.initialDate = initialDate;
		this.realtime = realtime;
		init();

		if( logger.isDebugEnabled() )
		{
			logger.debug( "Initialization completed" );
		}
	}

	/**
	 * Holder-class singleton. The JVM runs the static block once, on the first getInstance call.
	 * If construction throws, the error is only logged and instance stays null for the life of the
	 * class. The shared instance has a null initialDate, so its runtimes carry no status, option
	 * or period history.
	 */
	static class InstanceHolder
	{
		static final ContractRuntimeMap instance;

		static
		{
			ContractRuntimeMap created = null;
			try
			{
				created = new ContractRuntimeMap( null, true );
			}
			catch( BGException ex )
			{
				logger.error( ex.getMessage(), ex );
			}
			instance = created;
		}
	}

	public static ContractRuntimeMap getInstance()
	{
		return InstanceHolder.instance;
	}

	/**
	 * Инициализация
	 */
	private void init()
		throws BGException
	{
		// Registers for five event types under the write lock, taken through the helper below so a
		// thread already holding only the read lock fails fast instead of blocking.
		if( realtime )
		{
			writeLock( writeLock );
			try
			{
				final EventProcessor ep = EventProcessor.getInstance();
				ep.addListener( this, ContractTariffOptionChangedEvent.class );
				ep.addListener( this, ProductPeriodModifiedEvent.class );
				ep.addListener( this, ContractStatusChangedTopicEvent.class );
				ep.addListener( this, ContractStatusModifiedEvent.class );
				ep.addListener( this, ContractModifiedEvent.class );
			}
			finally
			{
				writeLock.unlock();
			}
		}
	}

	/**
	 * Получение параметров договора
	 */
	public ContractRuntime getContractRuntime( final ConnectionSet connectionSet, final Integer contractId )
		throws BGException
	{
		return getContractRuntime( connectionSet.getConnection(), contractId );
	}

	/**
	 * Получение параметров договора(создание в случае отсутствия)
	 */
	public ContractRuntime getContractRuntime( final Connection con, final Integer contractId )
		throws BGException
	{
		// Looks up without any lock, and on a miss builds outside the lock, so two threads may
		// build the same contract. putIfAbsent keeps the first one stored, and both callers return
		// that stored instance. Returns null without caching anything when the contract is not
		// found.
		ContractRuntime runtime = contractRuntimeMap.get( contractId );
		if( runtime == null )
		{
			ContractRuntime newRuntime;

			try( final ContractManager contractManager = new ContractManager( con ) )
			{
				// With a null initialDate the null DAOs are safe, because newRuntime and its
				// recursive parent lookups touch them only when initialDate is set.
				if( initialDate != null )
				{
					try( final ProductPeriodDao productPeriodDao = new ProductPeriodDao( con, 0 );
							final ContractStatusDao contractStatusDao = new ContractStatusDao( con );
							final ContractTariffOptionDao contractTariffOptionDao = new ContractTariffOptionDao( con ) )
					{
						newRuntime = newRuntime( contractManager, contractStatusDao, contractTariffOptionDao,
							productPeriodDao, contractId );
					}
				}
				else
				{
					newRuntime = newRuntime( contractManager, null, null, null, contractId );
				}
			}

			if( newRuntime != null )
			{
				try
				{
					readLock.lock();
					// If another thread inserted first, its runtime is returned and newRuntime is
					// discarded.
					runtime = contractRuntimeMap.putIfAbsent( contractId, newRuntime );
					if( runtime == null )
					{
						runtime = newRuntime;
					}
				}
				finally
				{
					readLock.unlock();
				}
			}
		}
		return runtime;
	}

	/**
	 * Получение параметров договора
	 */
	public ContractRuntime getContractRuntime(
		final ContractManager contractManager,
		final ContractStatusDao contractStatusDao,
		final ContractTariffOptionDao contractTariffOptionDao,
		final ProductPeriodDao productPeriodDao,
		final Integer contractId )
		throws BGException
	{
		// Same get/build/putIfAbsent pattern, but reuses the caller's manager and DAOs. newRuntime
		// calls it to resolve a parent, so a whole chain of ancestors is built with the same
		// connection objects.
		ContractRuntime runtime = contractRuntimeMap.get( contractId );
		if( runtime == null )
		{
			final ContractRuntime newRuntime =
				newRuntime( contractManager, contractStatusDao, contractTariffOptionDao, productPeriodDao, contractId );
			if( newRuntime != null )
			{
				try
				{
					readLock.lock();
					runtime = contractRuntimeMap.putIfAbsent( contractId, newRuntime );
					if( runtime == null )
					{
						runtime = newRuntime;
					}
				}
				finally
				{
					readLock.unlock();
				}
			}
		}
		return runtime;
	}

	private ContractRuntime newRuntime(
		final ContractManager contractManager,
		final ContractStatusDao contractStatusDao,
		final ContractTariffOptionDao contractTariffOptionDao,
		final ProductPeriodDao productPeriodDao,
		final int contractId )
		throws BGException
	{
		// Created before the lookup and simply dropped if the contract does not exist.
		final ContractRuntime runtime = new ContractRuntime( contractId );
		final Contract contract = contractManager.getContractById( contractId );
		if( contract == null )
		{
			logger.warn( "Contract ID#{} not found", contractId );
			return null;
		}

		// настройка дочерности
		final int superContractId = contract.getSuperId();
		// Example: contract 10 with superId 5 and sub mode 0 first resolves (or builds) runtime 5
		// and links to it. With any other sub mode it only records 5 in
		// independentSuperContractId. A super id equal to the contract's own id sets neither.
		if( superContractId > 0 )
		{
			if( contract.getSubMode() == 0 && superContractId != contractId )
			{
				final ContractRuntime superContractRuntime =
					getContractRuntime( contractManager, contractStatusDao, contractTariffOptionDao, productPeriodDao,
						superContractId );
				runtime.setSuperContract( superContractRuntime );
			}
			else if( superContractId != contractId )
			{
				runtime.independentSuperContractId = superContractId;
			}
		}
		else
		{
			// A contract with no parent that is itself a super contract records its dependent sub
			// list and the super flag.
			if( contract.isSuper() )
			{
				runtime.setDependSubContractIds( contract.getDependSubList() );
				runtime.setSuper( true );
			}
		}

		runtime.contractTitle = contract.getTitle();
		runtime.domainId = contract.getDomainId();
		runtime.contractGroups = contract.getGroups();
		runtime.contractMode = contract.getBalanceMode();
		runtime.contractStatus = contract.getStatus();
		// The status history as of initialDate is read here and passed with the DAOs to load,
		// which fills the remaining time-based data.
		if( initialDate != null )
		{
			final List<ContractStatus> statusList = contractStatusDao.getStatusList( contractId, initialDate );
			runtime.load( statusList, contractTariffOptionDao, productPeriodDao, initialDate, new GregorianCalendar() );
		}
		return runtime;
	}

	/**
	 * Обработчик сообщений
	 */
	@Override
	public void notify( final Event e, final EventListenerContext ctx )
		throws BGException
	{
		// Plain lock rather than the checking helper. It waits until every in-flight insert has
		// released the read lock.
		writeLock.lock();
		try
			{
			logger.info( "Taked event: {}", e );
			if( e instanceof ContractStatusChangedTopicEvent )
			{
				onContractStatusChanged( (ContractStatusChangedTopicEvent)e );
			}
			else if( e instanceof ContractStatusModifiedEvent )
			{
				onContractStatusModified( (ContractStatusModifiedEvent)e );
			}
			else if( e instanceof ContractTariffOptionChangedEvent )
			{
				onContractTariffOptionChanged( (ContractTariffOptionChangedEvent)e );
			}
			else if( e instanceof ProductPeriodModifiedEvent )
			{
				onProductPeriodModified( (ProductPeriodModifiedEvent)e );
			}
			else if( e instanceof ContractModifiedEvent )
			{
				onContractModified( (ContractModifiedEvent)e, ctx );
			}
		}
		finally
		{
			writeLock.unlock();
		}
	}

	private void onContractModified( final ContractModifiedEvent contractModifiedEvent, final EventListenerContext ctx )
		throws BGException
	{
		// The listener context is passed where a ServerContext is expected, so its connection is
		// used for the reload.
		updateContractRuntime( ctx, contractModifiedEvent.getContractId() );
	}

	/**
	 * Refreshes only an entry that is already cached; otherwise it returns at once. The contract
	 * row is re-read and the fields are overwritten under the runtime's internal lock, so readers
	 * that take that lock see either the old or the new set.
	 */
	public void updateContractRuntime( final ServerContext ctx, final int contractId )
		throws BGException
	{
		if( logger.isDebugEnabled() )
			logger.debug( "Updating runtime for contract ID#{}", contractId );
		final ContractRuntime runtime = contractRuntimeMap.get( contractId );
		if( runtime == null )
		{
			// Такого договора в ContractRuntimeMap нет, будет создан автоматически по запросу
			return;
		}

		final Connection con = ctx.getConnection();
		runtime.internalLock();
		try
		{
			Contract contract;
			try( final ContractManager contractManager = new ContractManager( con ) )
			{
				contract = contractManager.getContractById( contractId );
			}
			if( contract == null )
			{
				logger.error( "Contract ID#{} is absent in DB", contractId );
				return;
			}

			runtime.contractTitle = contract.getTitle();
			runtime.domainId = contract.getDomainId();
			runtime.contractGroups = contract.getGroups();
			runtime.contractMode = contract.getBalanceMode();
			runtime.contractStatus = contract.getStatus();
			// Clears the module id set cached on the runtime.
			runtime.moduleIds = null;

			final int superContractId = contract.getSuperId();
			if( superContractId > 0 )
			{
				if( superContractId != runtime.contractId )
				{
					if( contract.getSubMode() == 0 )
					{
						// May build the parent from the database. When called from notify, this
						// runs with the write lock held, and the nested putIfAbsent takes the read
						// lock. ReentrantReadWriteLock lets the write-lock holder take the read
						// lock, so this does not deadlock.
						final ContractRuntime superContractRuntime =
							getContractRuntime( ctx.getConnectionSet(), superContractId );
						runtime.setSuperContract( superContractRuntime );
					}
					else
					{
						runtime.independentSuperContractId = superContractId;
					}
				}
				// A contract that has a parent keeps no dependent sub list.
				runtime.setDependSubContractIds( null );
			}
			else
			{
				if( contract.isSuper() )
				{
					runtime.setDependSubContractIds( contract.getDependSubList() );
					runtime.setSuper( true );
				}
				else
				{
					runtime.setDependSubContractIds( null );
				}
			}
		}
		finally
		{
			runtime.internalUnlock();
			if( logger.isDebugEnabled() )
				logger.debug( "Updating completed" );
		}
	}

	/**
	 * Обработка изменения статуса договора.
	 */
	private void onContractStatusChanged( final ContractStatusChangedTopicEvent e )
	{
		// Only the current status value is replaced, with no internal lock. The status history
		// list is left as is.
		final ContractRuntime runtime = contractRuntimeMap.get( e.getContractId() );
		if( runtime == null )
		{
			return;
		}

		final ContractStatus contractStatus = e.getStatus();
		runtime.contractStatus = contractStatus.getStatus();
		if( logger.isDebugEnabled() )
		{
			logger.debug( "New contract status {}", contractStatus.getStatus() );
		}
	}

	/**
	 * Обработка изменения записи статуса договора.
	 */
	private void onContractStatusModified( final ContractStatusModifiedEvent e )
	{
		final ContractRuntime runtime = contractRuntimeMap.get( e.getContractId() );
		if( runtime == null )
		{
			return;
		}

		// The old record's period is removed and then the new one is applied, so an edited record
		// moves to its new dates. A null old status skips the removal, and a null new status skips
		// the update.
		final ContractStatus oldContractStatus = e.getOldContractStatus();
		final ContractStatus newContractStatus = e.getNewContractStatus();
		final Calendar utilCalendar = new GregorianCalendar();
		runtime.internalLock();
		try
		{
			if( oldContractStatus != null )
			{
				final long millisFrom = TimeUtils.convertDateToMillisFrom( utilCalendar, oldContractStatus.getDateFrom() );
				final long millisTo = TimeUtils.convertDateToMillisTo( utilCalendar, oldContractStatus.getDateTo() );
				final ContractStatusList2 contractStatuses = runtime.contractStatuses;
				// The history is touched only when the runtime holds one. remove and update return
				// the list to keep, which is stored back.
				if( contractStatuses != null )
				{
					runtime.contractStatuses = contractStatuses.remove( oldContractStatus.getId(), millisFrom, millisTo,
						oldContractStatus.getStatus() );
				}
			}

			if( newContractStatus != null )
			{
				final long millisFrom = TimeUtils.convertDateToMillisFrom( utilCalendar, newContractStatus.getDateFrom() );
				final long millisTo = TimeUtils.convertDateToMillisTo( utilCalendar, newContractStatus.getDateTo() );
				final ContractStatusList2 contractStatuses = runtime.contractStatuses;
				if( contractStatuses != null )
				{
					runtime.contractStatuses = contractStatuses.update( newContractStatus.getId(), millisFrom, millisTo,
						newContractStatus.getStatus() );
				}
			}
		}
		finally
		{
			runtime.internalUnlock();
		}

		// Logged after the internal lock is released, reading the field directly.
		if( logger.isDebugEnabled() && runtime.contractStatuses != null )
		{
			logger.debug( "New contract status list:\n" + runtime.contractStatuses );
		}
	}

	/**
	 * Обработка событий активации/деактивации услуг.
	 */
	private void onContractTariffOptionChanged( final ContractTariffOptionChangedEvent e )
	{
		// State 1 adds an entry, 3 updates an existing one through the activation path, 2 updates
		// it as a deactivation, and 4 removes it. Any other state is ignored.
		switch( e.getState() )
		{
			case 1:
				onTariffOptionActivated( e, false );
				break;
			case 2:
				onTariffOptionDeactivated( e );
				break;
			case 3:
				onTariffOptionActivated( e, true );
				break;
			case 4:
				onTariffOptionDeleted( e );
				break;
			default:
				break;
		}
	}

	/**
	 * Обработка событий активации/повторной активации услуги.
	 */
	private void onTariffOptionActivated( final ContractTariffOptionChangedEvent e, final boolean reactivated )
	{
		final ContractRuntime runtime = contractRuntimeMap.get( e.getContractId() );
		if( runtime != null )
		{
			final ContractTariffOption tariffOption = e.getContractTariffOption();
			final Date from = tariffOption.getTimeFrom();
			final Date to = tariffOption.getTimeTo();
			// A missing date becomes 0. An end date is moved back one millisecond, e.g. an end of
			// 00:00:00.000 on a day gives 23:59:59.999 of the previous day.
			final long timeFrom = from != null ? from.getTime() : 0;
			final long timeTo = to != null ? to.getTime() - 1 : 0;

			if( logger.isDebugEnabled() )
			{
				logger.debug( "Tariff option was activated: " + tariffOption.getOptionId() + " " +
					TimeUtils.format( new Date( timeFrom ), "dd.MM.yyyy HH:mm:ss.S" ) + " - " +
					TimeUtils.format( new Date( timeTo ), "dd.MM.yyyy HH:mm:ss.S" ) );
			}

			runtime.internalLock();
			try
			{
				final ContractTariffOptionList tariffOptions = runtime.tariffOptions;
				if( tariffOptions != null )
				{
					// Reactivation updates the entry matched by option id and record id. First
					// activation adds a new one.
					if( reactivated )
					{
						runtime.tariffOptions =
							tariffOptions.update( tariffOption.getOptionId(), tariffOption.getId(), timeFrom, timeTo );
					}
					else
					{
						runtime.tariffOptions =
							tariffOptions.add( tariffOption.getOptionId(), tariffOption.getId(), timeFrom, timeTo );
					}
				}
			}
			finally
			{
				runtime.internalUnlock();
			}
		}
	}

	/**
	 * Обработка событий деактивации услуги.
	 */
	private void onTariffOptionDeactivated( final ContractTariffOptionChangedEvent e )
	{
		final ContractRuntime runtime = contractRuntimeMap.get( e.getContractId() );
		if( runtime != null )
		{
			final ContractTariffOption tariffOption = e.getContractTariffOption();
			final Date from = tariffOption.getTimeFrom();
			final Date to = tariffOption.getTimeTo();
			final long timeFrom = from != null ? from.getTime() : 0;
			// Same time conversion as activation, so updates and removals use matching bounds.
			final long timeTo = to != null ? to.getTime() - 1 : 0;
			runtime.internalLock();
			try
			{
				final ContractTariffOptionList tariffOptions = runtime.tariffOptions;
				if( tariffOptions != null )
				{
					runtime.tariffOptions =
						tariffOptions.update( tariffOption.getOptionId(), tariffOption.getId(), timeFrom, timeTo );
				}
			}
			finally
			{
				runtime.internalUnlock();
			}
		}
	}

	/**
	 * Обработка событий удаления услуги.
	 */
	private void onTariffOptionDeleted( final ContractTariffOptionChangedEvent e )
	{
		final ContractRuntime runtime = contractRuntimeMap.get( e.getContractId() );
		if( runtime != null )
		{
			final ContractTariffOption tariffOption = e.getContractTariffOption();
			final Date from = tariffOption.getTimeFrom();
			final Date to = tariffOption.getTimeTo();
			final long timeFrom = from != null ? from.getTime() : 0;
			// Removal uses the same option id, record id and converted bounds that were used when
			// the entry was added.
			final long timeTo = to != null ? to.getTime() - 1 : 0;
			runtime.internalLock();
			try
			{
				final ContractTariffOptionList tariffOptions = runtime.tariffOptions;
				if( tariffOptions != null )
				{
					runtime.tariffOptions =
						tariffOptions.remove( tariffOption.getOptionId(), tariffOption.getId(), timeFrom, timeTo );
				}
			}
			finally
			{
				runtime.internalUnlock();
			}
		}
	}

	/**
	 * Обработка событий модификации периодов действия продукта.
	 */
	private void onProductPeriodModified( final ProductPeriodModifiedEvent e )
	{
		// Applying the change is left to the runtime and done under its internal lock.
		final ContractRuntime runtime = contractRuntimeMap.get( e.getContractId() );
		if( runtime == null )
		{
			return;
		}

		runtime.internalLock();
		try
		{
			runtime.updateProductPeriods( e );
		}
		finally
		{
			runtime.internalUnlock();
		}
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "@" + System.identityHashCode( this );
	}

	/**
	 * Bitmask of contract groups already prefetched. -1 means every group has been loaded.
	 */
	private long fetchedGroups = 0;

	/**
	 * synchronized, so prefetches run one at a time and fetchedGroups is updated without races.
	 */
	public synchronized void prefetch( final ConnectionSet connectionSet, long groups )
		throws BGException
	{
		logger.info( "Starting prefetching ContractRuntimeMap." );
		long time = System.currentTimeMillis();

		// Example: a request for groups 6 with 2 already fetched gives 6 ^ 2 = 4, so only the new
		// group is loaded. Requesting 0 after some groups are fetched gives -1 ^ fetched, every
		// group not yet loaded. A result of 0, such as requesting exactly what was fetched,
		// returns at once. Only when both values are 0 does the full unfiltered load run.
		if( groups != 0 || fetchedGroups != 0 )
		{
			if( groups == 0 ) groups = -1;

			groups = groups ^ fetchedGroups;
			if( groups == 0 ) return;
		}

		final ContractDao contractDao = new ContractDao( connectionSet.getConnection(), 0 );

		final ContractFilters contractFilters =
			ContractFilters.builder()
				.setFc( -1 )
				.setGroupMask( groups )
				.setSubContracts( true )
				.build();

		// The list is requested sorted by "scid".
		final List<ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract> contractList =
			contractDao.list( contractFilters, null, "scid", null );

		for( final ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract contract : contractList )
		{
			final int contractId = contract.getId();
			// Entries already cached are kept and not overwritten.
			if( contractRuntimeMap.containsKey( contractId ) )
				continue;
			final ContractRuntime newRuntime = new ContractRuntime( contract.getId() );

			// настройка дочерности
			final int superContractId = contract.getSuperCid();
			if( superContractId > 0 )
			{
				if( contract.getBalanceSubMode() == 0 && superContractId != contractId )
				{
					final ContractRuntime superContractRuntime = contractRuntimeMap.get( superContractId );
					// A dependent sub whose parent runtime is not in the map yet is skipped and
					// left to lazy loading.
					if( superContractRuntime == null )
						continue;
					newRuntime.setSuperContract( superContractRuntime );
				}
				else if( superContractId != contractId )
				{
					newRuntime.independentSuperContractId = superContractId;
				}
			}
			else
			{
				if( contract.isSuper() )
				{
					newRuntime.setDependSubContractIds( contract.getDependSubList() );
					newRuntime.setSuper( true );
				}
			}

			newRuntime.contractTitle = contract.getTitle();
			newRuntime.domainId = contract.getDomainId();
			newRuntime.contractGroups = contract.getGroups();
			newRuntime.contractMode = contract.getBalanceMode();
			newRuntime.contractStatus = contract.getStatus();
			newRuntime.moduleIds = null;

			// Inserted under the read lock like lazy builds, so it cannot overlap an event update.
			readLock.lock();
			try
			{
				contractRuntimeMap.putIfAbsent( contractId, newRuntime );
			}
			finally
			{
				readLock.unlock();
			}
		}

		contractList.clear();
		contractDao.close();

		// Module ids are set only on runtimes present in the map that report no module ids fetched
		// yet.
		final ContractModuleManager contractModuleManager = new ContractModuleManager( connectionSet.getConnection() );
		for( final Map.Entry<Integer, Set<Integer>> e : contractModuleManager.getContractModuleMap().entrySet() )
		{
			final ContractRuntime runtime = contractRuntimeMap.get( e.getKey() );
			if( runtime == null || runtime.isModuleIdsFetched() )
				continue;
			runtime.setModuleIds( e.getValue() );
		}

		// groups is 0 here only after a full unfiltered load, which marks every group as fetched.
		if( groups == 0 )
			fetchedGroups = -1;
		else
			fetchedGroups |= groups;

		logger.info( "Prefetching ContractRuntimeMap done for " + ( System.currentTimeMillis() - time ) + " ms." );
	}

	/**
	 * ReentrantReadWriteLock cannot upgrade a read lock to a write lock, so locking while holding
	 * only the read lock would block forever. This throws instead, but a thread that already holds
	 * the write lock may proceed.
	 */
	private void writeLock( ReentrantReadWriteLock.WriteLock writeLock )
		throws BGException
	{
		if( lock.getReadHoldCount() > 0 )
		{
			logger.error( "lock.getReadHoldCount() > 0" );
			if( lock.getWriteHoldCount() == 0 )
			{
				logger.error( "lock.getWriteHoldCount() == 0" );
				throw new BGException( "lock.getReadHoldCount() > 0" );
			}
		}
		writeLock.lock();
	}
}
