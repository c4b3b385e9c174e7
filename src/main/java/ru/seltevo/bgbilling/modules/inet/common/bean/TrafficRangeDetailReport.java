package ru.seltevo.bgbilling.modules.inet.common.bean;

import java.util.ArrayList;

/**
 * Report of the traffic range counters of a tariff node (filled by the kernel's TrafficRangeDao for
 * the inet module, which is not part of this program).
 */
public class TrafficRangeDetailReport
{
    private ArrayList<TrafficRangeDetailValue> detailValueList;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through here.
     */
    public void setDetailValueList( ArrayList<TrafficRangeDetailValue> detailValueList )
    {
        this.detailValueList = detailValueList;
    }
}
