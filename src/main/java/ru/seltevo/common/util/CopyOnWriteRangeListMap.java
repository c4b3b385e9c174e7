/*
 * Maps each key to a list of values and answers point-in-range queries on it, using a Ranger to
 * read each value's minimum and maximum. Writers copy the current list, modify the copy and
 * publish it with replace or putIfAbsent, retrying on a lost race, so a list a reader is looping
 * over does not change. Removing the last value deletes the key.
 */
package ru.seltevo.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import ru.seltevo.common.RangeUtils;

public final class CopyOnWriteRangeListMap<K, V, C extends Comparable<C>> {

    private final ConcurrentMap<K, List<V>> map;
	private final int initialListCapacity;

	private final Ranger<V, C> ranger;

	public CopyOnWriteRangeListMap(final Ranger<V, C> ranger) {
		// In this constructor, new key lists start with room for four values.
		initialListCapacity = 4;
		map = new ConcurrentHashMap<>();
		this.ranger = ranger;
	}

    public CopyOnWriteRangeListMap(final Ranger<V, C> ranger, int initialCapacity, final int initialListCapacity) {
        this.initialListCapacity = initialListCapacity;
        map = new ConcurrentHashMap<>(initialCapacity);
		this.ranger = ranger;
	}

    public void add(K key, V value) {
		while (true) {
			List<V> oldList = map.get(key);
			if (oldList != null) {
				List<V> newList = new ArrayList<>(oldList.size() + 1);
				newList.addAll(oldList);
				newList.add(value);
				// replace succeeds only if the key still maps to an equal list; otherwise another
				// writer won and the loop rebuilds from the current list.
				if (!map.replace(key, oldList, newList)) {
					continue;
				}
			} else {
				List<V> newList = new ArrayList<>(initialListCapacity);
				newList.add(value);
				// Another writer created the key first, so retry to append to its list.
				if (map.putIfAbsent(key, newList) != null) {
					continue;
				}
			}
			break;
		}
	}

	public boolean remove(final K key, final V value) {
		while (true) {
			List<V> oldList = map.get(key);
			if (oldList == null) {
				return false;
			}
			List<V> newList = new ArrayList<>(oldList);
			// Drops the first element equal to value; if there is none, nothing changes and false
			// is returned.
			if (!newList.remove(value)) {
				return false;
			}
			// An emptied list deletes the key rather than storing an empty list, e.g. removing x
			// from [x].
			if (0 == newList.size()) {
				if (map.remove(key, oldList)) {
					return true;
				}
			} else if (map.replace(key, oldList, newList)) {
				return true;
			}
		}
	}

	public List<V> get(K key) {
		return map.get(key);
	}

	/*
	 * Поиск первого совпадения по ключу и попаданию в интервал
	 */
	public V get(K key, C c) {
		List<V> list = map.get(key);
		if (list != null) {
			final int size = list.size();
			for (int i = 0; i < size; i++) {
				final V value = list.get(i);
				if (RangeUtils.inRange(c, c, ranger.getMinValue(value), ranger.getMaxValue(value))) {
					return value;
				}
			}
		}
		return null;
	}

	// если не в интервале, то и в matcher не обращаться
	public V get(final K key, final C c, final Matcher<V> matcher) {
		List<V> list = map.get(key);
		if (list != null) {
			final int size = list.size();
			for (int i = 0; i < size; i++) {
				final V value = list.get(i);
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
     * The matcher runs first and the range test only for matched values; the first value passing
     * both is returned.
     */
    public V get(final K key, final Matcher<V> matcher, final C c) {
        List<V> list = map.get(key);
        if (list != null) {
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                final V value = list.get(i);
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
	 * Never null: a missing key yields an empty new list.
	 */
	public List<V> list(K key, C c) {
		final List<V> result = new ArrayList<V>();
		List<V> list = map.get(key);
		if (list != null) {
			final int size = list.size();
			for (int i = 0; i < size; i++) {
				final V value = list.get(i);
				if (RangeUtils.inRange(c, c, ranger.getMinValue(value), ranger.getMaxValue(value))) {
					result.add(value);
				}
			}
		}
		return result;
	}

	
	public void clear() {
		map.clear();
	}
}
