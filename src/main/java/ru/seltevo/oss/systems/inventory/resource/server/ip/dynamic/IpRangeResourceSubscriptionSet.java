/*
 * Holds subscription IP ranges, filled from the given list at construction, and answers whether a
 * whole network lies inside them.
 */
package ru.seltevo.oss.systems.inventory.resource.server.ip.dynamic;

import java.util.List;

import ru.seltevo.common.inet.IpAddress;
import ru.seltevo.common.inet.IpAddressRangeSet;
import ru.seltevo.oss.systems.inventory.resource.server.bean.IpResourceSubscriptionRuntime;

public class IpRangeResourceSubscriptionSet extends IpAddressRangeSet<IpResourceSubscriptionRuntime> {

    public IpRangeResourceSubscriptionSet(final List<IpResourceSubscriptionRuntime> list) {
        super(IpResourceSubscriptionRuntime.class, new IpAddressRangeSet.IpRanger(), false, 1);
        addAll(list);
    }

    /**
     * Проверка попадания сети целиком a/b в сети
     *
     * @param address a/b
     * @return полное вхождение
     */
    public boolean contains(final IpAddress address) {
        // The lookup first narrows to the segment holding the address, then asks for an entry
        // covering the full address. Any non-null match counts as containment.
        byte[] segmentKey = segmenter.segmentKey(address.address);
        IpAddress segment = new IpAddress(segmentKey);
        return get(segment, address.address) != null;
    }
}
