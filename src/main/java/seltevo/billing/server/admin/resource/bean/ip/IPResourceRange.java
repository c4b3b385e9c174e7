/*
 * Resource whose value is an inclusive address range ip1..ip2, held as longs. split cuts the range
 * into the parts that a list of used ranges does not cover, copying id, category and dates into
 * each part.
 */
package seltevo.billing.server.admin.resource.bean.ip;

import seltevo.billing.server.admin.resource.bean.Resource;

import java.util.ArrayList;
import java.util.List;

public class IPResourceRange extends Resource
{
    private long ip1;
    private long ip2;
    private int itemId;
    
    public final long getIp1()
    {
        return ip1;
    }

    public final void setIp1(long ip1)
    {
        this.ip1 = ip1;
    }

    public final long getIp2()
    {
        return ip2;
    }

    public final void setIp2(long ip2)
    {
        this.ip2 = ip2;
    }

    public final int getItemId()
    {
        return itemId;
    }
    
    public final void setItemId(int itemId)
    {
        this.itemId = itemId;
    }

    /**
     * Expects useList ordered by ip1: each overlapping use emits the free piece before it and
     * moves freeRange past it. Example: 10..20 with uses 12..13 and 16..16 gives 10..11, 14..15
     * and the remainder 17..20. With the uses in the order 16..16 then 12..13, the result is
     * 10..15 and 17..20.
     */
    public List<IPResourceRange> split(List<IPResourceRangeUse> useList)
    {
        List<IPResourceRange> result = new ArrayList<IPResourceRange>();
        IPResourceRange freeRange = this;
        for (IPResourceRangeUse use:useList)
        {
            //Дипазон множество используемых адресов неприменим при разделении (при не пересекающихся диапазонах)
            if (use.getIp2()<freeRange.getIp1() || use.getIp1()>freeRange.getIp2())
                continue;

            {
                IPResourceRange range = new IPResourceRange();
                range.setId(freeRange.getId());
                range.setCategoryId(freeRange.getCategoryId());
                range.setDateFrom(freeRange.getDateFrom());
                range.setDateTo(freeRange.getDateTo());
                
                range.setIp1(freeRange.getIp1());
                range.setIp2(use.getIp1()-1);
                // A use starting at or before ip1 makes this piece empty; for example, use 5..12
                // on 10..20 gives 10..4, which is dropped.
                if (range.ip2>=range.ip1)
                    result.add(range);
            }

            {
                IPResourceRange range = new IPResourceRange();
                range.setId(freeRange.getId());
                range.setCategoryId(freeRange.getCategoryId());
                range.setDateFrom(freeRange.getDateFrom());
                range.setDateTo(freeRange.getDateTo());
                
                range.setIp1(use.getIp2()+1);
                range.setIp2(freeRange.getIp2());
                
                //Если матческий диапазон не пересек крайних границ обрабатываемого,
                //то вводим ограничения для диапазона свободных адресов и пересчитываем диапазон
                if (use.getIp2()>=freeRange.getIp1())
                {
                    freeRange = range;
                    //Меньшая граница больше большей - прерываем обработку.
                    //В этом случаит остаток формировать не надо
                    if (range.ip1>range.ip2)
                        break;
                }
            }
        }
        if (freeRange.ip2>=freeRange.ip1)
            result.add(freeRange);
        
        return result;
    }
}
