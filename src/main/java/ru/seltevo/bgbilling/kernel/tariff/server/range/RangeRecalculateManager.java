/*
 * Writes a contract's range traffic during a recalculation over dateFrom..dateTo. flushDay turns
 * the per-key deltas in the contract's in-memory entry into rows of a per-day detail table.
 * flushContract writes each key's accumulated amount into the monthly table for the year and month
 * of dateFrom. Both follow their writes with deletes that drop rows for nodes, keys or days not
 * written in this pass. Days recorded by flushDay, or handed in through
 * setAffectedDaysForContract, are cleared by flushContract, so a contract's day flushes must come
 * before its contract flush.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.range;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public abstract class RangeRecalculateManager implements AutoCloseable {

    private static final Logger logger = LogManager.getLogger();
    protected int moduleId;
    protected Connection con;
    protected Date dateFrom;
    protected Date dateTo;

    /**
     * Both detail statements are prepared on the first flushDay call and reused after that.
     */
    private PreparedStatement insertRangeTraffsDetailPS;
    private PreparedStatement updateRangeTraffsDetailPS;
    private PreparedStatement insertRangeTraffsPS;
    private PreparedStatement updateRangeTraffsPS;
    /**
     * Days flushed for the current contract since the last flushContract; detail rows for other
     * days in the window are deleted.
     */
    private Set<Integer> affectedDaysForContract = new HashSet<>();

    private Set<Integer> affectedContracts = new HashSet<>();

    protected RangeManager manager;

    protected String trafficRangeTableName;

    protected String trafficRangeDetailTableName;

    public RangeRecalculateManager(Connection con, Date dateFrom, Date dateTo, int moduleId, RangeManager manager) throws SQLException {
        this.con = con;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.moduleId = moduleId;
        this.manager = manager;
        // Must run before init, whose SQL concatenates the table names. The override runs before
        // the subclass constructor body, so it cannot rely on subclass fields being set.
        initTableNames(dateFrom, moduleId);

        init();
    }

    protected abstract void initTableNames(Date dateFrom, int moduleId);

    private void init() throws SQLException {
        // counter grows by one on each update. The trailing condition copies the row's counter
        // into the MySQL session variable @counter while matching, and it excludes rows whose
        // counter is NULL.
        updateRangeTraffsPS = con.prepareStatement("UPDATE " + trafficRangeTableName
                + " SET amount=?, maxAmount=?,  counter=counter + 1 WHERE contractId=? AND treeNodeId=? AND rangeKey=?  " + "AND yy =? AND mm=? " + "AND (@counter:=counter) IS NOT NULL");

        // INSERT ... SET is MySQL syntax; updateRangeTraffic starts counter at 1.
        insertRangeTraffsPS = con.prepareStatement("INSERT INTO " + trafficRangeTableName +
                " SET contractId=?, treeNodeId=?, rangeKey=?, amount=?, yy=?, mm=?, counter=?, maxAmount=?");
    }

    /**
     * First records the day. It then sums the nonzero deltas per key into a fresh map and writes
     * each sum as that day's detail row, updating first and inserting when nothing matched.
     * Finally it deletes the contract's rows for that day whose node or key was not written.
     */
    public void flushDay(int contractId, int day) throws SQLException {
        if (insertRangeTraffsDetailPS == null) {
            insertRangeTraffsDetailPS = con.prepareStatement("INSERT INTO " + trafficRangeDetailTableName + " ( contractId, treeNodeId, rangeKey, day, amount  )  VALUES (?,?,?,?,?)");
        }

        if (updateRangeTraffsDetailPS == null) {
            updateRangeTraffsDetailPS = con.prepareStatement("UPDATE " + trafficRangeDetailTableName + " SET  amount=? WHERE  contractId = ? AND treeNodeId = ? AND rangeKey = ? AND day = ?");
        }

        affectedDaysForContract.add(day);

        TrafficRangeEntry trafficRangeEntry = manager.getRangedTrafficEntry(contractId);
        Set<Long> affectedTreenodes = new HashSet<>();
        Set<Long> affectedKeys = new HashSet<>();

        if (trafficRangeEntry != null) {
            Map<TrafficRangeKey, TrafficRange> rangeTrafsMap = new HashMap<TrafficRangeKey, TrafficRange>();

            // Накапливаем дельты
            for (Map.Entry<TrafficRangeKey, TrafficRange> entry : trafficRangeEntry.entrySet()) {
                TrafficRangeKey key = entry.getKey();
                TrafficRange value = entry.getValue();
                // Only the unflushed delta is written per day, not the running amount.
                long delta = value.delta;
                if (delta == 0) {
                    continue;
                }
                // range modes 11-15 are skipped
                switch (TrafficRangeKey.getMode(key.getKey())) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        continue;
                }

                // The map holds new TrafficRange objects, so the entry's own objects change only
                // by having their delta reset.
                addDeltaToMap(rangeTrafsMap, key, value);
                // Zeroing the delta keeps a later flushDay from writing the same traffic again.
                // The entry's delta flag is cleared only if at least one delta was consumed.
                value.delta = 0;
                trafficRangeEntry.delta = false;
            }

            // Обновляем или добавляем записи
            for (Map.Entry<TrafficRangeKey, TrafficRange> entry : rangeTrafsMap.entrySet()) {
                TrafficRangeKey key = entry.getKey();
                TrafficRange value = entry.getValue();
                if (value.amount == 0) {
                    continue;
                }

                affectedTreenodes.add(key.getTreeNodeId());
                affectedKeys.add(key.getKey());

                int idx = 1;
                updateRangeTraffsDetailPS.setLong(idx++, value.amount);
                updateRangeTraffsDetailPS.setInt(idx++, contractId);
                updateRangeTraffsDetailPS.setLong(idx++, key.getTreeNodeId());
                updateRangeTraffsDetailPS.setLong(idx++, key.getKey());
                updateRangeTraffsDetailPS.setInt(idx++, day);

                // A result of 0 means no row yet exists for this contract, node, key and day, so
                // one is inserted.
                if (updateRangeTraffsDetailPS.executeUpdate() == 0) {
                    idx = 1;
                    insertRangeTraffsDetailPS.setInt(idx++, contractId);
                    insertRangeTraffsDetailPS.setLong(idx++, key.getTreeNodeId());
                    insertRangeTraffsDetailPS.setLong(idx++, key.getKey());
                    insertRangeTraffsDetailPS.setInt(idx++, day);
                    insertRangeTraffsDetailPS.setLong(idx++, value.amount);
                    insertRangeTraffsDetailPS.executeUpdate();
                }
            }
        }

        // An empty IN () list is invalid SQL, so -1 stands in. With nothing written, every row of
        // this contract and day is deleted, unless its node and key are both -1.
        if (affectedTreenodes.size() == 0) {
            affectedTreenodes.add(-1L);
        }
        if (affectedKeys.size() == 0) {
            affectedKeys.add(-1L);
        }
        PreparedStatement deleteInvalidRangeTraffsDetailForContractAndDayPS = con.prepareStatement(" DELETE FROM " + trafficRangeDetailTableName
                + " WHERE contractId = ?  AND day = ? AND  ( treenodeId not in (" + Utils.toString(affectedTreenodes) + ") OR rangeKey not in (" + Utils.toString(affectedKeys) + ") ) ");
        int idx = 1;
        deleteInvalidRangeTraffsDetailForContractAndDayPS.setInt(idx++, contractId);
        deleteInvalidRangeTraffsDetailForContractAndDayPS.setInt(idx++, day);
        deleteInvalidRangeTraffsDetailForContractAndDayPS.executeUpdate();
        deleteInvalidRangeTraffsDetailForContractAndDayPS.close();
    }

    /**
     * Writes each key's total amount, not its delta, into the monthly table. Keys with zero amount
     * and modes 11 to 15 are skipped. It then deletes monthly rows not written, deletes detail
     * rows for days not flushed, and resets the day set for the next contract.
     */
    public void flushContract(int contractId) throws SQLException, BGException {
        Set<Long> affectedKeys = new HashSet<Long>();
        Set<Long> affectedNodes = new HashSet<Long>();

        TrafficRangeEntry trafficRangeEntry = manager.getRangedTrafficEntry(contractId);
        if (trafficRangeEntry != null) {
            for (Map.Entry<TrafficRangeKey, TrafficRange> entry : trafficRangeEntry.entrySet()) {
                TrafficRangeKey key = entry.getKey();
                TrafficRange value = entry.getValue();
                if (value.amount == 0) {
                    continue;
                }

                // range modes 11-15 are skipped
                switch (TrafficRangeKey.getMode(key.getKey())) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        continue;
                }

                affectedKeys.add(key.getKey());
                affectedNodes.add(key.getTreeNodeId());

                updateRangeTraffic(contractId, key, value);
            }
        }

        if (affectedNodes.size() == 0) {
            affectedNodes.add(-1L);
        }
        if (affectedKeys.size() == 0) {
            affectedKeys.add(-1L);
        }

        deleteInvalidRangeTraffs(contractId, affectedKeys, affectedNodes);

        deleteRangeTraffsDetailForInvalidDays(contractId);
        affectedContracts.add(contractId);

        // The null check covers a null passed to setAffectedDaysForContract. A set handed in there
        // is cleared in place.
        if (affectedDaysForContract != null) {
            affectedDaysForContract.clear();
        }
    }

    /**
     * Keeps only monthly rows of dateFrom's month whose node and key both appear in the given
     * sets. An empty set becomes {-1}, which deletes all of the contract's rows for that month.
     */
    protected void deleteInvalidRangeTraffs(int contractId, Set<Long> affectedKeys, Set<Long> affectedNodes) throws SQLException {
        if (affectedKeys.size() == 0) {
            affectedKeys.add(-1l);
        }
        if (affectedNodes.size() == 0) {
            affectedNodes.add(-1l);
        }

        int yy = TimeUtils.convertDateToCalendar(dateFrom).get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March gives 2 and is stored as 3.
        int mm = TimeUtils.convertDateToCalendar(dateFrom).get(Calendar.MONTH) + 1;
        int idx = 1;

        PreparedStatement deleteInvalidRangeTraffsForContractPS = con.prepareStatement(
                "DELETE FROM " + trafficRangeTableName + " WHERE contractId=?  " + "AND yy = ? AND mm = ?  AND ( treeNodeId NOT IN ("
                        + Utils.toString(affectedNodes) + ")  OR rangeKey not IN(" + Utils.toString(affectedKeys) + ") )");

        deleteInvalidRangeTraffsForContractPS.setInt(idx++, contractId);
        deleteInvalidRangeTraffsForContractPS.setInt(idx++, yy);
        deleteInvalidRangeTraffsForContractPS.setInt(idx++, mm);
        deleteInvalidRangeTraffsForContractPS.executeUpdate();
        deleteInvalidRangeTraffsForContractPS.close();
    }

    protected void deleteRangeTraffsDetailForInvalidDays(int contractId) throws SQLException {
        if (logger.isDebugEnabled()) {
            logger.debug("this.affectedDaysForContract = " + this.affectedDaysForContract);
        }
        // A null or empty day set becomes {-1}, so every detail row of the contract inside the day
        // window is deleted.
        Set<Integer> affectedDaysForContract = ((this.affectedDaysForContract != null && this.affectedDaysForContract.size() > 0) ? this.affectedDaysForContract : Collections.singleton(-1));
        PreparedStatement deleteInvalidRangeTraffsDetailForContract = con.prepareStatement(" DELETE FROM " + trafficRangeDetailTableName + " WHERE contractId = ? "
                + " AND day NOT IN(" + Utils.toString(affectedDaysForContract) + " )  AND day >= ? AND day <= ? ");

        Calendar calFrom = TimeUtils.convertDateToCalendar(dateFrom);
        Calendar calTo = TimeUtils.convertDateToCalendar(dateTo);
        int dayFrom = calFrom.get(Calendar.DATE);
        int dayTo;
        // If TimeUtils.monthsDelta reports the same month, dateTo is treated as exclusive: the 5th
        // to the 20th covers days 5 to 19. Otherwise the window runs to the end of dateFrom's
        // month: 10 April to 3 May covers days 10 to 30.
        if (TimeUtils.monthsDelta(dateFrom, dateTo) == 0) {
            dayTo = calTo.get(Calendar.DATE) - 1;
        } else {
            dayTo = calFrom.getActualMaximum(Calendar.DATE);
        }

        int idx = 1;
        deleteInvalidRangeTraffsDetailForContract.setInt(idx++, contractId);
        deleteInvalidRangeTraffsDetailForContract.setInt(idx++, dayFrom);
        deleteInvalidRangeTraffsDetailForContract.setInt(idx++, dayTo);
        deleteInvalidRangeTraffsDetailForContract.executeUpdate();
        deleteInvalidRangeTraffsDetailForContract.close();
    }

    /**
     * Updates the monthly row keyed by contract, node, key and dateFrom's year and month, setting
     * amount and maxAmount. When no row matched, it inserts one with counter 1.
     */
    protected void updateRangeTraffic(int contractId, TrafficRangeKey key, TrafficRange value) throws SQLException {
        int yy = TimeUtils.convertDateToCalendar(dateFrom).get(Calendar.YEAR);
        int mm = TimeUtils.convertDateToCalendar(dateFrom).get(Calendar.MONTH) + 1;

        int idx = 1;

        updateRangeTraffsPS.setLong(idx++, value.amount);
        updateRangeTraffsPS.setLong(idx++, value.maxAmount);
        updateRangeTraffsPS.setInt(idx++, contractId);
        updateRangeTraffsPS.setLong(idx++, key.getTreeNodeId());
        updateRangeTraffsPS.setLong(idx++, key.getKey());
        updateRangeTraffsPS.setLong(idx++, yy);
        updateRangeTraffsPS.setLong(idx++, mm);
        if (updateRangeTraffsPS.executeUpdate() == 0) {
            idx = 1;
            insertRangeTraffsPS.setInt(idx++, contractId);
            insertRangeTraffsPS.setLong(idx++, key.getTreeNodeId());
            insertRangeTraffsPS.setLong(idx++, key.getKey());
            insertRangeTraffsPS.setLong(idx++, value.amount);
            insertRangeTraffsPS.setInt(idx++, yy);
            insertRangeTraffsPS.setInt(idx++, mm);
            insertRangeTraffsPS.setInt(idx++, 1);
            insertRangeTraffsPS.setLong(idx++, value.maxAmount);

            insertRangeTraffsPS.executeUpdate();
        }
    }

    /**
     * The first delta for a key creates a TrafficRange with amount equal to that delta and a copy
     * of maxAmount; later deltas for the same key add to that amount.
     */
    private TrafficRange addDeltaToMap(Map<TrafficRangeKey, TrafficRange> rangeTrafsMap, TrafficRangeKey key, TrafficRange value) {
        TrafficRange cachedValue = rangeTrafsMap.get(key);
        if (cachedValue == null) {
            cachedValue = new TrafficRange(0, value.delta, value.maxAmount);
            rangeTrafsMap.put(key, cachedValue);
        } else {
            cachedValue.amount += value.delta;
        }
        return cachedValue;
    }

    /**
     * Closes only the cached statements that were created; the delete statements are closed inside
     * their own methods.
     */
    @Override
    public void close() throws SQLException {
        if (updateRangeTraffsPS != null) {
            updateRangeTraffsPS.close();
        }
        if (insertRangeTraffsPS != null) {
            insertRangeTraffsPS.close();
        }
        if (insertRangeTraffsDetailPS != null) {
            insertRangeTraffsDetailPS.close();
        }
        if (updateRangeTraffsDetailPS != null) {
            updateRangeTraffsDetailPS.close();
        }

    }

    /**
     * Replaces the day set by reference: flushDay adds to the supplied set and flushContract
     * clears it.
     */
    public void setAffectedDaysForContract(Set<Integer> affectedDaysForContract) {
        this.affectedDaysForContract = affectedDaysForContract;
    }
}
