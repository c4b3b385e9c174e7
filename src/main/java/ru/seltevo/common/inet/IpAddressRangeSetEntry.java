package ru.seltevo.common.inet;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;

import ru.seltevo.common.util.Matcher;
import ru.seltevo.common.util.RangeSet2;
import ru.seltevo.common.util.Ranger;
import ru.seltevo.common.util.SegmentedRangeSet;

/**
 * One address family's segmented range set, with access to its segments for bulk changes.
 */
public class IpAddressRangeSetEntry<R> extends SegmentedRangeSet<IpAddress, byte[], R> {

	protected static final Comparator<byte[]> COMPARATOR = new Comparator<byte[]>() {

		public int compare(byte[] o1, byte[] o2) {
			return IpAddress.compare(o1, o2);
		}

	};

	/**
	 * Segmenter returns key of first part of segment (first bits of ip address).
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
			// Only the leading bytes must match; the trailing maskLength bytes may differ within a
			// segment.
			int length = addressFrom.length - maskLength;
			for (int i = length - 1; i >= 0; i--) {
				if (addressFrom[i] != addressTo[i]) {
					return null;
				}
			}
			return new IpAddress(Arrays.copyOf(addressFrom, length));
		}

	}

	/**
	 * Bit-based segmenter: maskLength is split into whole bytes dropped from the end plus
	 * remaining bits cleared in the new last byte.
	 */
	static class BitsIpAddressSegmenter<R> extends IpAddressSegmenter<R> {

		private final int maskLengthBites;
		private final int maskLengthPadding;

		BitsIpAddressSegmenter(Ranger<R, byte[]> ranger, int maskLength) {
			// Whole bytes go to the base class, so inherited code cuts by maskLength / 8 bytes.
			super(ranger, maskLength / 8);
			this.maskLengthBites = maskLength;
			// Leftover bits below one byte, so 12 bits gives 1 byte dropped and 4 bits cleared.
			this.maskLengthPadding = maskLengthBites - this.maskLength * 8;
		}

		/**
		 * Segment address by dropping last maskLength bits of address.
		 * 
		 * @param address
		 *            address for processing
		 * @return segment key
		 */
		public byte[] segmentKey(byte[] address) {
			byte[] segmentKey = Arrays.copyOf(address, address.length - maskLength);
			for (int i = 0; i < maskLengthPadding; i++) {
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
			int length = addressFrom.length - maskLength;
			// The whole-byte prefix must match before the partial byte is checked.
			for (int i = length - 1 - (maskLengthPadding + 7) / 8; i >= 0; i--) {
				if (addressFrom[i] != addressTo[i]) {
					return null;
				}
			}
			byte[] addressMaskFrom = Arrays.copyOf(addressFrom, length);
			byte[] addressMaskTo = Arrays.copyOf(addressTo, length);
			for (int i = 0; i < maskLengthPadding; i++) {
				addressMaskFrom[addressMaskFrom.length - i / 8 - 1] &= ~(1 << i % 8);
				addressMaskTo[addressMaskTo.length - i / 8 - 1] &= ~(1 << i % 8);
			}
			// Ends that differ in the kept high bits of the last byte cannot share a segment.
			if (IpAddress.equals(addressMaskFrom, addressMaskTo)) {
				return new IpAddress(addressMaskFrom);
			}
			return null;
		}

	}

	protected final IpAddressSegmenter<R> segmenter;

	public IpAddressRangeSetEntry(Class<R> clazz, Ranger<R, byte[]> ranger, boolean bites, int maskLength) {
		super(clazz, byte[].class, COMPARATOR, ranger, bites ? new BitsIpAddressSegmenter<R>(ranger, maskLength)
				: new IpAddressSegmenter<R>(ranger, maskLength));
		this.segmenter = (IpAddressSegmenter<R>) super.segmenter;
	}

	/**
	 * Returns first found range that contains specified value in segment.
	 * 
	 * @param segment
	 *            segment key
	 * @param key
	 *            value for search
	 * @return range object or <code>null</code> if not found
	 */
	public R get(IpAddress segment, byte[] key) {
		return super.get(segment, key);
	}

	/**
	 * Returns first found range that contains specified value in segment.
	 * 
	 * @param segmentKey
	 *            segment key
	 * @param key
	 *            value for search
	 * @param matcher
	 *            matching policy
	 * @return range object or <code>null</code> if not found
	 */
	public R get(IpAddress segmentKey, byte[] key, Matcher<R> matcher) {
		return super.get(segmentKey, key, matcher);
	}

	public RangeSet2<R, byte[]> segment(IpAddress segmentKey) {
		return segments.get(segmentKey);
	}

	public RangeSet2<R, byte[]> notSegmented() {
		return notSegmented;
	}

	/**
	 * Add all ranges to set segment
	 * 
	 * @param key
	 *            segment key
	 * @param set
	 *            ranges to add
	 * @see #add(Object)
	 */
	public void addAll(IpAddress key, Set<R> set) {
		RangeSet2<R, byte[]> rangeSet = segments.get(key);
		if (rangeSet == null) {
			RangeSet2<R, byte[]> newRangeSet = new RangeSet2<R, byte[]>(ranger, comparator, clazz, byte[].class);
			// putIfAbsent keeps whichever set got in first, so a concurrent addAll for the same
			// key writes to one shared set.
			rangeSet = segments.putIfAbsent(key, newRangeSet);
			if (rangeSet == null) {
				rangeSet = newRangeSet;
			}
		}
		rangeSet.addAll(set);
	}

	/**
	 * Remove all ranges from set segment
	 * 
	 * @param key
	 *            segment key
	 * @param set
	 *            ranges to remove
	 * @see #remove(Object)
	 */
	public void removeAll(IpAddress key, Set<R> set) {
		RangeSet2<R, byte[]> rangeSet = segments.get(key);
		if (rangeSet == null) {
			// Nothing to remove when the segment was never created.
			return;
		}
		rangeSet.removeAll(set);
	}

}
