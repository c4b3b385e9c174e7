/*
 * Binds the generic period-item set to PeriodItemSet2.PeriodItem elements, passing entries
 * straight to the superclass and creating arrays of that type on request.
 */
package ru.seltevo.common.util;

import java.util.List;

public class DefaultPeriodItemSet extends PeriodItemSet2<PeriodItemSet2.PeriodItem> {

    public DefaultPeriodItemSet(List<PeriodItemSet2.PeriodItem> entryList) {
        super(entryList);
    }

    public DefaultPeriodItemSet(PeriodItemSet2.PeriodItem[] entries) {
        super(entries);
    }

    @Override
    protected PeriodItem[] newArray(int size) {
        return new PeriodItem[size];
    }

}
