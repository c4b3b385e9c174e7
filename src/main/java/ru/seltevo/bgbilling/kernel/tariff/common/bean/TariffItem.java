/*
 * Pairs a tariff's IdTitle identity with two contract counts, all contracts and active contracts,
 * which start at zero and change only through their setters.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import ru.seltevo.common.model.IdTitle;

public class TariffItem
    extends IdTitle
{
    /**
     * The two counts are independent fields, and nothing here keeps active at or below all.
     */
    private int allContractCount = 0;
    private int activeContractCount = 0;

    public int getAllContractCount()
    {
        return allContractCount;
    }

    public void setAllContractCount( int allContractCount )
    {
        this.allContractCount = allContractCount;
    }

    public int getActiveContractCount()
    {
        return activeContractCount;
    }

    public void setActiveContractCount( int activeContractCount )
    {
        this.activeContractCount = activeContractCount;
    }
}
