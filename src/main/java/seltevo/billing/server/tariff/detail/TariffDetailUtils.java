/*
 * Collects per-contract cost detail by cost type during tariff calculation and writes it to a
 * monthly tariff_detail table. processRequest runs inside tariff processing and appends
 * TariffDetailValue entries to the request's "costTypeList"; putTariffDetail then merges a
 * finished request into a map keyed by contract, cost type and service. flushTariffDetail clears
 * the month table and writes that map, then recalculates range-take-all cost types through
 * processTakeAllCostType, which runs fresh tariff requests to refill the same map. The
 * getCostType* helpers read the tariff_detail.cost_type.N settings of the module setup.
 */
package seltevo.billing.server.tariff.detail;

import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.tariff.TariffModuleTree;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.Set;

import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffTreeSet;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.old.TariffRequest;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class TariffDetailUtils {

    /**
     * тип расчёта типа затрат (параметр tariff_detail.cost_type.N.calc_type),
     * по умолчанию {@link #CALC_TYPE_COMMON}
     */
    @SuppressWarnings("javadoc")
    public static final int CALC_TYPE_COMMON = 1, CALC_TYPE_MAX = 2;

    /**
     * Records one tariff node's share of a request when the response carries a "costType"; without
     * it nothing is recorded. takedAmount and takedCost are what this node charged, while
     * nodeAmount, cost and divisor give the node's full price for its amount.
     */
    @SuppressWarnings("unchecked")
    public static final void processRequest(
        final TariffRequest request,
        final int cid,
        Integer serviceId,
        final long takedAmount,
        final float takedCost,
        final long nodeAmount,
        final float cost,
        final long divisor)
    {
        final Integer costType = (Integer)request.getResponseParam("costType");
        if(costType != null) {
            // A missing service id is stored as 0, so every entry has three int key parts.
            if(serviceId == null) {
                serviceId = 0;
            }

            List<TariffDetailValue> tariffDetailList = (List<TariffDetailValue>)request.getResponseParam("costTypeList");
            if(tariffDetailList == null) {
                // The list is kept on the response so later nodes of the same request append to
                // the same list; 4 is only the starting capacity.
                request.setResponseParam("costTypeList", tariffDetailList = new ArrayList<TariffDetailValue>(4));
            }

            // A node that took no amount adds no entry, though a newly created empty list stays on
            // the response.
            if(takedAmount > 0) {
                final Set<Integer> tariffDetailRangeTakeAllSet =
                        (Set<Integer>)request.getRequestParam("costTypeRangeTakeAllSet");
                // For cost types in the range-take-all set that processTakeAllCostType passes in,
                // the whole node amount is priced at the node rate, whatever was actually charged,
                // and marked notRangeAll false. Example: nodeAmount 2048, cost 1.5, divisor 1024
                // gives 2048*1.5/1024 = 3.0; casting to double first keeps the product in double
                // precision.
                if(tariffDetailRangeTakeAllSet != null && tariffDetailRangeTakeAllSet.contains(costType)) {
                    tariffDetailList.add(new TariffDetailValue(
                            cid,
                            costType,
                            serviceId,
                            nodeAmount,
                            (double)nodeAmount*cost/divisor,
                            false));
                } else {
                    // Ordinary cost types record the charged amount and cost and are marked
                    // notRangeAll true.
                    tariffDetailList.add(new TariffDetailValue(
                            cid,
                            costType,
                            serviceId,
                            takedAmount,
                            takedCost));
                }
            }
        }
    }

    /**
     * Merges the detail of one finished request into the map. The key uses the serviceId argument,
     * not the service stored in each list entry.
     */
    public static final void putTariffDetail(
        final Map<TariffDetailKey, TariffDetailValue> tariffDetailMap,
        final TariffRequest calcReq,
        final int contractId,
        final int serviceId,
        final double fullCost,
        final long fullAmount)
    {
        @SuppressWarnings("unchecked")
        final List<TariffDetailValue> tariffDetailValueList =
                (List<TariffDetailValue>)calcReq.getResponseParam("costTypeList");
        if(tariffDetailValueList != null) {
            // The indexed loop expects a random-access list; the assert is checked only when
            // assertions are enabled.
            assert tariffDetailValueList instanceof RandomAccess;
            for(int i = 0, n = tariffDetailValueList.size(); i < n; ++i) {
                final TariffDetailValue v = tariffDetailValueList.get(i);
                TariffDetailValue tariffDetailValue = tariffDetailMap.get(new TariffDetailKey(
                        contractId,
                        v.typeId,
                        serviceId));
                // The first entry for a key is stored as both key and value, copying the entry's
                // amount, cost and flag.
                if(tariffDetailValue == null) {
                    tariffDetailValue = new TariffDetailValue(contractId, v.typeId, serviceId, v.amount, v.cost, v.notRangeAll);
                    tariffDetailMap.put(tariffDetailValue, tariffDetailValue);
                } else if(tariffDetailValue.notRangeAll) {
                    tariffDetailValue.cost += v.cost;
                    tariffDetailValue.amount += v.amount;
                }
            }
        } else {
            // Without a list the whole fullCost and fullAmount go to the single response costType;
            // with neither, nothing is stored.
            final Integer costTypeId = (Integer)calcReq.getResponseParam("costType");
            if(costTypeId != null) {
                TariffDetailValue tariffDetailValue = tariffDetailMap.get(new TariffDetailKey(
                        contractId,
                        costTypeId,
                        serviceId));
                // Created with zero totals so the additions below give the first values.
                if(tariffDetailValue == null) {
                    tariffDetailMap.put(
                            tariffDetailValue = new TariffDetailValue(contractId, costTypeId, serviceId),
                            tariffDetailValue);
                }
                tariffDetailValue.cost += fullCost;
                tariffDetailValue.amount += fullAmount;
            }
        }
    }

    /**
     * Rewrites the month's tariff_detail table from the map and returns the number of map entries
     * before and after the range-take-all recalculation. On return the map holds the entries
     * produced by that recalculation.
     */
    public static final int flushTariffDetail(
        final Logger logger,
        final String module,
        final DefaultServerSetup setup,
        final Preferences moduleSetup,
        final Connection con,
        final int mid,
        final Calendar startMonth,
        final Calendar endMonth,
        final String workingContracts,
        final long groups,
        final Map<TariffDetailKey, TariffDetailValue> tariffDetailMap,
        final Set<Integer> tariffDetailRangeTakeAllSet,
        final int calcType) throws SQLException
    {
        logger.info("Flush tariff detail...");

        int result = 0;
        // The table name is derived from the month of startMonth and the module id mid.
        final String tariffDetailTableName = ServerUtils.getModuleMonthTableName(
                "tariff_detail",
                startMonth.getTime(),
                mid);

        // Only cost types whose calc_type equals calcType are cleared below.
        final Set<Integer> costTypes = getCostTypeIdSet(moduleSetup, calcType);
        final String costTypeIds = Utils.toString(costTypes);

        if(ServerUtils.tableExists(con, tariffDetailTableName)) {
            // These ALTERs bring an existing table to the current column layout; an SQLException,
            // such as the sid column already existing, is ignored so the flush goes on.
            Statement stmt = con.createStatement();
            try {
                stmt.executeUpdate("ALTER TABLE " + tariffDetailTableName + " MODIFY cost DECIMAL(12,5) NOT NULL");
            } catch (final SQLException e) {
            }
            try {
                stmt.executeUpdate("ALTER TABLE " + tariffDetailTableName + " ADD sid int(11) NOT NULL DEFAULT 0");
            } catch (final SQLException e) {
            }
            stmt.close();

            // With no configured cost types for this calcType, no rows are deleted.
            if(costTypes.size() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("DELETE tariff_detail.* FROM ");
                sb.append(tariffDetailTableName).append(" as tariff_detail ");
                // Deletion scope: the explicit contract list if given, else contracts whose group
                // bits share a bit with groups (groups 6 matches a contract with gr 2), else every
                // row of these cost types.
                if(Utils.notBlankString(workingContracts)) {
                    sb.append("WHERE tariff_detail.cid IN (" + workingContracts + ") AND ");
                } else if(groups != 0) {
                    sb.append("LEFT JOIN contract ON contract.id=tariff_detail.cid ");
                    sb.append("WHERE contract.gr&" + groups + ">0 AND ");
                } else {
                    sb.append("WHERE ");
                }
                sb.append("tariff_detail.cost_type_id IN (" + costTypeIds + ")");
                PreparedStatement ps = con.prepareStatement(sb.toString());
                ps.executeUpdate();
                ps.close();
            }
        } else {
            final String query =
                    "CREATE TABLE " + tariffDetailTableName + " (" +
                        "cid int(11) NOT NULL, " +
                        "sid int(11) NOT NULL, " +
                        "cost_type_id int(11) NOT NULL, " +
                        "amount bigint(20) NOT NULL, " +
                        "cost DECIMAL(12,5) NOT NULL, " +
                        "KEY cid (cid)" +
                    ")";
            // A new month table gets the same columns as the altered one.
            ServerUtils.checkAndCreatePeriodicTableName(con, tariffDetailTableName, query);
        }

        final Set<Integer> cids = new HashSet<Integer>(512);
        // lastCid avoids adding the same contract again when consecutive entries share it; the set
        // absorbs any other repeats.
        int lastCid = -1;

        PreparedStatement ps = con.prepareStatement(
                "INSERT INTO " + tariffDetailTableName + " (cid,cost_type_id,sid,amount,cost) VALUES (?,?,?,?,?)");
        // The first pass writes ordinary entries only; range-take-all entries are recalculated and
        // written afterwards.
        for(final TariffDetailValue v : tariffDetailMap.values()) {
            if(v.notRangeAll) {
                if(lastCid != v.cid) {
                    lastCid = v.cid;
                    cids.add(v.cid);
                }
                ps.setInt(1, v.cid);
                ps.setInt(2, v.typeId);
                ps.setInt(3, v.serviceId);
                ps.setLong(4, v.amount);
                ps.setDouble(5, v.cost);
                ps.executeUpdate();
            }
        }
        // Counts every map entry, including ones this pass skipped.
        result += tariffDetailMap.size();

        // The map is emptied so processTakeAllCostType fills it only with results of its
        // recalculation.
        tariffDetailMap.clear();

        processTakeAllCostType(
                logger,
                module,
                moduleSetup,
                con,
                mid,
                tariffDetailTableName,
                costTypeIds,
                workingContracts,
                startMonth,
                endMonth,
                cids,
                tariffDetailMap,
                tariffDetailRangeTakeAllSet,
                calcType);
        result += tariffDetailMap.size();

        // The second pass writes only range-take-all entries; ordinary entries produced by the
        // recalculation are counted but not written.
        for(final TariffDetailValue v : tariffDetailMap.values()) {
            if(!v.notRangeAll) {
                if(lastCid != v.cid) {
                    lastCid = v.cid;
                    cids.add(v.cid);
                }
                ps.setInt(1, v.cid);
                ps.setInt(2, v.typeId);
                ps.setInt(3, v.serviceId);
                ps.setLong(4, v.amount);
                ps.setDouble(5, v.cost);
                ps.executeUpdate();
            }
        }
        ps.close();

        logger.info("Flush tariff detail: [" + result + " records]");

        return result;
    }

    /**
     * пересчёт типов затрат с наложением лимитов на все услуги:
     * для договоров с настроенной услугой выполняется расчёт по тарифу,
     * результат помещается в tariffDetailMap
     *
     * @throws SQLException при ошибке работы с БД
     */
    private static final void processTakeAllCostType(
        final Logger logger,
        final String module,
        final Preferences moduleSetup,
        final Connection con,
        final int mid,
        final String tariffDetailTableName,
        final String costTypeIds,
        final String workingContracts,
        final Calendar startMonth,
        final Calendar endMonth,
        final Set<Integer> cids,
        final Map<TariffDetailKey, TariffDetailValue> tariffDetailMap,
        final Set<Integer> tariffDetailRangeTakeAllSet,
        int calcType) throws SQLException
    {
        final ContractManager contractManager = new ContractManager(con);

        for(final Integer costTypeRangeTakeAllId : tariffDetailRangeTakeAllSet) {
            // The service for the type comes from tariff_detail.cost_type.N.range_take_all.sid; a
            // missing or non-positive value skips the type.
            final int sid = moduleSetup.getInt("tariff_detail.cost_type." + costTypeRangeTakeAllId + ".range_take_all.sid", 0);
            if(sid > 0) {
                final Set<Integer> affectedContracts = new HashSet<Integer>();

                // Selects contract services overlapping the month: started by endMonth and not
                // ended before startMonth, with null dates open.
                PreparedStatement ps = con.prepareStatement(
                        "SELECT cid, date1, date2 FROM contract_service " +
                        "WHERE sid=? AND (date1 IS NULL OR date1<=?) AND (date2 IS NULL OR date2>=?)" +
                        (Utils.notBlankString(workingContracts) ? " AND cid IN (" + workingContracts + ")" : ""));
                ps.setInt(1, sid);
                ps.setDate(2, TimeUtils.convertCalendarToSqlDate(endMonth));
                ps.setDate(3, TimeUtils.convertCalendarToSqlDate(startMonth));
                /**
                 * обнуляем значения по типу затрат
                 */
                final PreparedStatement clearPS = con.prepareStatement(
                        "DELETE FROM " + tariffDetailTableName +
                        " WHERE " +
                        (Utils.notBlankString(workingContracts) ? " cid IN (" + workingContracts + ") AND " : "") +
                        "cost_type_id="+costTypeRangeTakeAllId);
                // Existing rows of this cost type, limited to workingContracts when given, are
                // deleted before recalculation, even when no contract has the service.
                clearPS.executeUpdate();
                clearPS.close();

                final ResultSet rs = ps.executeQuery();
                while(rs.next()) {
                    final int cid = rs.getInt(1);

                    // Each contract is calculated once per cost type; later service rows for it
                    // are skipped, so the first row's dates set the period.
                    if(affectedContracts.contains(cid)) {continue;}
                    Calendar fromDate = TimeUtils.convertDateToCalendar(rs.getDate(2));
                    Calendar toDate = TimeUtils.convertDateToCalendar(rs.getDate(3));
                    // The service period is clipped to the month, so fromDate is never before
                    // startMonth and toDate never after endMonth.
                    if(fromDate == null || TimeUtils.dateBefore(fromDate, startMonth)) {
                        fromDate = startMonth;
                    }
                    if(toDate == null || TimeUtils.dateBefore(endMonth, toDate)) {
                        toDate = endMonth;
                    }

                    /**
                     * запрос на расчёт по тарифному плану
                     */
                    final TariffRequest calcReq = new TariffRequest();
                    calcReq.setRequestParam("cid", cid);
                    calcReq.setRequestParam("action", "calculate");
                    calcReq.setRequestParam("month_time", startMonth);
                    // The request charges one unit scaled by part, the share of the month from
                    // fromDate to toDate as computed by TimeUtils.getPart.
                    final float part = TimeUtils.getPart(fromDate, toDate, startMonth, endMonth);
                    calcReq.setRequestParam("sid", sid);
                    calcReq.setRequestParam("time", fromDate);
                    calcReq.setRequestParam("amount", 1L);
                    calcReq.setRequestParam("part", part);
                    // Passing the set makes processRequest record these cost types at the full
                    // node price with notRangeAll false.
                    calcReq.setRequestParam("costTypeRangeTakeAllSet", tariffDetailRangeTakeAllSet);

                    // Uses the contract's tariff tree valid at fromDate; when there is none the
                    // contract records nothing but is still marked done.
                    final TariffTreeSet tts = contractManager.getRealtimeTariffTreeSet(cid, fromDate.getTime(), module, mid, true);
                    final TariffModuleTree tree = tts.getTree(fromDate.getTime());
                    if(tree != null) {
                        final TariffRequest tariffRequest = new TariffRequest();
                        tariffRequest.setRequestParam("cid", cid);
                        tariffRequest.setRequestParam("action", "reset");
                        // The tree is reset for the contract before calculating on it.
                        tree.processRequest(tariffRequest);
                        tree.processRequest(calcReq);

                        if(calcReq.wasAccepted()) {
                            /** убираем costType, чтобы учитывался только список costTypeList */
                            calcReq.dropResponseParam("costType");

                            // Results are keyed by the configured service sid; the zero totals
                            // matter only if the response has no costTypeList.
                            putTariffDetail(
                                    tariffDetailMap,
                                    calcReq,
                                    cid,
                                    sid,
                                    0,
                                    0);
                        }
                    }

                    affectedContracts.add(cid);
                }
                ps.close();
            }
        }
    }

    /**
     * возвращает список типов затрат, настроенных на схем
     *
     * @param moduleSetup - данные модуля
     * @return список id типов услуг
     */
    public static final Set<Integer> getCostTypeIdSet(final Preferences moduleSetup, final int calcType) {
        final Set<Integer> result = new HashSet<Integer>();
        final ParameterMap typeMap = moduleSetup.sub("tariff_detail.cost_type.");
        for(final Map.Entry<String, String> e : typeMap.entrySet()) {
            // Only keys that parse to a positive number count, that is the entry
            // tariff_detail.cost_type.N itself; its calc_type is read as "N.calc_type" and
            // defaults to CALC_TYPE_COMMON. Example: type 5 with calc_type 2 is included only when
            // calcType is CALC_TYPE_MAX.
            final int id = Utils.parseInt(e.getKey(), 0);
            if(id > 0) {
                final int _calcType = Utils.parseInt(typeMap.get(id + ".calc_type", null), CALC_TYPE_COMMON);
                if(calcType == _calcType) {
                    result.add(id);
                }
            }
        }
        return result;
    }

    /**
     * возвращает список типов затрат, настроенных на схем
     *
     * @param moduleSetup - данные модуля
     * @return список id типов услуг через запятую
     */
    public static final String getCostTypeIdString(final Preferences moduleSetup, final int calcType) {
        final Set<Integer> result = getCostTypeIdSet(moduleSetup, calcType);
        if(result.size() == 0) {
            return "";
        }
        final StringBuilder ids = new StringBuilder(result.size()*5);
        for(final Integer id : result) {
            ids.append(id).append(",");
        }
        // Drops the trailing comma, so {3, 7} becomes "3,7" or "7,3", following the set's
        // iteration order.
        if(ids.length() > 0) {
            ids.setLength(ids.length()-1);
        }
        return ids.toString();
    }

    /**
     * возвращает список услуг, настроенных на наложение лимитов
     *
     * @param moduleSetup - данные модуля
     * @return список id типов услуг
     */
    public static final Set<Integer> getCostTypeRangeTakeAllIdSet(final Preferences moduleSetup) {
        final Set<Integer> result = new HashSet<Integer>(8);
        final ParameterMap typeMap = moduleSetup.sub("tariff_detail.cost_type.");
        for(final Map.Entry<String, String> e : typeMap.entrySet()) {
            final int id = Utils.parseInt(e.getKey(), 0);
            // A type is included only when its range_take_all setting parses to exactly 1.
            if(id > 0 && Utils.parseInt(typeMap.get(id + ".range_take_all", null), 0) == 1) {
                result.add(id);
            }
        }
        return result;
    }
}
