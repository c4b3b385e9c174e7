package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.List;

import ru.seltevo.common.inet.IpAddress;
import ru.seltevo.common.inet.IpNet;
import ru.seltevo.common.inet.IpRange;

/**
 * IP сеть.
 */
public class IpResourceNet extends IpNet implements IpResourceInstance {
    private int ipResourceId;

    public IpResourceNet() {
    }

    public IpResourceNet(int ipResourceId, byte[] subnet, int mask) {
        super(subnet, mask);
        this.ipResourceId = ipResourceId;
    }

    @Override
    @XmlAttribute(name = "resId")
    public int getIpResourceId() {
        return ipResourceId;
    }

    @Override
    public void setIpResourceId(int ipResourceId) {
        this.ipResourceId = ipResourceId;
    }

    /**
     * Appends nets to result until it holds max entries, including any entries already there.
     * filter is turned into an IpRange by IpResourceUtils.getFilterIpRange, and IPv6 is assumed
     * when the resource start is 16 bytes.
     */
    public static void newIpResourceNetList(IpResource resource, List<IpResourceSubscription> subscriptionList, String filter, int mask, final int max, final List<IpResourceNet> result) {
        boolean ipv6 = resource.getAddressFrom() != null && resource.getAddressFrom().length == 16;

        // Picks the mask. Example: mask 0 with prefix 24 gives 24. Mask 28 with prefix 24 gives
        // 24, because a positive resource prefix caps it. Mask 20 with prefix 24 stays 20. Mask 0
        // with prefix 0 gives 32 for IPv4 or 64 for IPv6.
        if (mask <= 0 && resource.getPrefixLength() > 0)
            mask = resource.getPrefixLength();
        else if (mask > resource.getPrefixLength() && resource.getPrefixLength() > 0)
            mask = resource.getPrefixLength();
        else if (mask <= 0) {
            mask = ipv6 ? 64 : 32;
        }

        // A final copy is needed because mask was reassigned, and the anonymous class can capture
        // only effectively final locals.
        final int maskf = mask;
        new IpResourceRange.IpResourceRangeExtractor(max, IpResourceUtils.getFilterIpRange(filter, ipv6)) {
            @Override
            protected boolean next(int resourceId, IpRange ipRange) {
                // Gives subnet only the remaining quota. Returning false tells the extractor to
                // stop once result reaches max.
                IpResourceNet.subnet(result, resourceId, ipRange, this.filter, maskf, max - result.size(), ipv6);
                if (result.size() >= max) {
                    return false;
                }

                return true;
            }

        }.process(resource, subscriptionList);
    }

    /**
     * Unlike the other overload, this one applies no filter and does not cap the mask by a prefix.
     * IPv6 is decided per range from a 16-byte start, and the loop stops as soon as result holds
     * max nets.
     */
    public static void newIpResourceNetList(Iterable<IpResourceRange> rangeList, int mask, int max, List<IpResourceNet> result) {
        for (IpResourceRange range : rangeList) {
            byte[] addressFrom = range.getAddressFrom();
            boolean ipv6 = addressFrom != null && addressFrom.length == 16;
            subnet(result, range.getIpResourceId(), range, null, mask, max - result.size(), ipv6);
            if (result.size() >= max)
                break;
        }
    }

    private static void subnet(final List<IpResourceNet> list, final int ipResourceId, IpRange ipRange, IpRange filter, final int mask, final int max, final boolean ipv6) {
        int len = ipRange.getAddressFrom().length;
        byte[] addressFrom = new byte[len];
        byte[] addressTo = new byte[len];
        // The start is copied so the masking below never alters the range's own array.
        System.arraycopy(ipRange.getAddressFrom(), 0, addressFrom, 0, len);

        if (filter != null) {
            // When the range starts below the filter, the walk starts at the filter start instead.
            // If that start is at or past the range end, nothing is added.
            if (IpAddress.compare(addressFrom, filter.getAddressFrom()) < 0) {
                addressFrom = filter.getAddressFrom();
                if (IpAddress.compare(addressFrom, ipRange.getAddressTo()) >= 0)
                    return;
            }
        }

        System.arraycopy(addressFrom, 0, addressTo, 0, len);
        // Each pass builds one block and adds at most one net, so k caps the count at max.
        for (int k = 0; k < max; k++) {
            int i;
            // Bytes after index mask/8 become 0 in the start and 0xff in the end. For mask 24 on
            // IPv4 the loop stops at i=3; for mask 64 on IPv6, bytes 9 to 15 are set and i stops
            // at 8.
            for (i = addressFrom.length - 1; i > mask / 8; i--) {
                addressFrom[i] = 0;
                addressTo[i] = (byte) 0xff;
            }
            if (mask % 8 != 0) {
                addressFrom[i] &= (byte) (0xff << (8 - mask % 8));
                addressTo[i] |= (byte) (0xff >> mask % 8);
            } else if (mask / 8 == (ipv6 ? 16 : 4))
                addressTo[i] |= 0x00;
            else {
                // Byte-aligned mask such as 24: byte i becomes 0 in the start and 0xff in the end,
                // since 0xff >> 0 is 0xff.
                addressFrom[i] = 0;
                addressTo[i] |= (byte) (0xff >> mask % 8);
            }

            // A block reaching past the range end is never added, so a partial block at the tail
            // of the range is dropped.
            if (IpAddress.compare(addressTo, ipRange.getAddressTo()) > 0)
                break;
            if (filter != null && IpAddress.compare(addressFrom, filter.getAddressTo()) > 0)
                break;

            // A block whose aligned start lies before the range start is skipped. For a range
            // starting at .70 with mask 26, block .64-.127 is skipped and the walk goes on to
            // .128.
            if (IpAddress.compare(ipRange.getAddressFrom(), addressFrom) <= 0) {
                list.add(new IpResourceNet(ipResourceId, addressFrom, mask));
            }

            // The next start is a new array, one above the block end, so the array just handed to
            // the new net is not touched again. A null result ends the walk.
            addressFrom = IpAddress.newAndIncrement(addressTo);
            if (addressFrom == null)
                break;
            if (filter != null && IpAddress.compare(addressFrom, filter.getAddressTo()) > 0)
                break;
            // The end is reset to the new start so the next pass can mask it again.
            System.arraycopy(addressFrom, 0, addressTo, 0, len);
        }
    }

    @Override
    public String getGuiTitle() {
        // Uses IpNet's toString, so the title shows the network without the resource id.
        return toString();
    }
}
