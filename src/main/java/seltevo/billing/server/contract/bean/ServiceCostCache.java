/*
 * Sums costs in memory per CostSum key and folds them into per-contract totals. addAmount merges
 * each CostSum into the map, and getContractAccounts groups the stored entries by contract id;
 * both hold the object's lock.
 */
package seltevo.billing.server.contract.bean;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ru.seltevo.common.Utils;

public class ServiceCostCache {
    private HashMap<String, CostSum> amountMap = new HashMap<String, CostSum>(200, 100);

    public synchronized void addAmount(CostSum costSum) {
        // Zero costs are dropped, so a key that only ever got zero has no entry, and getAmount
        // returns null for it.
        if (BigDecimal.ZERO.compareTo(costSum.cost) != 0) {
            String key = costSum.getKey();
            CostSum cacheCostSum = amountMap.get(key);
            if (cacheCostSum == null) {
                // The first CostSum for a key is stored as the entry itself and later costs are
                // added into it, so the caller's object changes afterwards: 10 then 2.5 for one
                // key leaves one entry costing 12.5.
                cacheCostSum = costSum;
                amountMap.put(key, cacheCostSum);
            } else
                cacheCostSum.cost = cacheCostSum.cost.add(costSum.cost);
        }
    }

    /**
     * Each cost is rounded before it is summed per contract, so the total is the sum of rounded
     * values, not the rounded sum. This method is synchronized with addAmount.
     */
    public synchronized Map<Integer, BigDecimal> getContractAccounts() {
        Map<Integer, BigDecimal> result = new HashMap<Integer, BigDecimal>();
        for (CostSum costSum : amountMap.values()) {
            BigDecimal currentAccount = Utils.maskNull(result.get(costSum.contractId));
            currentAccount = currentAccount.add(Utils.roundBigDecimalSumm(costSum.cost));
            result.put(costSum.contractId, currentAccount);
        }
        return result;
    }

    public CostSum getAmount(int contractId, int serviceId) {
        // A throwaway zero-cost CostSum is built just to compute the key, so lookups rely on the
        // key ignoring the cost.
        return amountMap.get(new CostSum(contractId, serviceId, BigDecimal.ZERO).getKey());
    }

    public Collection<CostSum> getAmounts() {
        // Returns the map's live values view, so later additions show in it and removing from it
        // removes cache entries.
        return amountMap.values();
    }
}
