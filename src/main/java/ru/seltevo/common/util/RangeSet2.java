/*
 * Keeps a set of ranges and answers which of them contain a given key. Membership is tracked in a
 * concurrent map keyed by the range itself. Lookups use an immutable snapshot holding the ranges
 * plus two sorted arrays, one of range starts and one of range ends, each with indexes back into
 * the ranges array. Writers hold a lock, update the map, and publish a new snapshot, either by
 * rebuilding it or by copying the old one with one range added or removed. Readers take no lock
 * and work entirely on whichever snapshot the volatile field held when they read it.
 */
package ru.seltevo.common.util;

import java.lang.reflect.Array;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

import ru.seltevo.common.inet.IpAddress;
import ru.seltevo.common.inet.IpRange;

/**
 * The unchecked casts come from Array.newInstance, which builds typed arrays of R and C from the
 * class tokens because generic arrays cannot be created directly.
 */
@SuppressWarnings("unchecked")
public class RangeSet2<R, C> {
	
	/**
	 * Orders entries by their bound value only, so ties keep the relative order they had in the
	 * list being sorted.
	 */
	private final Comparator<Entry> entryComaprator;
	
	private final Ranger<R, C> ranger;
	private final Comparator<C> comparator;
	private final Class<R> rangeClazz;
	private final Class<C> clazz;

	/**
	 * Serialises writers only; the read methods never take it.
	 */
	private final ReentrantLock lock = new ReentrantLock();	
	/**
	 * Snapshots are never mutated after publication, so a reader that copies this reference sees
	 * one consistent set of arrays for its whole call.
	 */
	private volatile Data data;
	/**
	 * Each range maps to itself so that the stored instance can be retrieved; removeFromData
	 * matches by identity and needs that exact object.
	 */
	private final ConcurrentMap<R, R> rangeSet;

	protected RangeSet2(final Ranger<R, C> ranger, final Comparator<C> comparator, Class<R> rangeClazz, Class<C> clazz, Set<R> rangeSet) {
		this.ranger = ranger;
		this.comparator = comparator;
		this.rangeClazz = rangeClazz;
		this.clazz = clazz;
		entryComaprator = new Comparator<RangeSet2<R, C>.Entry>() {
			@Override
			public int compare(Entry o1, Entry o2) {
				return comparator.compare(o1.c,o2.c);
			}
		};
		this.rangeSet = new ConcurrentHashMap<R, R>(Math.min(rangeSet.size(), 64));
		for (R range : rangeSet) this.rangeSet.put(range, range);
		this.data = createData(this.rangeSet);
	}

	public RangeSet2(Ranger<R, C> ranger, final Comparator<C> comparator, Class<R> rangeClazz, Class<C> clazz) {
		this(ranger, comparator, rangeClazz, clazz, Collections.<R> emptySet());
	}

	/**
	 * Counts the ranges in the current snapshot, so duplicates that equals() treats as distinct
	 * are counted separately.
	 */
	public int size() {
		return data.ranges.length;
	}

	/**
	 * Pairs a start or end value with the range's position in the ranges array, so sorting by
	 * value keeps the link back to the range.
	 */
	class Entry {
		final int index;
		final C c;

		public Entry(int index, C c) {
			super();
			this.index = index;
			this.c = c;
		}
	}
	
	class Data {
		final Ranger<R, C> ranger;
		final Comparator<C> comparator;		
		final Class<R> rangeClazz;
		final Class<C> clazz;
		/**
		 * Holds ranges in map-iteration order, with later additions appended; min[k] is the k-th
		 * smallest start and minIndex[k] is that range's position here, and max and maxIndex work
		 * the same way for ends.
		 */
		final R[] ranges;
		final C[] min;
		final int [] minIndex;
		final C[] max;
		final int[] maxIndex;
		Data(Ranger<R, C> ranger, final Comparator<C> comparator, Class<R> rangeClazz, Class<C> clazz, R[] ranges, C[] min, int [] minIndex, C[] max, int[] maxIndex) {
			this.ranger = ranger;
			this.comparator = comparator;
			this.rangeClazz = rangeClazz;
			this.clazz = clazz;
			this.ranges = ranges;
			this.min = min;
			this.minIndex = minIndex;
			this.max = max;
			this.maxIndex = maxIndex;
		}

		public R get(final C key, final Matcher<R> matcher) {
			// A result of -1 means the key is below every start, so nothing can contain it;
			// otherwise -(p)-1 becomes p-1, the last start below the key.
			int min = Arrays.binarySearch(this.min, key, comparator);
			if(min < 0) {
				if(min == -1) return null;
				min = -min - 2;
			} else {
				int size = max.length;
				// binarySearch may land on any of several equal starts, so this moves min to the
				// last start equal to the key, making min the highest index with start <= key.
				for (int i = min + 1; i < size && comparator.compare(key, this.min[i]) == 0; i++) min = i;
			}
			int max = Arrays.binarySearch(this.max, key, comparator);
			if(max < 0) {
				max = -max - 1;
				// An insertion point equal to the length means every end is below the key, so no
				// range can reach it.
				if(max == this.max.length) return null;
			} else {
				// This steps back to the first equal end, so that max is the lowest index with end
				// >= key.
				for (int i = max - 1; i >= 0 && comparator.compare(key, this.max[i]) == 0; i--) max = i;
			}
			// scan from whichever side leaves fewer candidates
			if(min < this.max.length - max) {
				// Walking downward returns the matching range with the greatest start that the
				// matcher accepts.
				for (int i = min; i >= 0; i--) {
					R r = ranges[minIndex[i]];
					if (comparator.compare(ranger.getMaxValue(r), key) >= 0) {
						if (matcher == null || matcher.matched(r)) {
							assert comparator.compare(ranger.getMinValue(r), key) <= 0;
							return r;
						}
					}
				}
			} else {
				int size = this.max.length;
				// Walking upward returns the matching range with the smallest end that the matcher
				// accepts.
				for (int i = max; i < size; i++) {
					R r = ranges[maxIndex[i]];
					if (comparator.compare(ranger.getMinValue(r), key) <= 0) {
						if (matcher == null || matcher.matched(r)) {
							assert comparator.compare(ranger.getMaxValue(r), key) >= 0;
							return r;
						}
					}
				}
			}
			return null;
		}

		public R get(final C key) {
			return get(key, null);
		}

		/**
		 * This uses the same bounds as get but collects every range that covers the key, in scan
		 * order. When no range covers the key, it returns an empty list rather than null.
		 */
		public List<R> listContains(C key) {
			List<R> result = new ArrayList<R>();
			int min = Arrays.binarySearch(this.min, key, comparator);
			if(min < 0) {
				if(min == -1) return result;
				min = -min - 2;
			} else {
				int size = max.length;
				for (int i = min + 1; i < size && comparator.compare(key, this.min[i]) == 0; i++) min = i;
			}				
			int max = Arrays.binarySearch(this.max, key, comparator);
			if(max < 0) {
				max = -max - 1;
				if(max == this.max.length) return result;
			} else {
				for (int i = max - 1; i >= 0 && comparator.compare(key, this.max[i]) == 0; i--) max = i;
			}				
			if(min < this.max.length - max) {
				for (int i = min; i >= 0; i--) {
					R r = ranges[minIndex[i]];
					if (comparator.compare(ranger.getMaxValue(r), key) >= 0) {
						result.add(r);
					}
				}
			} else {
				int size = this.max.length;
				for (int i = max; i < size; i++) {
					R r = ranges[maxIndex[i]];
					if (comparator.compare(ranger.getMinValue(r), key) <= 0) {
						result.add(r);
					}
				}
			}
			return result;
		}
		
	}

	/**
	 * Builds a snapshot from scratch. Each range is placed in the ranges array, its start and end
	 * entries are sorted separately, and then the sorted values and back-indexes are split into
	 * parallel arrays.
	 */
	private Data createData(Map<R, R> rangeSet) {
		int size = rangeSet.size();
		List<Entry> minEntry = new ArrayList<Entry>(size);
		List<Entry> maxEntry = new ArrayList<Entry>(size);
		R ranges[] = (R[]) Array.newInstance(rangeClazz, size);
		{
			int i = 0;
			for (R r : rangeSet.keySet()) {
				ranges[i] = r;
				minEntry.add(new Entry(i, ranger.getMinValue(r)));
				maxEntry.add(new Entry(i, ranger.getMaxValue(r)));
				i++;
			}
		}
		Collections.sort(minEntry, entryComaprator);
		Collections.sort(maxEntry, entryComaprator);
		List<C> min = new ArrayList<C>(size);
		int [] minIndex = new int[size];
		List<C> max = new ArrayList<C>(size);
		int [] maxIndex = new int[size];
		for (int i = 0; i < size; i++) {
			Entry e = minEntry.get(i);
			min.add(e.c);
			minIndex[i] = e.index;
		}
		for (int i = 0; i < size; i++) {
			Entry e = maxEntry.get(i);
			max.add(e.c);
			maxIndex[i] = e.index;
		}
		C[] maxArray = max.toArray((C[]) Array.newInstance(clazz, size));
		C[] minArray = min.toArray((C[]) Array.newInstance(clazz, size));
		return new Data(ranger, comparator, rangeClazz, clazz, ranges, minArray, minIndex, maxArray, maxIndex);
	}

	/**
	 * The new range is appended at the end of the ranges array, so its index is the old length.
	 * Its start and end are inserted at their binarySearch insertion points. Every array is
	 * copied, so the previous snapshot stays valid for readers still using it.
	 */
	private Data addToData(Data entity, R range) {
		int minPos = Arrays.binarySearch(entity.min, ranger.getMinValue(range), comparator);
		int maxPos = Arrays.binarySearch(entity.max, ranger.getMaxValue(range), comparator);
		if(minPos < 0) minPos = - minPos - 1;
		if(maxPos < 0) maxPos = - maxPos - 1;
		C[] min = (C[]) Array.newInstance(clazz, entity.min.length + 1);
		System.arraycopy(entity.min, 0, min, 0, minPos);
		min[minPos] = ranger.getMinValue(range);
		System.arraycopy(entity.min, minPos, min, minPos + 1, entity.min.length - minPos);
		int [] minIndex = new int[entity.minIndex.length + 1];
		System.arraycopy(entity.minIndex, 0, minIndex, 0, minPos);
		minIndex[minPos] = entity.ranges.length;
		System.arraycopy(entity.minIndex, minPos, minIndex, minPos + 1, entity.minIndex.length - minPos);
		C[] max = (C[]) Array.newInstance(clazz, entity.max.length + 1);
		System.arraycopy(entity.max, 0, max, 0, maxPos);
		max[maxPos] = ranger.getMaxValue(range);
		System.arraycopy(entity.max, maxPos, max, maxPos + 1, entity.max.length - maxPos);
		int [] maxIndex = new int[entity.maxIndex.length + 1];
		System.arraycopy(entity.maxIndex, 0, maxIndex, 0, maxPos);
		maxIndex[maxPos] = entity.ranges.length;
		System.arraycopy(entity.maxIndex, maxPos, maxIndex, maxPos + 1, entity.maxIndex.length - maxPos);
		R[] ranges = Arrays.copyOf(entity.ranges, entity.ranges.length + 1);
		ranges[entity.ranges.length] = range;
		return new Data(ranger, comparator, rangeClazz, clazz, ranges, min, minIndex, max, maxIndex);
	}

	/**
	 * Locates the exact range object by identity among equal starts and ends and drops it from all
	 * five arrays. The entity is returned unchanged when no identical object is found.
	 */
	private Data removeFromData(Data entity, R range) {
		int minPos = Arrays.binarySearch(entity.min, ranger.getMinValue(range), comparator);
		int maxPos = Arrays.binarySearch(entity.max, ranger.getMaxValue(range), comparator);
		if (minPos < 0)
			minPos = -minPos - 1;
		C c = entity.min[minPos];
		// This advances to the last start equal to the range's start, because the search below
		// walks downward from there.
		for (int i = minPos, size = entity.min.length - 1; i < size && comparator.compare(entity.min[i + 1], c) == 0; i++) minPos = i + 1;
		if (maxPos < 0)
			maxPos = -maxPos - 1;
		c = entity.max[maxPos];
		// This moves back to the first end equal to the range's end, because the inner loop walks
		// upward from there.
		for (int i = maxPos; i > 0 && comparator.compare(entity.max[i - 1], c) == 0; i--) maxPos = i - 1;
		{
			R r = null;
			for (int i = minPos; i >= 0; i--) {
				r = entity.ranges[entity.minIndex[i]];
				if (comparator.compare(ranger.getMinValue(r), ranger.getMinValue(range)) < 0)
					break;					
				for (int j = maxPos, size = entity.maxIndex.length; j < size; j++) {					
					R r2 = entity.ranges[entity.maxIndex[j]];
					if (comparator.compare(ranger.getMaxValue(r), ranger.getMaxValue(range)) > 0)
						break;
					// Identity is required, so a different range with the same bounds is skipped.
					if(r == r2 && r == range) {
						minPos = i;
						maxPos = j;
						C[] min = (C[]) Array.newInstance(clazz, entity.min.length - 1);
						System.arraycopy(entity.min, 0, min, 0, minPos);
						System.arraycopy(entity.min, minPos + 1, min, minPos, entity.min.length - minPos - 1);
						int[] minIndex = new int[entity.minIndex.length - 1];
						System.arraycopy(entity.minIndex, 0, minIndex, 0, minPos);
						System.arraycopy(entity.minIndex, minPos + 1, minIndex, minPos, entity.minIndex.length - minPos - 1);
						{
							int iiSize = minIndex.length;
							// The removed range's slot in the ranges array closes up, so every
							// back-index above it drops by one. For example, removing slot 1 of 4
							// turns indexes 2 and 3 into 1 and 2.
							int pos = entity.minIndex[minPos];
							for (int ii = 0; ii < iiSize; ii++) {
								if (minIndex[ii] > pos)
									minIndex[ii]--;
							}
						}
						C[] max = (C[]) Array.newInstance(clazz, entity.max.length - 1);
						System.arraycopy(entity.max, 0, max, 0, maxPos);
						System.arraycopy(entity.max, maxPos + 1, max, maxPos, entity.max.length - maxPos - 1);
						int[] maxIndex = new int[entity.maxIndex.length - 1];
						System.arraycopy(entity.maxIndex, 0, maxIndex, 0, maxPos);
						System.arraycopy(entity.maxIndex, maxPos + 1, maxIndex, maxPos, entity.maxIndex.length - maxPos - 1);
						{
							int iiSize = maxIndex.length;
							int pos = entity.maxIndex[maxPos];
							for (int ii = 0; ii < iiSize; ii++) {
								if (maxIndex[ii] > pos)
									maxIndex[ii]--;
							}
						}
						R[] ranges = (R[]) Array.newInstance(rangeClazz, entity.ranges.length - 1);
						// This copies the ranges array around the removed slot, taken from
						// minIndex at the matched start position.
						System.arraycopy(entity.ranges, 0, ranges, 0, entity.minIndex[minPos]);
						System.arraycopy(entity.ranges, entity.minIndex[minPos] + 1, ranges, entity.minIndex[minPos], entity.ranges.length - entity.minIndex[minPos] - 1);
						return new Data(ranger, comparator, rangeClazz, clazz, ranges, min, minIndex, max, maxIndex);
					}
				}
			}				
		}
		return entity;
	}

	public void add(R range) {
		lock.lock();
		try {
			// putIfAbsent rejects a range that is already present by equals(), so a duplicate
			// never enters the snapshot.
			if(rangeSet.putIfAbsent(range, range) == null) {
				data = addToData(data, range);
			}
		} finally {
			lock.unlock();
		}
	}

	public void addAll(Set<R> ranges) {
		lock.lock();
		try {
			boolean changed = false;
			for (R range : ranges) if(rangeSet.put(range, range) == null) changed = true;
			// A single rebuild covers all the new ranges, instead of copying every array once per
			// range.
			if(changed) data = createData(rangeSet);
		} finally {
			lock.unlock();
		}
	}

	public void set(Set<R> ranges) {
		lock.lock();
		try {
			// The map is only read under this lock, so clearing it before refilling is not visible
			// to lookups, which use the snapshot.
			rangeSet.clear();
			for (R range : ranges) rangeSet.put(range, range);
			data = createData(rangeSet);
		} finally {
			lock.unlock();
		}
	}

	public void remove(R range) {
		lock.lock();
		try {
			// The instance removed from the map is the one held in the snapshot, which matters
			// because removeFromData compares by identity.
			R stored = rangeSet.remove(range);
			if(stored != null) {
				data = removeFromData(data, stored);
			}
		} finally {
			lock.unlock();
		}
	}

	public void removeAll(Set<R> ranges) {
		lock.lock();
		try {
			Set<R> given = ranges;
			// Intersecting the stored values with the given set keeps only ranges actually
			// present, and it keeps the stored instances rather than the caller's equal copies.
			ranges = new HashSet<R>(rangeSet.values());
			ranges.retainAll(given);
			if(rangeSet.keySet().removeAll(ranges)) {
				// With 50 or more removals a full rebuild is used; smaller batches apply one copy
				// per range.
				if(ranges.size() >= 50) {
					data = createData(rangeSet);
				} else {
					Data data = this.data;
					for (R range : ranges) data = removeFromData(data, range);
					// The intermediate snapshots stay local, so readers see either the old set or
					// the set with all the removals, never a partial one.
					this.data = data;
				}
			}
		} finally {
			lock.unlock();
		}
	}
	
	public List<R> listContains(C key) {
		return data.listContains(key);
	}
	
	public R get(final C key, final Matcher<R> matcher) {
		return data.get(key, matcher);
	}

	public R get(final C key) {
		return data.get(key);
	}
	
	public R search(C key) {
		return data.get(key);
	}
	
	/**
	 * Walks one snapshot in ascending start order through minIndex, so later writes do not affect
	 * an iteration already in progress.
	 */
	class Iter implements Iterator<R> {

		final Data data;
		int index = 0;
		
		Iter(Data data) {
			this.data = data;
		}
		
		@Override
		public boolean hasNext() {
			return index < data.minIndex.length;
		}

		@Override
		public R next() {
			return data.ranges[data.minIndex[index++]];
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
		
	}
	public Iterator<R> iterator() {
		return new Iter(data);
	}

	/**
	 * Randomised check of search. It records every point covered by some range, then confirms that
	 * each lookup returns a range containing the key exactly when the key is covered, and it
	 * throws on any mismatch.
	 */
	public static void main2(String[] args) {

		Comparator<Long> comparator = new Comparator<Long>() {
			@Override
			public final int compare(final Long o1, final Long o2) {
				return o1.compareTo(o2);
			}
		};

		Set<RangeLong> list = new HashSet<RangeLong>();
		Set<Long> set = new HashSet<Long>();
		Random rand = new Random();
		for (int i = 0; i < 100000; i++) {
			// Keys fall in 0..99998 and widths k in 0..2, so each range spans one to three points.
			long l = rand.nextInt(99999);
			int k = rand.nextInt(3);
			set.add(l);
			for (int j = 0; j <= k; j++)
				set.add(l + j);
			RangeLong r = new RangeLong(l, l + k);
			list.add(r);
		}

		RangeSet2<RangeLong, Long> rangeList = new RangeSet2<RangeLong, Long>(new Ranger<RangeLong, Long>() {

			@Override
			public Long getMaxValue(RangeLong r) {
				return r.maxValue;
			}

			@Override
			public Long getMinValue(RangeLong r) {
				return r.minValue;
			}
		}, comparator, RangeLong.class, Long.class, list);

		System.out.println(123);

		System.out.println(123);

		int found = 0;

		for (int i = 0; i < 5000000; i++) {
			long l = rand.nextInt(99999);
			RangeLong r = rangeList.search(l);
			if (r != null) {
				if (r.minValue > l || r.maxValue < l) {
					System.out.println(r);
					System.out.println(l);
					throw new IllegalArgumentException();
				}
				found++;
				if (!set.contains(l)) {
					System.out.println(r);
					System.out.println(l);
					throw new IllegalArgumentException();
				}
			} else {
				if (set.contains(l)) {
					System.out.println(r);
					System.out.println(l);
					throw new IllegalArgumentException();
				}
			}
		}

		System.out.println(found);

	}
	/**
	 * equals() is not overridden, so two RangeLong objects with the same bounds are distinct keys
	 * in the set.
	 */
	static class RangeLong {
		private final Long minValue;
		private final Long maxValue;
		
		public RangeLong(long minValue, long maxValue) {
			this.minValue = minValue;
			this.maxValue = maxValue;
		}
		@Override
		public String toString() {
			return "["+minValue+"-"+maxValue+"]";
		}
	}
	
	public static void main3(String[] args) {
		Ranger<RangeLong, Long> ranger = new Ranger<RangeSet2.RangeLong, Long>() {
			
			@Override
			public Long getMaxValue(RangeLong r) {
				return r.maxValue;
			}
			
			@Override
			public Long getMinValue(RangeLong r) {
				return r.minValue;
			}
		};
		Comparator<Long> comparator = new Comparator<Long>() {
			@Override
			public final int compare(final Long o1, final Long o2) {
				return o1.compareTo(o2);
			}
		};
		RangeSet2<RangeLong, Long> rangeSet = new RangeSet2<RangeLong, Long>(ranger, comparator, RangeLong.class, Long.class);
		rangeSet.add(new RangeLong(1, 10));
		rangeSet.add(new RangeLong(5, 10));
		rangeSet.add(new RangeLong(100, 120));
		rangeSet.add(new RangeLong(1000, 1001));
		rangeSet.add(new RangeLong(7, 8));
		rangeSet.add(new RangeLong(1, 8));
		rangeSet.add(new RangeLong(6, 100));
		// This second [1000-1001] is a different object, so it is stored alongside the first one.
		rangeSet.add(new RangeLong(1000, 1001));
		
		// Five ranges cover 8: [1-10], [5-10], [7-8], [1-8] and [6-100]. The starts
		// [1,1,5,6,7,100,1000,1000] give min=4 and the ends give max=0, so the start side is
		// scanned.
		System.out.println(rangeSet.listContains((long)8));
	}

	/**
	 * Orders byte-array addresses by delegating to IpAddress.compare.
	 */
	protected static final Comparator<byte[]> COMPARATOR = new Comparator<byte[]>() {
		@Override
		public int  compare(byte[] o1, byte[] o2) {
			return IpAddress.compare(o1, o2);
		}
	};

	/**
	 * Each IpRange here covers a single address. After they are added, the lookup lists those
	 * ranges that cover 192.168.2.144.
	 */
	public static void main(String[] args) throws UnknownHostException {
		Ranger<IpRange, byte[]> ranger = new Ranger<IpRange, byte[]>() {
			@Override
			public byte[] getMaxValue(IpRange r) {
				return r.getAddressTo();
			}

			@Override
			public byte[] getMinValue(IpRange r) {
				return r.getAddressFrom();
			}
		};
		RangeSet2<IpRange, byte[]> rangeSet = new RangeSet2<IpRange, byte[]>(ranger, COMPARATOR, IpRange.class, byte[].class);
		byte[] address = InetAddress.getByName("192.168.2.138").getAddress();
		rangeSet.add(new IpRange(address, address));
		address = InetAddress.getByName("192.168.2.148").getAddress();
		rangeSet.add(new IpRange(address, address));
		address = InetAddress.getByName("192.168.2.167").getAddress();
		rangeSet.add(new IpRange(address, address));
		address = InetAddress.getByName("192.168.2.169").getAddress();
		rangeSet.add(new IpRange(address, address));
		address = InetAddress.getByName("192.168.2.144").getAddress();
		rangeSet.add(new IpRange(address, address));

		address = InetAddress.getByName("192.168.2.144").getAddress();
		rangeSet.add(new IpRange(address, address));
		address = InetAddress.getByName("192.168.2.111").getAddress();
		rangeSet.add(new IpRange(address, address));
		address = InetAddress.getByName("192.168.2.100").getAddress();
		rangeSet.add(new IpRange(address, address));
		address = InetAddress.getByName("192.168.2.123").getAddress();
		rangeSet.add(new IpRange(address, address));
		System.out.println(rangeSet.listContains(InetAddress.getByName("192.168.2.144").getAddress()));
	}
}
