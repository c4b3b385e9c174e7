/*
 * Use record for an address range: the inherited contract and period fields, plus the range ends
 * and an item id.
 */
package seltevo.billing.server.admin.resource.bean.ip;

import seltevo.billing.server.admin.resource.bean.ResourceUse;

public class IPResourceRangeUse extends ResourceUse
{
    private long ip1;
    private long ip2;
    /**
     * getResourceUseFromRs in IPResourceRangeManager fills itemId from item_id but never sets ip1
     * or ip2.
     */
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
}
