/*
 * Adds range lookups to an array-backed multimap. For a key it scans the stored array in order and
 * tests the point c, passed as both ends to RangeUtils.inRange, against each value's minimum and
 * maximum taken from the ranger.
 */
package ru.seltevo.common.util;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.common.RangeUtils;

public abstract class CopyOnWriteRangeArrayMap<K, V, C extends Comparable<C>> extends CopyOnWriteArrayMap<K, V> {
	
	private final Ranger<V, C> ranger;

	public CopyOnWriteRangeArrayMap(final Ranger<V,C> ranger, int initialCapacity) {
		super(initialCapacity);
		this.ranger = ranger;
	}

	public CopyOnWriteRangeArrayMap(final Ranger<V,C> ranger) {
		this(ranger, 16);
	}

	public V get(K key, C c) {	
		V[] list = arrayMap.get(key);
		if (list != null) {
			final int size = list.length;
			for (int i = 0; i < size; i++) {
				final V value = list[i];
				if (RangeUtils.inRange(c, c, ranger.getMinValue(value), ranger.getMaxValue(value))) {
					return value;
				}
			}
		}
		return null;
	}

	/**
	 * The range test runs first, so the matcher only sees values already in range; returns the
	 * first value passing both, or null.
	 */
	public V get(final K key, final C c, final Matcher<V> matcher) {
		V[] list = arrayMap.get(key);
		if (list != null) {
			final int size = list.length;
			for (int i = 0; i < size; i++) {
				final V value = list[i];
				if (RangeUtils.inRange(c, c, ranger.getMinValue(value), ranger.getMaxValue(value))) {
					if (matcher.matched(value)) {
						return value;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The same search with the checks swapped: the matcher runs on every value and the range test
	 * only on matched ones.
	 */
	public V get(final K key, final Matcher<V> matcher, final C c) {
		V[] list = arrayMap.get(key);
		if (list != null) {
			final int size = list.length;
			for (int i = 0; i < size; i++) {
				final V value = list[i];
				if (matcher.matched(value)) {
					if (RangeUtils.inRange(c, c, ranger.getMinValue(value), ranger.getMaxValue(value))) {
						return value;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Collects every in-range value, in array order, into a new list, which is empty rather than
	 * null when the key is absent.
	 */
	public List<V> list(K key, C c) {
		final List<V> result = new ArrayList<V>();
		V[] list = arrayMap.get(key);
		if (list != null) {
			final int size = list.length;
			for (int i = 0; i < size; i++) {
				final V value = list[i];
				if (RangeUtils.inRange(c, c, ranger.getMinValue(value), ranger.getMaxValue(value))) {
					result.add(value);
				}
			}
		}
		return result;
	}
	
}
