/*
 * Holds a cost summed for one contract and service pair, with getKey giving a string that
 * identifies the pair.
 */
package seltevo.billing.server.contract.bean;

import java.math.BigDecimal;

public class CostSum {
    public int contractId;
    public int serviceId;
    public BigDecimal cost;

    public CostSum(int contractId, int serviceId, BigDecimal cost) {
        this.contractId = contractId;
        this.serviceId = serviceId;
        this.cost = cost;
    }

    /**
     * Joins the two ids with an underscore: contract 15 and service 3 give "15_3"; the capacity 6
     * is only an initial size.
     */
    public String getKey() {
        StringBuffer key = new StringBuffer(6);
        key.append(contractId);
        key.append("_");
        key.append(serviceId);

        return key.toString();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("contractId=").append(contractId);
        builder.append("; serviceId=").append(serviceId);
        builder.append("; cost=").append(cost);

        return builder.toString();
    }
}
