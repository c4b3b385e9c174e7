/*
 * Rebuilds a contract's monthly range-traffic rows from the per-day detail table rather than from
 * the in-memory entry. flushContract sums the detail amounts per tree node and range key. For each
 * pair, updateRangeFromDetail adds the previous month's amount and writes the total through the
 * base class's update-then-insert. Monthly rows whose node or key did not appear are then deleted.
 * The summing statement is prepared on the first flush, reused for later contracts, and closed
 * after the base statements.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.range;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffWorkerContext;
import ru.seltevo.common.TimeUtils;

public abstract class RangeRecalculateDayManager extends RangeRecalculateManager {

    /**
     * Created lazily by the first flushContract call and closed in close.
     */
    protected PreparedStatement selectSumRangeTraffsPS;

    public RangeRecalculateDayManager(Connection con, Date dateFrom, Date dateTo, int moduleId, RangeManager manager) throws SQLException {
        super(con, dateFrom, dateTo, moduleId, manager);
    }

    /**
     * Unlike the base version, this neither deletes detail rows for unflushed days nor clears the
     * recorded days. With no detail rows, both sets stay empty, become {-1} in
     * deleteInvalidRangeTraffs, and so every monthly row of the contract is deleted.
     */
    @Override
    public void flushContract(int contractId) throws SQLException, BGException {
        TariffWorkerContext workerContext = (TariffWorkerContext) ServerContext.get();

        if (selectSumRangeTraffsPS == null) {
            // Sums across every day in the detail table for the contract, with no day filter; the
            // subclass picks the table through initTableNames.
            String query = "SELECT SUM(amount), treeNodeId, rangeKey  FROM " + trafficRangeDetailTableName
                    + " WHERE contractId = ?  GROUP BY treeNodeId, rangeKey";
            selectSumRangeTraffsPS = con.prepareStatement(query);
        }
        int idx = 1;
        selectSumRangeTraffsPS.setInt(idx++, contractId);

        ResultSet rs = selectSumRangeTraffsPS.executeQuery();
        Set<Long> affectedKeys = new HashSet<>();
        Set<Long> affectedNodes = new HashSet<>();
        while (rs.next()) {
            long amount = rs.getLong(1);
            long treeNodeId = rs.getLong(2);
            long rangeKey = rs.getLong(3);
            updateRangeFromDetail(contractId, workerContext, affectedKeys, affectedNodes, amount, treeNodeId, rangeKey);

        }
        rs.close();

        deleteInvalidRangeTraffs(contractId, affectedKeys, affectedNodes);
    }

    protected void updateRangeFromDetail(int contractId, final TariffWorkerContext workerContext, Set<Long> affectedKeys, Set<Long> affectedNodes, long amount, long treeNodeId, long rangeKey)
            throws BGException, SQLException {
        TrafficRangeEntry trafficRangeEntry = manager.getRangedTrafficEntry(contractId);
        TrafficRangeKey key = new TrafficRangeKey(treeNodeId, rangeKey);
        // Example: detail sum 300 plus previous-month amount 200 gives a stored amount of 500,
        // with maxAmount from getMaxAmount.
        long maxAmount = getMaxAmount(contractId, workerContext, treeNodeId, trafficRangeEntry, key);

        TrafficRange prevRange = manager.getPrevMonthTraffic(TimeUtils.getStartMonth(dateFrom), workerContext, contractId, treeNodeId, rangeKey);
        amount += prevRange.amount;
        TrafficRange value = new TrafficRange(0, amount, maxAmount);

        updateRangeTraffic(contractId, key, value);
        affectedKeys.add(key.getKey());
        affectedNodes.add(key.getTreeNodeId());
    }

    /**
     * Returns 0 when the contract has no cached entry or the entry already holds this key. Only a
     * cached entry that lacks the key leads to the manager's current ranged traffic, whose
     * maxAmount is used.
     */
    private long getMaxAmount(int contractId, final TariffWorkerContext workerContext, long treeNodeId, TrafficRangeEntry trafficRangeEntry, TrafficRangeKey key) throws BGException {
        long maxAmount = 0L;
        TrafficRange monthValue = new TrafficRange(0, 0, 0);
        if (trafficRangeEntry != null) {
            monthValue = trafficRangeEntry.getTarfficRange(key);
            if (monthValue == null) {
                monthValue = manager.getCurrentRangedTraffic(workerContext, contractId, treeNodeId, key.getKey());
                maxAmount = monthValue.maxAmount;
            }
        }
        return maxAmount;
    }

    @Override
    public void close() throws SQLException {
        super.close();
        if (selectSumRangeTraffsPS != null) {
            selectSumRangeTraffsPS.close();
        }
    }

}
