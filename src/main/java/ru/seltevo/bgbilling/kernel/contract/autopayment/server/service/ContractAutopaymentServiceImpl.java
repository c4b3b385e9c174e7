/*
 * Exposes contract autopayment operations as a web service. The per-contract enable flag and
 * contract autopayment search go through one ContractAutopaymentManager, which is created in init
 * and closed in destroy. Autopayment search and invocation go through a module-specific manager
 * that is loaded by reflection and built fresh for each call. The allowed autopayment modes are
 * built from the module setup, narrowed to the module-name prefix and combined with a default
 * setup read reflectively from the module's Constants class. contractAutopaymentModeCheck
 * validates a client-chosen mode against that list and its sum limits.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.server.service;

import seltevo.billing.server.util.Config;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.jws.WebService;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.AutopaymentMode;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.ContractAutopaymentService;
import ru.seltevo.bgbilling.kernel.contract.autopayment.server.bean.AbstractAutopaymentManager;
import ru.seltevo.bgbilling.kernel.contract.autopayment.server.bean.ContractAutopaymentManager;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.common.sql.ConnectionSet;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.ContractAutopaymentService")
public class ContractAutopaymentServiceImpl
    extends AbstractService
    implements ContractAutopaymentService
{
    /**
     * Shared by every call on this instance. It is created in init and set back to null once
     * destroy has closed it.
     */
    private ContractAutopaymentManager contractAutopaymentManager;

    @PostConstruct
    void init()
    {
        // Relies on the connection and moduleId supplied by AbstractService being ready when the
        // container runs this callback.
        contractAutopaymentManager = new ContractAutopaymentManager(getConnection(), moduleId);
    }
    
    @PreDestroy
    void destroy()
    {
        try
        {
            // Skips closing when init never created the manager, or when destroy already ran and
            // cleared the field.
            if(contractAutopaymentManager != null)
            {
                contractAutopaymentManager.close();
                contractAutopaymentManager = null;
            }
        }
        catch(Exception e)
        {
            // Close failures are only logged, so container shutdown is not interrupted by an
            // exception.
            getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public SearchResult<ContractAutopayment> searchContractAutopayment(int contractId, Period period, String[] sort, Page page)
        throws BGException
    {
        // The result carries period, page and sort into the manager, which fills it in place
        // before it is returned.
        SearchResult<ContractAutopayment> searchResult = new SearchResult<ContractAutopayment>(period, page, sort);

        contractAutopaymentManager.searchContractAutopayment(searchResult, contractId);
        return searchResult;
    }

    @Override
    public boolean isEnabled(int contractId)
        throws BGException, BGMessageException,
               BGIllegalArgumentException, BGIllegalAccessException
    {
        return contractAutopaymentManager.isEnabled(contractId);
    }

    @Override
    public boolean setEnabled(int contractId, boolean enabled)
        throws BGException, BGMessageException,
               BGIllegalArgumentException, BGIllegalAccessException
    {
        // Passes the calling userId from AbstractService along with the new flag, and returns the
        // manager's boolean unchanged.
        return contractAutopaymentManager.setEnabled(contractId, enabled, userId);
    }

    /**
     * Per-module configuration obtained through getSetup().getConfig. For a module named x it
     * holds module "x", prefix "x.", and the defaultAutopaymentSetup field of class
     * ru.seltevo.bgbilling.modules.x.server.bean.Constants.
     */
    static public class ContractAutopaymentConf extends Config
    {
        final ParameterMap defaultAutopaymentSetup;
        final String module;
        final String prefix;

        public ContractAutopaymentConf(int moduleId, ParameterMap moduleSetup, Setup serverSetup) {
            super(moduleId, moduleSetup, serverSetup);
            String name = ModuleCache.getInstance().getModule(moduleId).getName();
            module = name;
            prefix = name + ".";
            ParameterMap defaultAutopaymentSetup = null;
            try
            {
                // Reads a static field, hence get(null). If the class or field is missing, or any
                // other listed reflection error occurs, the error is logged at debug level and
                // defaultAutopaymentSetup stays null.
                defaultAutopaymentSetup = (ParameterMap)Class
                    .forName("ru.seltevo.bgbilling.modules." + name + ".server.bean.Constants")
                    .getField("defaultAutopaymentSetup")
                    .get(null);
            }
            catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException | ClassNotFoundException e)
            {
                LogManager.getLogger().debug(e.getMessage());
            }
            this.defaultAutopaymentSetup = defaultAutopaymentSetup;
        }
    }

    @Override
    public List<ContractAutopaymentMode> contractAutopaymentModeList(int contractId)
        throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException
    {
        ContractAutopaymentConf contractAutopaymentConf = getSetup().getConfig(moduleId, ContractAutopaymentConf.class);
        return contractAutopaymentModeList(getSetup().getModuleSetup(moduleId), getConnectionSet(), moduleId, contractAutopaymentConf.prefix, contractAutopaymentConf.defaultAutopaymentSetup, contractId);
    }

    private List<ContractAutopaymentMode> contractAutopaymentModeList(ParameterMap moduleSetup, ConnectionSet connectionSet, int moduleId, String prefix, ParameterMap defaultSetup, int contractId) throws BGException {
        // Keeps only the keys under the module prefix, so the lookups below use names like
        // autopayment.enable without the module name.
        moduleSetup = moduleSetup.sub(prefix);

        // With no defaults from Constants, only the prefixed module setup is used, and the
        // fallbacks written in the getters below apply.
        if (defaultSetup != null) {
            moduleSetup = defaultSetup.inherit(moduleSetup);
        }

        // Returns null rather than an empty list when autopayment is off for the module or for the
        // contract. contractAutopaymentModeCheck treats null and empty alike.
        boolean autopaymentEnable = moduleSetup.getBoolean("autopayment.enable", false);
        if (!autopaymentEnable)
            return null;

        if (!isEnabled(contractId))
            return null;

        // Only a log line: the modes are still built, using the fallback values coded below.
        if (defaultSetup == null)
            getLogger().info("Autopayment enabled but defaultAutopaymentSetup not found");

        List<ContractAutopaymentMode> result = new ArrayList<>();

        // Each mode is switched on by its own key and added at most once, in the order week,
        // month, auto. With all three keys off, the list is empty.
        boolean autopaymentModeWeekEnable = moduleSetup.getBoolean("autopayment.mode.week.enable", false);
        if(autopaymentModeWeekEnable)
        {
            ContractAutopaymentMode.ContractAutopaymentModePeriodic mode = new ContractAutopaymentMode.ContractAutopaymentModePeriodic();
            mode.setMode(AutopaymentMode.WEEK);
            // Fallbacks when keys are absent: day 1, sum 50, minimum 50, maximum 3000.
            mode.setDay(moduleSetup.getInt("autopayment.mode.week.day.default", 1));
            mode.setSum(moduleSetup.getBigDecimal("autopayment.mode.week.sum.default", BigDecimal.valueOf(50)));
            mode.setSumMin(moduleSetup.getBigDecimal("autopayment.mode.week.sum.min", BigDecimal.valueOf(50)));
            mode.setSumMax(moduleSetup.getBigDecimal("autopayment.mode.week.sum.max", BigDecimal.valueOf(3000)));
            result.add(mode);
        }

        boolean autopaymentModeMonthEnable = moduleSetup.getBoolean("autopayment.mode.month.enable", false);
        if(autopaymentModeMonthEnable)
        {
            ContractAutopaymentMode.ContractAutopaymentModePeriodic mode = new ContractAutopaymentMode.ContractAutopaymentModePeriodic();
            mode.setMode(AutopaymentMode.MONTH);
            // Same fallbacks as the week mode, except the maximum, which is 10000.
            mode.setDay(moduleSetup.getInt("autopayment.mode.month.day.default", 1));
            mode.setSum(moduleSetup.getBigDecimal("autopayment.mode.month.sum.default", BigDecimal.valueOf(50)));
            mode.setSumMin(moduleSetup.getBigDecimal("autopayment.mode.month.sum.min", BigDecimal.valueOf(50)));
            mode.setSumMax(moduleSetup.getBigDecimal("autopayment.mode.month.sum.max", BigDecimal.valueOf(10000)));
            result.add(mode);
        }

        boolean autopaymentModeAutoEnable = moduleSetup.getBoolean("autopayment.mode.auto.enable", false);
        if(autopaymentModeAutoEnable)
        {
            // The auto mode holds a default and a maximum for each of the day, week and month
            // limits. The fallbacks are 500/3000, 1000/5000 and 3000/10000.
            ContractAutopaymentMode.ContractAutopaymentModeAuto mode = new ContractAutopaymentMode.ContractAutopaymentModeAuto();
            mode.setMode(AutopaymentMode.AUTO);
            mode.setDaySum(moduleSetup.getBigDecimal("autopayment.mode.auto.day.sum.default", BigDecimal.valueOf(500)));
            mode.setDaySumMax(moduleSetup.getBigDecimal("autopayment.mode.auto.day.sum.max", BigDecimal.valueOf(3000)));
            mode.setWeekSum(moduleSetup.getBigDecimal("autopayment.mode.auto.week.sum.default", BigDecimal.valueOf(1000)));
            mode.setWeekSumMax(moduleSetup.getBigDecimal("autopayment.mode.auto.week.sum.max", BigDecimal.valueOf(5000)));
            mode.setMonthSum(moduleSetup.getBigDecimal("autopayment.mode.auto.month.sum.default", BigDecimal.valueOf(3000)));
            mode.setMonthSumMax(moduleSetup.getBigDecimal("autopayment.mode.auto.month.sum.max", BigDecimal.valueOf(10000)));
            result.add(mode);
        }

        return result;
    }

    @Override
    public void contractAutopaymentModeCheck(int contractId, ContractAutopaymentMode autopaymentMode)
        throws BGIllegalAccessException, BGException
    {

        if(autopaymentMode == null)
        {
            throw new BGIllegalArgumentException("autopaymentMode");
        }

        if(autopaymentMode.getMode() == null)
        {
            throw new BGIllegalArgumentException("autopaymentMode.mode");
        }

        if(autopaymentMode.getMode() == null)
        {
            throw new BGIllegalArgumentException("autopaymentMode.mode");
        }

        // Goes through the public overload, so the module config and the contract's enable flag
        // are read again here.
        List<ContractAutopaymentMode> contractAutopaymentModeList = contractAutopaymentModeList(contractId);

        if(contractAutopaymentModeList == null || contractAutopaymentModeList.size() == 0)
        {
            throw new BGMessageException("Невозможно подключить автоплатеж для данного договора.", "autopayment.disabled");
        }

        // Matches on the mode enum. Because each mode appears at most once in the list, there is
        // at most one candidate.
        ContractAutopaymentMode authorizedMode =
            contractAutopaymentModeList
            .stream()
            .filter(item -> item.getMode() == autopaymentMode.getMode())
            .findFirst()
            .orElse(null);

        // Rejects a mode that the module setup has not enabled, even when the contract itself
        // allows autopayment.
        if(authorizedMode == null)
            throw new BGMessageException("Невозможно подключить автоплатеж данного типа.", "autopaymentMode.mode.error");

        ContractAutopaymentMode.ContractAutopaymentModePeriodic m;
        ContractAutopaymentMode.ContractAutopaymentModePeriodic a;
        switch(autopaymentMode.getMode())
        {
            case WEEK:
            case MONTH:
                // Assumes the client sent the periodic subclass for WEEK and MONTH, and that the
                // allowed entry is periodic, as built above.
                m = (ContractAutopaymentMode.ContractAutopaymentModePeriodic)autopaymentMode;
                a = (ContractAutopaymentMode.ContractAutopaymentModePeriodic)authorizedMode;
                if(m.getSum() == null)
                    throw new BGIllegalArgumentException("autopaymentMode.sum");
                // Both bounds are inclusive. With minimum 50 and maximum 3000, sums of 50 and 3000
                // pass while 49.99 and 3000.01 are rejected with the range message.
                if(a.getSumMin().compareTo(m.getSum()) > 0 || a.getSumMax().compareTo(m.getSum()) < 0)
                    throw new BGMessageException("Сумма должна быть в пределах от " + a.getSumMin() + " до " + a.getSumMax() + ".", "autopaymentMode.sum.range");
                break;
            case AUTO:
                ContractAutopaymentMode.ContractAutopaymentModeAuto ma = (ContractAutopaymentMode.ContractAutopaymentModeAuto)autopaymentMode;
                ContractAutopaymentMode.ContractAutopaymentModeAuto aa = (ContractAutopaymentMode.ContractAutopaymentModeAuto)authorizedMode;
                // All three limits must be given and strictly above zero. For example, a daySum of
                // 0 or a missing weekSum fails with the "specify limits" message.
                if(ma.getDaySum() == null || BigDecimal.ZERO.compareTo(ma.getDaySum()) >= 0 || ma.getWeekSum() == null || BigDecimal.ZERO.compareTo(ma.getWeekSum()) >= 0 || ma.getMonthSum() == null || BigDecimal.ZERO.compareTo(ma.getMonthSum()) >= 0)
                    throw new BGMessageException("Укажите ограничения.", "autopaymentMode.auto.sum.empty");
                // Upper bounds are inclusive. With daySumMax 3000, a daySum of 3000 passes and
                // 3000.01 fails. Week and month are checked the same way, in that order.
                if(ma.getDaySum() != null && aa.getDaySumMax().compareTo(ma.getDaySum()) < 0)
                    throw new BGMessageException("Сумма ограничения за день должна быть до " + aa.getDaySumMax() + ".", "autopaymentMode.auto.day.sum");
                if(ma.getWeekSum() != null && aa.getWeekSumMax().compareTo(ma.getWeekSum()) < 0)
                    throw new BGMessageException("Сумма ограничения за неделю должна быть до " + aa.getWeekSumMax() + ".", "autopaymentMode.auto.week.sum");
                if(ma.getMonthSum() != null && aa.getMonthSumMax().compareTo(ma.getMonthSum()) < 0)
                    throw new BGMessageException("Сумма ограничения за месяц должна быть до " + aa.getMonthSumMax() + ".", "autopaymentMode.auto.month.sum");
                break;
            default:
                // Reached by any mode other than WEEK, MONTH or AUTO.
                throw new BGIllegalArgumentException("autopaymentMode.mode");
        }
    }

    // the module-specific manager is located by its package naming convention
    private AbstractAutopaymentManager newAutopaymentManager() throws BGException
    {
        try {
            ContractAutopaymentConf contractAutopaymentConf = getSetup().getConfig(moduleId, ContractAutopaymentConf.class);
            // The module class must have a public constructor taking (Connection, int). Every
            // failure, including a missing class, a failed cast or a constructor exception, is
            // rethrown as BGException. Each call returns a new manager, and the caller has to
            // close it.
            AbstractAutopaymentManager autopaymentManager = (AbstractAutopaymentManager)Class
                    .forName("ru.seltevo.bgbilling.modules." + contractAutopaymentConf.module + ".server.bean.AutopaymentManager")
                    .getConstructor(Connection.class, int.class)
                    .newInstance(getConnection(), moduleId);
            return autopaymentManager;
        } catch (Exception e) {
            throw new BGException(e.getMessage(), e);
        }
    }

    @Override
    public SearchResult<Autopayment> autopaymentSearch(int contractId, Period period, String[] sort, Page page)
        throws BGException
    {
        // Zero and negative contract ids are rejected before any manager is built.
        if (contractId <= 0)
        {
            throw new BGIllegalArgumentException();
        }

        SearchResult<Autopayment> searchResult = new SearchResult<Autopayment>(period, page, sort);

        // Unlike the contract-level search, this delegates to the module-specific manager built
        // just for this call.
        AbstractAutopaymentManager autopaymentManager = newAutopaymentManager();

        autopaymentManager.searchAutopayment(searchResult, contractId);

        // Releases the manager created for this search once the result has been filled.
        autopaymentManager.close();

        return searchResult;
    }

    @Override
    public void autopaymentInvoke(int contractId, BigDecimal amount)
        throws BGException
    {
        // Same id rule as autopaymentSearch. The amount is handed to the manager unchecked.
        if (contractId <= 0)
        {
            throw new BGIllegalArgumentException();
        }

        // try-with-resources closes the per-call manager whether invokeAutopayment returns
        // normally or throws.
        try(AbstractAutopaymentManager autopaymentManager = newAutopaymentManager()) {
            autopaymentManager.invokeAutopayment(contractId, amount);
        }
    }
}
