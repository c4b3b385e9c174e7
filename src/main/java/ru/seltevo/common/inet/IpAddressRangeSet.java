package ru.seltevo.common.inet;

import java.util.Arrays;
import java.util.Comparator;

import ru.seltevo.common.util.Ranger;
import ru.seltevo.common.util.SegmentedRangeSet;

/**
 * Range set of IP ranges keyed by byte arrays, where each range is filed under a segment key built
 * from its leading address bytes, or kept unsegmented when its two ends differ in those bytes.
 */
public class IpAddressRangeSet<R> extends SegmentedRangeSet<IpAddress, byte[], R> {

    /**
     * Range value extractor
     * 
     */
    public static final class IpRanger<R extends IpRange> implements Ranger<R, byte[]> {

        @Override
        public byte[] getMinValue(final R r) {
            return r.getAddressFrom();
        };

        @Override
        public byte[] getMaxValue(final R r) {
            return r.getAddressTo();
        };

    }

    protected static final Comparator<byte[]> COMPARATOR = new Comparator<byte[]>() {

        public int compare(byte[] o1, byte[] o2) {
            return IpAddress.compare(o1, o2);
        }

    };

    /**
     * Segmenter returns key built from first bytes of ip address.
     * 
     */
    public static class IpAddressSegmenter<R> implements Segmenter<IpAddress, R> {

        /**
         * number of bytes in mask (end of address)
         */
        protected final int maskLength;

        /**
         * range value extractor
         */
        protected final Ranger<R, byte[]> ranger;

        IpAddressSegmenter(Ranger<R, byte[]> ranger, int maskLength) {
            this.ranger = ranger;
            this.maskLength = maskLength;
        }

        /**
         * Segment address by dropping last maskLength bytes of address.
         * 
         * @param address
         *            address for processing
         * @return segment key
         */
        public byte[] segmentKey(final byte[] address) {
            return Arrays.copyOf(address, address.length - maskLength);
        }

        /**
         * Segment range if first address and last address have same first bits.
         * 
         * @param serv
         *            range for processing
         * @return segment key if addresses have same first bits, <code>null</code> otherwise
         */
        public IpAddress segmentKey(final R serv) {
            byte[] addressFrom = ranger.getMinValue(serv);
            byte[] addressTo = ranger.getMaxValue(serv);
            // Only the leading bytes are compared; the trailing maskLength bytes may differ freely
            // inside one segment.
            int length = addressFrom.length - maskLength;
            for (int i = length - 1; i >= 0; i--) {
                if (addressFrom[i] != addressTo[i]) {
                    // A range that crosses a segment boundary gets no key and must be searched
                    // outside the segments.
                    return null;
                }
            }
            return new IpAddress(Arrays.copyOf(addressFrom, length));
        }

    }

    /**
     * Variant that counts maskLength in bits and keeps the full address length, zeroing the low
     * bits instead of cutting bytes.
     */
    static class BitsIpAddressSegmenter<R> extends IpAddressSegmenter<R> {

        BitsIpAddressSegmenter(Ranger<R, byte[]> ranger, int maskLength) {
            super(ranger, maskLength);
        }

        /**
         * Segment address by clearing last maskLength bits of address.
         * 
         * @param address
         *            address for processing
         * @return segment key
         */
        public byte[] segmentKey(byte[] address) {
            byte[] segmentKey = Arrays.copyOf(address, address.length);
            for (int i = 0; i < maskLength; i++) {
                // Bit i is cleared in byte length - i/8 - 1, so with maskLength 12 the last byte
                // becomes 0 and the low four bits of the one before it are cleared.
                segmentKey[segmentKey.length - i / 8 - 1] &= ~(1 << i % 8);
            }
            return segmentKey;
        }

        /**
         * Segment range if first address and last address have same first bits.
         * 
         * @param serv
         *            range for processing
         * @return segment key if addresses have same first bits, <code>null</code> otherwise
         */
        public IpAddress segmentKey(final R serv) {
            byte[] addressFrom = ranger.getMinValue(serv);
            byte[] addressTo = ranger.getMaxValue(serv);
            byte[] addressMaskFrom = Arrays.copyOf(addressFrom, addressFrom.length);
            byte[] addressMaskTo = Arrays.copyOf(addressTo, addressTo.length);
            for (int i = 0; i < maskLength; i++) {
                addressMaskFrom[addressFrom.length - i / 8 - 1] &= ~(1 << i % 8);
                addressMaskTo[addressMaskTo.length - i / 8 - 1] &= ~(1 << i % 8);
            }
            // Both ends must agree once the low bits are cleared, otherwise the range spans
            // segments and null is returned.
            if (IpAddress.equals(addressMaskFrom, addressMaskTo)) {
                return new IpAddress(addressMaskFrom);
            }
            return null;
        }

    }

    /**
     * Creates new instance of range set.
     * 
     * @param clazz
     *            class of stored objects
     * @param maskLength
     *            number of bytes in segment in last of ip address
     * @return new range set
     */
    public static <K extends IpRange> IpAddressRangeSet<K> newInstance(Class<K> clazz, int maskLength) {
        // Uses the byte-based segmenter, so maskLength here counts bytes, not bits.
        return new IpAddressRangeSet<K>(clazz, new IpRanger<K>(), false, maskLength);
    }

    protected final IpAddressSegmenter<R> segmenter;

    public IpAddressRangeSet(Class<R> clazz, Ranger<R, byte[]> ranger, boolean bites, int maskLength) {
        super(clazz, byte[].class, COMPARATOR, ranger, bites ? new BitsIpAddressSegmenter<R>(ranger, maskLength)
                : new IpAddressSegmenter<R>(ranger, maskLength));
        // Keeps a typed reference so callers can reach the address form of segmentKey.
        this.segmenter = (IpAddressSegmenter<R>) super.segmenter;
    }

}
