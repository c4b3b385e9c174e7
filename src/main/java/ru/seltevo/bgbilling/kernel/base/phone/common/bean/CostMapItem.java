package ru.seltevo.bgbilling.kernel.base.phone.common.bean;

import java.math.BigDecimal;

/**
 * Узел дерева карты стоимостей: код (префикс номера) и его стоимость.
 */
public class CostMapItem
    extends AbstractGeographicCode<CostMapItem>
{
    /**
     * BigDecimal keeps its scale, so equals treats 1.0 and 1.00 as different.
     */
    private BigDecimal cost;

    public BigDecimal getCost()
    {
        return cost;
    }

    public void setCost( BigDecimal cost )
    {
        this.cost = cost;
    }
}
