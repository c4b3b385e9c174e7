/*
 * Describes a tree node through a mutable range flag, which starts false, and a title, which
 * starts null. The setters return this so calls can be chained.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

public class TariffTreeNodeMetaData
{
    private boolean isRange = false;
    private String rangeTitle;

    public boolean isRange()
    {
        return isRange;
    }

    public String getRangeTitle()
    {
        return rangeTitle;
    }

    public TariffTreeNodeMetaData setRange(boolean isRange)
    {
        this.isRange = isRange;
        return this;
    }

    public TariffTreeNodeMetaData setRangeTitle(String rangeTitle)
    {
        this.rangeTitle = rangeTitle;
        return this;
    }
}
