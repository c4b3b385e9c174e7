/*
 * Charges max-type services whose billable amount is derived from usage of other services, driven
 * by module settings of the form max.traffic.N = services. executeTask works out the billing
 * month. Then, for each configured max service, processService finds the contracts having it in
 * that month, clips each contract tariff period to the month and the service dates, gets the
 * amount from getMaxServiceAmount, and sends a calculate request to that period's tariff tree.
 * Accepted costs build up in one ServiceCostCache that BalanceUtils writes after the loop, and
 * tariff detail is flushed last. Subclasses give the module and the amount, and may override
 * initTree.
 */
package seltevo.billing.server;

import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.contract.bean.CostSum;
import seltevo.billing.server.contract.bean.ServiceCostCache;
import seltevo.billing.server.tariff.TariffModuleTree;
import seltevo.billing.server.tariff.TariffTreesCache;
import seltevo.billing.server.tariff.detail.TariffDetailKey;
import seltevo.billing.server.tariff.detail.TariffDetailUtils;
import seltevo.billing.server.tariff.detail.TariffDetailValue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractStatusDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.kernel.contract.status.server.StatusCache;
import ru.seltevo.bgbilling.kernel.module.common.bean.Service;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffTreeSet;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.old.TariffRequest;
import ru.seltevo.bgbilling.kernel.task.server.TaskBase;
import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Period;

/**
 * startMonth, endMonth, mid, moduleSetup and contractManager are filled by executeTask;
 * processService and getTreeSet read them, so they depend on that order.
 */
public abstract class MaxTrafficCalculator extends TaskBase
{
    /**
     * Первый день расчетного месяца
     */
    protected Calendar startMonth;

    /**
     * Последний день расчетного месяца
     */
    protected Calendar endMonth;

    /**
     * Код модуля
     */
    protected int mid;

    /**
     * Ключ: код максимальной услуги, значение: список услуг, по которым
     * считается трафик.
     */
    private ParameterMap maxTraffics;

    /**
     * Built on the run's pooled connection; getTreeSet uses it to load contract tariff trees.
     */
    private ContractManager contractManager;

    private Preferences moduleSetup;

    /**
     * Comma-separated contract ids, spliced into the SQL IN clause and passed on to balance and
     * detail writing. When blank, the contract_service query is not filtered by contract.
     */
    private String cids;

    @Override
    public String getDescription()
    {
        // mid shows 0 until executeTask reads it, and cids prints as null if setCids was never
        // called.
        return defaultDescription + "Модуль " + getModule() + ". " + "Задача обсчета максимальный трафиков. " + "Код модуля " + mid + ". "
            + "Коды договоров: " + cids;
    }

    /**
     * Возвращает через запятую коды услуг модуля, для которых в настройке
     * max.traffic. ничего не указано и которые не перечислены в service.recalc.ignore.
     * @param con - соединение с БД
     * @param mid - код модуля
     * @param moduleConfig - конфигурация модуля
     * @return коды услуг через запятую
     */
    public static final String getModuleServicesWithoutMaxTraf(Connection con,
        int mid, Preferences moduleConfig)
    {
        // Only keys of max.traffic. are checked, so a service listed inside some max.traffic value
        // is still returned. For example, module services 1, 2, 3 and 4, with max.traffic.2 set
        // and service.recalc.ignore = 4, give 1,3.
        StringBuilder result = new StringBuilder();
        ParameterMap maxTraffics = moduleConfig.sub("max.traffic.");
        List<String> ignoreService = Utils.toList(moduleConfig.get("service.recalc.ignore"));

        for(Service service: ModuleCache.getInstance().getModuleServicesList(mid))
        {
            int serviceId = service.getId();

            // Both lookups use the id as a decimal string, so a config entry written differently,
            // for example with leading zeros, does not match.
            if (maxTraffics.get(String.valueOf(serviceId)) == null
                    && !ignoreService.contains(String.valueOf(service.getId())))
            {
                if (result.length() > 0)
                {
                    result.append(",");
                }
                result.append(serviceId);
            }
        }
        return result.toString();
    }

    public void setCids(String cids)
    {
        this.cids = cids;
    }

    /**
     * Clears tariff trees cache.
     */
    @Override
    protected boolean initTask()
    {
        TariffTreesCache.getCache().clearCache();
        return true;
    }

    @Override
    protected void executeTask()
    {
        Connection con = setup.getDBConnectionFromPool();
        Connection conSlave = setup.getDBSlaveConnectionFromPool();
        try
        {
            // The month is the one holding the hour before the operating time. An operating time
            // of 00:30 on the first of a month steps back into the previous month, so a run just
            // after midnight bills the month that just ended. Only the day and hour are reset, so
            // minutes and seconds of the operating time stay in both bounds.
            startMonth = (Calendar) getOperatingTime().clone();
            startMonth.add(Calendar.HOUR_OF_DAY, -1);
            startMonth.set(Calendar.DAY_OF_MONTH, 1);
            startMonth.set(Calendar.HOUR_OF_DAY, 0);
            // endMonth is the first of the next month minus one day, i.e. the month's last day, so
            // both bounds are inclusive.
            endMonth = (Calendar) startMonth.clone();
            endMonth.add(Calendar.MONTH, 1);
            endMonth.add(Calendar.DAY_OF_YEAR, -1);
            mid = taskSetup.getInt("mid", -1);
            // Without a positive mid the run stops here, and the finally block still returns both
            // connections.
            if (mid <= 0)
            {
                getLogger().error("Param mid NOT Found in task config");
                return;
            }
            moduleSetup = new ModuleSetup(con, mid);

            maxTraffics = moduleSetup.sub("max.traffic.");
            // Keys are max service ids and values are the services string passed unchanged to
            // getMaxServiceAmount; with no entries there is nothing to charge.
            if (maxTraffics.entrySet().size() == 0)
            {
                getLogger().error("No max traffics defined!");
                return;
            }
            if (getLogger().isDebugEnabled())
            {
                for (Map.Entry<String, String> me : maxTraffics.entrySet())
                {
                    getLogger().debug("{} => {}", me.getKey(), me.getValue());
                }
            }

            contractManager = new ContractManager(con);

            // Costs for all max services and contracts collect here and are written once after the
            // loop, so nothing is charged if an exception aborts the loop first.
            ServiceCostCache costCache = new ServiceCostCache();
            // договора, по которым был выполнен расчет
            Set<Integer> affectedContracts = new HashSet<Integer>();
            // Ids of the processed max services, for example 7,9, which limit the services
            // setAccount writes.
            StringBuilder maxSids = new StringBuilder(20);

            // параметры расчета услуги для отчета
            Map<TariffDetailKey, TariffDetailValue> tariffDetailMap = new HashMap<TariffDetailKey, TariffDetailValue>(1024);
            Set<Integer> tariffDetailRangeTakeAllSet = TariffDetailUtils.getCostTypeRangeTakeAllIdSet(moduleSetup);

            for (Map.Entry<String, String> me : maxTraffics.entrySet())
            {
                // A key that is not a number parses as 0 and is still processed as service 0.
                int maxService = Utils.parseInt(me.getKey(), 0);
                String services = me.getValue();
                if (maxSids.length() > 0)
                    maxSids.append(",");
                maxSids.append(maxService);
                getLogger().info("Processing service " + maxService);
                processService(con, maxService, services, costCache, affectedContracts, tariffDetailMap);
            }

            BalanceUtils bu = new BalanceUtils(con);
            // Writes the accumulated costs for the month starting at startMonth, limited to
            // maxSids and cids.
            bu.setAccount(con, getLogger(), startMonth, costCache, maxSids.toString(), cids, null);
            bu.close();

            TariffDetailUtils.flushTariffDetail(getLogger(), getModule(),
                Setup.getSetup(), moduleSetup, con, mid, startMonth, endMonth, cids, 0L,
                tariffDetailMap, tariffDetailRangeTakeAllSet, 2);
        }
        catch (Exception e)
        {
            getLogger().error(e.getMessage(), e);
        }
        finally
        {
            ServerUtils.closeConnection(con, conSlave);
        }
    }


    private void processService(Connection con, int maxService, String services, ServiceCostCache costCache,
            Set<Integer> affectedCotracts, final Map<TariffDetailKey, TariffDetailValue> tariffDetailMap) throws SQLException, BGException
    {
        String andCidPart = "";
        if (Utils.notBlankString(cids))
            andCidPart = " AND cid IN (" + cids + ")";

        String query = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        // Selects rows active on any day of the month: started no later than endMonth and ended no
        // earlier than startMonth, with NULL meaning open. For example, a service running from the
        // 20th of the month into the next year matches.
        query = "SELECT cid, date1, date2 FROM contract_service WHERE sid=? AND (date1 IS NULL OR date1<=?) AND (date2 IS NULL OR date2>=?) " +
                andCidPart;
        ps = con.prepareStatement(query);
        ps.setInt(1, maxService);
        ps.setDate(2, TimeUtils.convertCalendarToSqlDate(endMonth));
        ps.setDate(3, TimeUtils.convertCalendarToSqlDate(startMonth));
        rs = ps.executeQuery();

        // Statuses counted as suspended for this module; for each contract they give the
        // suspension periods inside the month, which feed part_tariff_suspended.
        Set<Integer> suspendedOrClosed = StatusCache.getInstance().getModuleSuspendStatusSet(mid);
        try (ContractStatusDao contractStatusDao = new ContractStatusDao(con))
        {
            while(rs.next())
            {
                int contractId = rs.getInt(1);

                List<Period> suspendPeriodList = contractStatusDao.getPeriodList(contractId,
                        0, suspendedOrClosed, startMonth.getTime(), endMonth.getTime());

                // date1 and date2 are the service's own start and end, null when open. They are
                // clamped to the month further down, and the clamped values carry over into the
                // next tariff entry.
                Calendar date1 = TimeUtils.convertDateToCalendar(rs.getDate(2));
                Calendar date2 = TimeUtils.convertDateToCalendar(rs.getDate(3));

                getLogger().debug("contractId: {}", contractId);

                // Tree sets are cached per contract, so a contract with several max services
                // reuses the same trees, which are reset only when first loaded.
                TariffTreeSet treeSet = getTreeSet(contractId);
                // перебираем тарифы договора
                for (TariffTreeSet.TariffSetEntry entry : treeSet.getEntries())
                {
                    Period tariffPeriod = new Period();
                    tariffPeriod.setDateFrom(entry.getDateFrom());
                    tariffPeriod.setDateTo(entry.getDateTo());
                    if (getLogger().isDebugEnabled())
                    {
                        getLogger().debug("Tariff period: {}", TimeUtils.formatPeriod(tariffPeriod.getDateFrom(), tariffPeriod.getDateTo()));
                    }
                    // пропускаем будущий период, который начинается после окончания расчета
                    if ( tariffPeriod.getDateFrom() != null && TimeUtils.dateBefore(endMonth, tariffPeriod.getDateFromCalendar()))
                    {
                        continue;
                    }
                    // сбрасываем дату начала периода, если она не позже даты начала расчета
                    if ( tariffPeriod.getDateFrom() != null && TimeUtils.dateBeforeOrEq(tariffPeriod.getDateFromCalendar(), startMonth) )
                    {
                        // After these steps dateFrom is null or inside the month, and dateTo is
                        // null or not after endMonth. For example, a tariff running from before
                        // the month to its 15th becomes null to the 15th.
                        tariffPeriod.setDateFrom(null);
                    }
                    // сбрасываем дату окончания периода, если она позже даты окончания расчета
                    if ( tariffPeriod.getDateTo() != null && TimeUtils.dateBefore(endMonth, tariffPeriod.getDateToCalendar()))
                    {
                        tariffPeriod.setDateTo(null);
                    }
                    // пропускаем период, когда услуга уже не подключена
                    if (tariffPeriod.getDateFrom() != null && date2 != null && TimeUtils.dateBefore(date2, tariffPeriod.getDateFromCalendar()))
                    {
                        getLogger().debug("Skipping service already stop");
                        continue;
                    }
                    // пропускаем период, когда услуга еще не была подключена
                    if (tariffPeriod.getDateTo() != null && date1 != null && TimeUtils.dateBefore(tariffPeriod.getDateToCalendar(), date1))
                    {
                        getLogger().debug("Skipping service not start");
                        continue;
                    }
                    if (getLogger().isDebugEnabled())
                    {
                        getLogger().debug("Process period: " + TimeUtils.formatPeriod(tariffPeriod.getDateFrom(), tariffPeriod.getDateTo()));
                    }
                    // Запускаем обсчет
                    TariffModuleTree tree = entry.getTree();
                    // The subclass measures usage for the clipped period, and its result feeds
                    // both the tree request and the cost formula below.
                    long amount = getMaxServiceAmount(contractId, tariffPeriod, services);

                    // The request time is the period end, or endMonth for a period left open at
                    // the end.
                    Calendar time = tariffPeriod.getDateToCalendar();

                    if (time == null)
                    {
                        time = endMonth;
                    }
                    getLogger().debug("Amount: {}", amount);

                    initTree(tree, contractId, time, maxService, amount);

                    TariffRequest req = new TariffRequest();
                    req.setRequestParam("cid", contractId);
                    req.setRequestParam("time", time);
                    req.setRequestParam("sid", maxService);
                    req.setRequestParam("amount", amount);
                    req.setRequestParam("action", "calculate");
                    // Clamping date1 and date2 to the month gives the service's billed days. For
                    // example, in a 30-day month with the service starting on the 11th, if
                    // daysDelta gives 19 then days is 20 and part is 20/30. part is sent only for
                    // a partial month.
                    if (date1 == null || TimeUtils.dateBefore(date1, startMonth))
                    {
                        date1 = startMonth;
                    }
                    if (date2 == null || TimeUtils.dateBefore(endMonth, date2))
                    {
                        date2 = endMonth;
                    }
                    int days = TimeUtils.daysDelta(date1, date2) + 1;
                    int daysInMonth = startMonth.getActualMaximum(Calendar.DATE);
                    if (days < daysInMonth)
                    {
                        req.setRequestParam("part", (float) days / daysInMonth);
                    }

                    // коэффициент использования тарифного плана
                    req.setRequestParam("part_tariff", entry.getPartOnPeriod(startMonth, endMonth));
                    // коэффициент использования тарифного плана с учетом приостановок
                    req.setRequestParam("part_tariff_suspended",
                            entry.getPartOnPeriod(startMonth, endMonth, suspendPeriodList));

                    tree.processRequest(req);
                    // Only accepted requests add cost, mark the contract as affected, and record
                    // detail.
                    if (req.wasAccepted())
                    {
                        Float costAmount = (Float) req.getResponseParam("costAmount");
                        Float cost = (Float) req.getResponseParam("cost");
                        Long divisor = (Long) req.getResponseParam("divisor");
                        // costAmount takes priority; otherwise cost per divisor units is scaled,
                        // so amount 5000, cost 2.0 and divisor 1000 give 10.0. If neither applies,
                        // recordCost stays -1 and no cost is added, yet the contract is still
                        // marked and detail is still recorded with -1.
                        double recordCost = -1.0;
                        if (costAmount != null)
                        {
                            recordCost = costAmount;
                        }
                        else if (cost != null && divisor != null && divisor > 0)
                        {
                            recordCost = amount * cost / divisor;
                        }
                        if(recordCost >= 0)
                        {
                            // суммирование начислений для начисления по кол-ву трафика
                            CostSum am = new CostSum(contractId, maxService, BigDecimal.valueOf(recordCost));
                            costCache.addAmount(am);
                        }
                        affectedCotracts.add(contractId);

                        // формирование детализации
                        TariffDetailUtils.putTariffDetail(tariffDetailMap,
                            req, contractId, maxService, recordCost, amount);
                    }
                }
            }
        }
        ps.close();
    }

    /**
     * Called once for each processed tariff period, just before the calculate request, with the
     * same cid, time, service and amount.
     */
    protected void initTree(TariffModuleTree tree, int cid, Calendar time, int maxService, long amount)
    {
        // do nothing
    }

    /**
     * Cache of tariff tree sets by contract id. Nothing in this class clears it, so a later run on
     * the same instance reuses sets built for the earlier startMonth.
     */
    private Map<Integer, TariffTreeSet> treeSetMap = new HashMap<Integer, TariffTreeSet>();

    private TariffTreeSet getTreeSet(int cid)
    {
        TariffTreeSet result = treeSetMap.get(cid);
        if (result == null)
        {
            // Loaded for startMonth; each tree then gets one reset request before any calculate
            // request for this contract.
            result = contractManager.getRealtimeTariffTreeSet(cid, startMonth.getTime(), getModule(), mid, true);
            treeSetMap.put(cid, result);
            TariffRequest request = new TariffRequest();
            request.setRequestParam("action", "reset");
            request.setRequestParam("cid", cid);
            for (TariffModuleTree tree : result.getTreeList())
            {
                tree.processRequest(request);
            }
        }
        return result;
    }

    /**
     * Возвращает модуль (приложение), от имени которого
     * запускается задача.
     *
     * @return модуль
     */
    protected abstract String getModule();

    /**
     * Receives the clipped tariff period, where a null bound means the period reaches the month
     * edge or has no bound, plus the raw services string from the max.traffic entry. The result is
     * the amount given to the tree and the cost formula.
     */
    protected abstract long getMaxServiceAmount(int contractId, Period period,
        String services);
}
