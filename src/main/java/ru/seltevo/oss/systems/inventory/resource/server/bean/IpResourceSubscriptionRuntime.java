/*
 * An address range that carries the id of its subscription. equals and hashCode use only that id,
 * so two objects with the same id are equal whatever their bounds.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import ru.seltevo.common.inet.IpRange;

public class IpResourceSubscriptionRuntime
    extends IpRange
{
    public final long subscriptionId;
    
    public IpResourceSubscriptionRuntime( long subscriptionId, byte[] addressFrom, byte[] addressTo )
    {
        super(addressFrom, addressTo);
        this.subscriptionId = subscriptionId;
    }

    public int hashCode()
    {
        // XORs the high and low halves of the 64-bit id into an int, so id 5 hashes to 5.
        return (int)(subscriptionId ^ (subscriptionId >>> 32));
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (subscriptionId != ((IpResourceSubscriptionRuntime)obj).subscriptionId)
            return false;
        return true;
    }
}
