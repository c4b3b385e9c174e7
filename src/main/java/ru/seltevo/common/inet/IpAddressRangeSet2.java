package ru.seltevo.common.inet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.seltevo.common.util.Matcher;
import ru.seltevo.common.util.Ranger;

/**
 * Holds IPv4 and IPv6 ranges in two separate segmented sets and routes each call by address
 * length.
 */
public class IpAddressRangeSet2<R> {

	private static final int IPv6_ADDRESS_LENGTH = 16;

	private final Ranger<R, byte[]> ranger;

	private final IpAddressRangeSetEntry<R> rangeSetEntryV4;
	private final IpAddressRangeSetEntry<R> rangeSetEntryV6;

	/**
	 * Range value extractor
	 * 
	 */
	static final class IpRanger<R extends IpRange> implements Ranger<R, byte[]> {

		@Override
		public byte[] getMinValue(final R r) {
			return r.getAddressFrom();
		};

		@Override
		public byte[] getMaxValue(final R r) {
			return r.getAddressTo();
		};

	}

	/**
	 * Creates new instance of range set.
	 * 
	 * @param clazz
	 *            class of stored objects
	 * @param maskLength
	 *            number of bytes in segment in last of ip address for IPv4 address
	 * @return new range set
	 */
	public static <K extends IpRange> IpAddressRangeSet2<K> newInstance(Class<K> clazz, int maskLength) {
		return new IpAddressRangeSet2<K>(clazz, new IpRanger<K>(), false, maskLength);
	}

	public IpAddressRangeSet2(Class<R> clazz, Ranger<R, byte[]> ranger, boolean bites, int maskLength) {
		this.ranger = ranger;
		rangeSetEntryV4 = new IpAddressRangeSetEntry<R>(clazz, ranger, bites, maskLength);
		// IPv6 mask is widened to keep segments comparable in size: 8 more bytes in byte mode, or
		// 64 more bits in bit mode.
		rangeSetEntryV6 = new IpAddressRangeSetEntry<R>(clazz, ranger, bites, bites ? maskLength + 64 : maskLength + 8);
	}

	/**
	 * Calculate segment key for specified range.
	 * 
	 * @param range
	 *            range object
	 * @return segment key or <code>null</code> if object can't be put in segment
	 */
	protected IpAddress segmentKey(R range) {
		// Only a 16 byte lower bound counts as IPv6; any other length goes to the IPv4 set.
		if (ranger.getMinValue(range).length == IPv6_ADDRESS_LENGTH) {
			return rangeSetEntryV6.segmenter.segmentKey(range);
		} else {
			return rangeSetEntryV4.segmenter.segmentKey(range);
		}
	}

	/**
	 * Calculate segment key for specified address.
	 * 
	 * @param address
	 *            address object
	 * @return segment key
	 */
	protected byte[] segmentKey(byte[] address) {
		// The address must be routed the same way as ranges were, or its key is looked up in the
		// wrong set.
		if (address.length == IPv6_ADDRESS_LENGTH) {
			return rangeSetEntryV6.segmenter.segmentKey(address);
		} else {
			return rangeSetEntryV4.segmenter.segmentKey(address);
		}
	}

	/**
	 * Returns first found range that contains specified address in segment.
	 * 
	 * @param segmentKey
	 *            segment key
	 * @param address
	 *            address for search
	 * @param matcher
	 *            matching policy
	 * @return range object or <code>null</code> if not found
	 */
	public R get(IpAddress segmentKey, byte[] address, Matcher<R> matcher) {
		if (address.length == IPv6_ADDRESS_LENGTH) {
			return rangeSetEntryV6.get(segmentKey, address, matcher);
		} else {
			return rangeSetEntryV4.get(segmentKey, address, matcher);
		}
	}

	/**
	 * Returns first found range that contains specified address.
	 * 
	 * @param segmentKey
	 *            segment key
	 * @param address
	 *            address for search
	 * @return range object or <code>null</code> if not found
	 */
	public R get(IpAddress segmentKey, byte[] address) {
		if (address.length == IPv6_ADDRESS_LENGTH) {
			return rangeSetEntryV6.get(segmentKey, address);
		} else {
			return rangeSetEntryV4.get(segmentKey, address);
		}
	}

	/**
	 * Add all ranges to set
	 * 
	 * @param list
	 *            ranges to add
	 * @see #add(Object)
	 */
	public void addAll(Iterable<R> list) {
		// Ranges are first grouped by segment key so each segment gets one bulk insert instead of
		// one call per range.
		Set<R> notSegmentedV4 = new HashSet<R>();
		Map<IpAddress, Set<R>> segmentsV4 = new HashMap<IpAddress, Set<R>>();
		Set<R> notSegmentedV6 = new HashSet<R>();
		Map<IpAddress, Set<R>> segmentsV6 = new HashMap<IpAddress, Set<R>>();
		for (R range : list) {
			if (ranger.getMinValue(range).length == IPv6_ADDRESS_LENGTH) {
				IpAddress key = rangeSetEntryV6.segmenter.segmentKey(range);
				// A null key means the range spans segments, so it goes into the unsegmented set.
				if (key != null) {
					Set<R> rangeSet = segmentsV6.get(key);
					if (rangeSet == null) {
						segmentsV6.put(key, rangeSet = new HashSet<R>());
					}
					rangeSet.add(range);
				} else {
					notSegmentedV6.add(range);
				}
			} else {
				IpAddress key = rangeSetEntryV4.segmenter.segmentKey(range);
				if (key != null) {
					Set<R> rangeSet = segmentsV4.get(key);
					if (rangeSet == null) {
						segmentsV4.put(key, rangeSet = new HashSet<R>());
					}
					rangeSet.add(range);
				} else {
					notSegmentedV4.add(range);
				}
			}
		}

		// Unsegmented ranges are added directly to that set, skipping per-segment lookup.
		rangeSetEntryV6.notSegmented().addAll(notSegmentedV6);
		for (Map.Entry<IpAddress, Set<R>> e : segmentsV6.entrySet()) {
			IpAddress key = e.getKey();
			rangeSetEntryV6.addAll(key, e.getValue());
		}

		rangeSetEntryV4.notSegmented().addAll(notSegmentedV4);
		for (Map.Entry<IpAddress, Set<R>> e : segmentsV4.entrySet()) {
			IpAddress key = e.getKey();
			rangeSetEntryV4.addAll(key, e.getValue());
		}
	}

	/**
	 * Remove all ranges from set
	 * 
	 * @param list
	 *            ranges to remove
	 * @see #remove(Object)
	 */
	public void removeAll(Iterable<R> list) {
		// Grouping must mirror addAll so each range is removed from the same segment it was filed
		// under.
		Set<R> notSegmentedV4 = new HashSet<R>();
		Map<IpAddress, Set<R>> segmentsV4 = new HashMap<IpAddress, Set<R>>();
		Set<R> notSegmentedV6 = new HashSet<R>();
		Map<IpAddress, Set<R>> segmentsV6 = new HashMap<IpAddress, Set<R>>();

		for (R range : list) {
			if (ranger.getMinValue(range).length == IPv6_ADDRESS_LENGTH) {
				IpAddress key = rangeSetEntryV6.segmenter.segmentKey(range);
				if (key != null) {
					Set<R> rangeSet = segmentsV6.get(key);
					if (rangeSet == null) {
						segmentsV6.put(key, rangeSet = new HashSet<R>());
					}
					rangeSet.add(range);
				} else {
					notSegmentedV6.add(range);
				}
			} else {
				IpAddress key = rangeSetEntryV4.segmenter.segmentKey(range);
				if (key != null) {
					Set<R> rangeSet = segmentsV4.get(key);
					if (rangeSet == null) {
						segmentsV4.put(key, rangeSet = new HashSet<R>());
					}
					rangeSet.add(range);
				} else {
					notSegmentedV4.add(range);
				}
			}
		}

		rangeSetEntryV6.notSegmented().removeAll(notSegmentedV6);
		for (Map.Entry<IpAddress, Set<R>> e : segmentsV6.entrySet()) {
			IpAddress key = e.getKey();
			// Keys with no existing segment are ignored by the entry.
			rangeSetEntryV6.removeAll(key, e.getValue());
		}

		rangeSetEntryV4.notSegmented().removeAll(notSegmentedV4);
		for (Map.Entry<IpAddress, Set<R>> e : segmentsV4.entrySet()) {
			IpAddress key = e.getKey();
			rangeSetEntryV4.removeAll(key, e.getValue());
		}
	}

	/**
	 * Adds range to set.
	 * 
	 * @param range
	 *            range object
	 * @see #segmentKey(Object)
	 */
	public void add(R range) {
		if (ranger.getMinValue(range).length == IPv6_ADDRESS_LENGTH) {
			rangeSetEntryV6.add(range);
		} else {
			rangeSetEntryV4.add(range);
		}
	}

	/**
	 * Removes range from set.
	 * 
	 * @param range
	 *            range object to remove
	 */
	public void remove(R range) {
		if (ranger.getMinValue(range).length == IPv6_ADDRESS_LENGTH) {
			rangeSetEntryV6.remove(range);
		} else {
			rangeSetEntryV4.remove(range);
		}
	}

	/**
	 * The segment key is taken from the address itself, then ranges in that segment are searched.
	 */
	public boolean contains(final byte[] address) {
		if (address.length == IPv6_ADDRESS_LENGTH) {
			byte[] segmentKey = rangeSetEntryV6.segmenter.segmentKey(address);
			IpAddress segment = new IpAddress(segmentKey);
			return rangeSetEntryV6.get(segment, address) != null;
		} else {
			byte[] segmentKey = rangeSetEntryV4.segmenter.segmentKey(address);
			IpAddress segment = new IpAddress(segmentKey);
			return rangeSetEntryV4.get(segment, address) != null;
		}
	}

	/**
	 * Same lookup as contains(byte[]) but only ranges accepted by matcher count.
	 */
	public boolean contains(final byte[] address, Matcher<R> matcher) {
		if (address.length == IPv6_ADDRESS_LENGTH) {
			byte[] segmentKey = rangeSetEntryV6.segmenter.segmentKey(address);
			IpAddress segment = new IpAddress(segmentKey);
			return rangeSetEntryV6.get(segment, address, matcher) != null;
		} else {
			byte[] segmentKey = rangeSetEntryV4.segmenter.segmentKey(address);
			IpAddress segment = new IpAddress(segmentKey);
			return rangeSetEntryV4.get(segment, address, matcher) != null;
		}
	}

}
