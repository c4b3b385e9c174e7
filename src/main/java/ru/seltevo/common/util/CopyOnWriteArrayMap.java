package ru.seltevo.common.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Concurrent multimap: each key maps to a copy-on-write array of distinct values
 */
public abstract class CopyOnWriteArrayMap<K, V> {

	/**
	 * Key -> CopyOnWriteArray
	 */
	protected final ConcurrentMap<K, V[]> arrayMap;

	public CopyOnWriteArrayMap(int mapInitialCapacity) {
		arrayMap = new ConcurrentHashMap<>(mapInitialCapacity);
	}

	public int size() {
		return arrayMap.size();
	}

	/**
	 * Create new empty array of given size
	 */
	protected abstract V[] newArray(int size);

	/**
	 * Create new array with single element v if key is not found
	 */
	protected abstract V[] newArray(V v);

	/**
	 * Lock-free retry loop: a new array is published only with putIfAbsent or replace against the
	 * exact array that was read, so if another thread changes the key first, the loop reads again
	 * and retries. Returns false if the value is already present.
	 */
	public boolean add(final K key, final V value) {
		for (ConcurrentMap<K, V[]> map = arrayMap; ; ) {
			V[] array = map.get(key);
			if (array == null) {
				V[] newArray = newArray(value);
				if (map.putIfAbsent(key, newArray) == null)
					return true;
			} else {
				int size = array.length;
				for (int i = 0; i < size; i++) {
					if (value.equals(array[i]))
						return false;
				}
				// The array is copied, never changed in place, so readers holding the old array
				// see a stable snapshot.
				V[] newArray = newArray(array.length + 1);
				System.arraycopy(array, 0, newArray, 0, array.length);
				newArray[array.length] = value;
				if (map.replace(key, array, newArray))
					return true;
			}
		}
	}

	public boolean remove(final K key, final V value) {
		retry:
		for (ConcurrentMap<K, V[]> map = arrayMap; ; ) {
			V[] array = map.get(key);
			if (array == null)
				return false;
			int size = array.length;
			for (int i = 0; i < size; i++) {
				if (value.equals(array[i])) {
					// Removing the last element drops the key, so the map never holds an empty
					// array.
					if (size == 1) {
						if (map.remove(key, array))
							return true;
					} else {
						V[] newArray = newArray(array.length - 1);
						System.arraycopy(array, 0, newArray, 0, i);
						System.arraycopy(array, i + 1, newArray, i, array.length - i - 1);
						if (map.replace(key, array, newArray))
							return true;
					}
					// array was changed concurrently, try again
					continue retry;
				}
			}
			return false;
		}
	}

	@Override
	public String toString() {
		return arrayMap.toString();
	}
}
