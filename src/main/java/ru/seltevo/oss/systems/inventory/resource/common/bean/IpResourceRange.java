/*
 * Finds the free parts of an IP resource and hands them out as fixed-size address blocks. The
 * extractor's process walks the subscriptions that overlap the resource and passes each uncovered
 * gap to next, keeping the part after each subscription as the current free range. newIpRangeList
 * supplies a next that cuts each gap into consecutive blocks of range addresses, keeps those lying
 * wholly inside an optional text filter and appends them to the caller's list. A false from next
 * ends the walk, and the block budget size is shared by all gaps of one call.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.math.BigInteger;
import java.util.List;

import ru.seltevo.common.inet.IpAddress;
import ru.seltevo.common.inet.IpRange;

/**
 * @see IpRange
 */
public class IpResourceRange extends IpRange implements IpResourceInstance {

    /**
     * Id of the IP resource the range was cut from; newIpRangeList gives every block the
     * resource's id.
     */
    private int ipResourceId;

    public IpResourceRange() {

    }

    public IpResourceRange(int ipResourceId, byte[] addressFrom, byte[] addressTo) {
        super(addressFrom, addressTo);
        this.ipResourceId = ipResourceId;
    }

    @XmlAttribute(name="resId")
    @Override
    public int getIpResourceId() {
        return ipResourceId;
    }

    @Override
    public void setIpResourceId(int ipResourceId) {
        this.ipResourceId = ipResourceId;
    }

    static abstract class IpResourceRangeExtractor {

        protected int size;
        /**
         * Range parsed from the filter text, or null when there is no filter, which lets every
         * block through.
         */
        protected IpRange filter;

        IpResourceRangeExtractor(int size, IpRange filter) {
            this.size = size;
            this.filter = filter;
        }

        /**
         * Called once per free gap; returning false makes process stop at once, so no later gap is
         * reported.
         */
        protected abstract boolean next(int resId, IpRange ipRange);

        public void process(IpResource ipResource, List<IpResourceSubscription> ipResourceSubscriptions) {

            // The free range starts as the whole resource and shrinks from the left as
            // subscriptions are passed.
            IpResourceRange free = new IpResourceRange(ipResource.getId(), ipResource.getAddressFrom(), ipResource.getAddressTo());

            // Subscriptions are taken in list order, and one lying wholly before the current free
            // range no longer overlaps it and is skipped, so the list is expected sorted by start
            // address.
            for (IpResourceSubscription purchaseSubscription : ipResourceSubscriptions) {

                byte[] freeAddressFrom = free.getAddressFrom();
                byte[] freeAddressTo = free.getAddressTo();
                byte[] purchaseAddressFrom = purchaseSubscription.getAddressFrom();
                byte[] purchaseAddressTo = purchaseSubscription.getAddressTo();

                // Inclusive overlap test: sharing even a single address counts as overlap.
                boolean a = IpAddress.compare(purchaseAddressFrom, 0, purchaseAddressFrom.length, freeAddressTo, 0, freeAddressTo.length) <= 0;
                boolean b = IpAddress.compare(purchaseAddressTo, 0, purchaseAddressTo.length, freeAddressFrom, 0, freeAddressFrom.length) >= 0;
                if (a && b) {

                    boolean isLeftSubnet = IpAddress.compare(freeAddressFrom, 0, freeAddressFrom.length, purchaseAddressFrom, 0, purchaseAddressFrom.length) < 0;
                    boolean isRightSubnet = IpAddress.compare(purchaseAddressTo, 0, purchaseAddressTo.length, freeAddressTo, 0, freeAddressTo.length) < 0;

                    if (isLeftSubnet) {
                        purchaseAddressFrom = IpAddress.newAndDecrement(purchaseAddressFrom);
                        if (!next(ipResource.getId(), new IpRange(freeAddressFrom, purchaseAddressFrom))) {
                            return;
                        }

                    }

                    if (isRightSubnet) {
                        purchaseAddressTo = IpAddress.newAndIncrement(purchaseAddressTo);
                        free = new IpResourceRange(ipResource.getId(), purchaseAddressTo, freeAddressTo);
                    } else {
                        // The subscription reaches the free end, so nothing is left and the final
                        // report below is skipped.
                        return;
                    }

                }

            }

            // Reports the rest after the last overlapping subscription, or the whole resource when
            // none overlapped.
            next(free.getIpResourceId(), new IpRange(free.getAddressFrom(), free.getAddressTo()));

        }

    }

    public static void newIpRangeList(IpResource ipResource, List<IpResourceSubscription> ipResourceSubscriptions, String filterString, final int range, final int maxResultSize, final List<IpResourceRange> ipRangeList) {

        // A 16-byte start address means IPv6; a null or 4-byte address makes the filter parse as
        // IPv4.
        final boolean isIpV6 = ipResource.getAddressFrom() != null && ipResource.getAddressFrom().length == 16;

        new IpResourceRangeExtractor(maxResultSize, IpResourceUtils.getFilterIpRange(filterString, isIpV6)) {

            final BigInteger bigIntegerRange = BigInteger.valueOf(range);

            @Override
            protected boolean next(int resId, IpRange ipRange) {

                // A zero or negative block size yields no blocks and ends the walk at the first
                // gap.
                if (bigIntegerRange.compareTo(BigInteger.ZERO) <= 0) {
                    return false;
                }

                BigInteger bigIntegerFrom;
                BigInteger bigIntegerTo;

                // filter
                BigInteger filterBigIntegerFrom = null;
                BigInteger filterBigIntegerTo = null;

                if (ipRange.getAddressFrom().length == 4) {
                    bigIntegerFrom = IpAddress.convertIp4AddresToBigInt(ipRange.getAddressFrom());
                    bigIntegerTo = IpAddress.convertIp4AddresToBigInt(ipRange.getAddressTo());

                    if (filter != null) {
                        filterBigIntegerFrom = IpAddress.convertIp4AddresToBigInt(filter.getAddressFrom());
                        filterBigIntegerTo = IpAddress.convertIp4AddresToBigInt(filter.getAddressTo());
                    }
                } else {
                    bigIntegerFrom = IpAddress.convertIp6AddresToBigInt(ipRange.getAddressFrom());
                    bigIntegerTo = IpAddress.convertIp6AddresToBigInt(ipRange.getAddressTo());

                    if (filter != null) {
                        filterBigIntegerFrom = IpAddress.convertIp6AddresToBigInt(filter.getAddressFrom());
                        filterBigIntegerTo = IpAddress.convertIp6AddresToBigInt(filter.getAddressTo());
                    }
                }

                // Whole blocks that start below the filter are skipped, so they do not use up the
                // limit.
                if (filter != null && bigIntegerFrom.compareTo(filterBigIntegerFrom) < 0) {
                    // Moves the start up by the smallest multiple of range that reaches the filter
                    // start, so blocks stay on the gap-start grid; start 0, filter start 10, range
                    // 8 gives (10+8-1)/8*8 = 16.
                    bigIntegerFrom = bigIntegerFrom.add(filterBigIntegerFrom.subtract(bigIntegerFrom).add(bigIntegerRange).subtract(BigInteger.ONE).divide(bigIntegerRange).multiply(bigIntegerRange));
                }

                BigInteger tmpBigIntegerTo = bigIntegerFrom.add(bigIntegerRange).add(BigInteger.ONE.negate());

                // Only whole blocks are made: with range 8 the gap .0–.15 gives .0–.7 and .8–.15,
                // while the gap .0–.10 gives only .0–.7.
                while (tmpBigIntegerTo.compareTo(bigIntegerTo) <= 0) {

                    // A block is kept when there is no filter or it lies wholly inside the filter.
                    if (filter == null || (filterBigIntegerFrom.compareTo(bigIntegerFrom) <= 0 && filterBigIntegerTo.compareTo(tmpBigIntegerTo) > -1)) {
                        boolean isIpv4 = ipRange.getAddressFrom().length == 4;

                        ipRangeList.add(new IpResourceRange(resId, isIpv4 ? IpAddress.convertBigIntToIp4Address(bigIntegerFrom) : IpAddress.convertBigIntToIp6Address(bigIntegerFrom),
                                isIpv4 ? IpAddress.convertBigIntToIp4Address(tmpBigIntegerTo) : IpAddress.convertBigIntToIp6Address(tmpBigIntegerTo)));
                    }

                    bigIntegerFrom = tmpBigIntegerTo.add(BigInteger.ONE);
                    tmpBigIntegerTo = tmpBigIntegerTo.add(bigIntegerRange);
                    // size counts the blocks tested against the filter from its start on, including
                    // those past its end that it rejects, and it is shared across all gaps.
                    size--;

                    if (size <= 0) { // max size reached
                        return false;
                    }

                }

                // This gap is used up with budget left, so process goes on to the next gap.
                return true;
            }
        }.process(ipResource, ipResourceSubscriptions);

    }

    @Override
    public String getGuiTitle() {
        // The inherited toString serves as the display title.
        return toString();
    }

}
