/*
 * Holds per-run settings shared by tariff tree nodes: the MathContext used for cost arithmetic,
 * the realtime flag, the module id and the start time. It also keeps a per-contract cache of
 * tariff option lists. Nodes get option lists through getContractTariffOptionList, which loads a
 * contract's list from the database on first use and answers later calls from the cache.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import java.math.MathContext;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionDao;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionList;
import ru.seltevo.bgbilling.kernel.tariff.server.range.RangeManager;
import ru.seltevo.common.sql.ConnectionSet;

public class TariffContext
{
	private static final Logger logger = LogManager.getLogger();

	public final MathContext mc;
	public final boolean realtime;
	public RangeManager rangedTrafficManager;

	protected final int moduleId;
	protected final Date fromTime;

	/* Кеш опций на договоре для OptionTariffTreeNode */
	private final ConcurrentMap<Integer, ContractTariffOptionList> contractOptions = new ConcurrentHashMap<>();
	private boolean tariffOptionEnable = true;

	private final AtomicInteger cacheCounter = new AtomicInteger();

	public TariffContext(Date fromTime)
		throws BGException
	{
		// The default arithmetic is DECIMAL128, 34 significant digits; module id 0 skips the range
		// manager setup.
		this(MathContext.DECIMAL128, fromTime, false, 0);
	}

	public TariffContext(Date fromTime, int moduleId)
		throws BGException
	{
		this(MathContext.DECIMAL128, fromTime, false, moduleId);
	}

	public TariffContext(MathContext mc, Date fromTime)
		throws BGException
	{
		this(mc, fromTime, false, 0);
	}

	public TariffContext(MathContext mc, Date fromTime, boolean realtime, int moduleId)
		throws BGException
	{
		this.mc = mc;
		this.fromTime = fromTime;
		this.realtime = realtime;
		this.moduleId = moduleId;
		if (moduleId > 0)
			initTrafficRangeManager(moduleId, realtime);
	}

	/**
	 * Empty here and called only for positive module ids, so rangedTrafficManager stays null
	 * unless a subclass assigns it.
	 */
	protected void initTrafficRangeManager(int moduleId, boolean realtime)
		throws BGException
	{}

	public TreeContext createTreeContext(TariffModuleTree tariffModuleTree)
	{
		return new TreeContext(tariffModuleTree);
	}

	public void setTariffOptionEnable(boolean tariffOptionEnable)
	{
		this.tariffOptionEnable = tariffOptionEnable;
	}

	public ContractTariffOptionList getContractTariffOptionList(ConnectionSet connectionSet, int contractId)
	{
		ContractTariffOptionList result = contractOptions.get(contractId);
		if (result == null)
		{
			// The flag is read only on a cache miss, so turning options off after a contract is
			// cached does not change that contract's list.
			if (tariffOptionEnable)
			{
				try
				{
					// Two threads that miss at the same moment may both load, and the later put
					// replaces the earlier list.
					contractOptions.put(contractId, result = ContractTariffOptionDao.getContractRealtimeTariffOptionList(connectionSet.getConnection(), contractId, fromTime));
					cacheCounter.decrementAndGet();
				}
				catch (SQLException e)
				{
					// The failure is not cached: null goes back to the caller, and the next call
					// for this contract queries the database again.
					logger.error(e.getMessage(), e);
				}
			}
			else
				contractOptions.put(contractId, result = new ContractTariffOptionList(EMPTY_OPTION_LIST));
		}
		else
			cacheCounter.incrementAndGet();
		return result;
	}

	public int getModuleId()
	{
		return moduleId;
	}

	public Date getFromTime()
	{
		return fromTime;
	}

	private static final List<ContractTariffOptionList.OptionItem> EMPTY_OPTION_LIST = Collections.emptyList();
}
