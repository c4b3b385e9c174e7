/*
 * Concrete AbstractPeriodItemSet for plain PeriodItem entries, which passes the item class to the
 * base together with either a list or an array.
 */
package ru.seltevo.common.util;

import java.util.List;

public class PeriodItemSet extends AbstractPeriodItemSet<AbstractPeriodItemSet.PeriodItem>
{
    public PeriodItemSet(List<AbstractPeriodItemSet.PeriodItem> entryList)
    {
        super(AbstractPeriodItemSet.PeriodItem.class, entryList);
    }

    protected PeriodItemSet(final AbstractPeriodItemSet.PeriodItem[] entries)
    {
        super(AbstractPeriodItemSet.PeriodItem.class, entries);
    }
}
