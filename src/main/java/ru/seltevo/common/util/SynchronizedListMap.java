/*
 * Maps each key to a growable list of values, with a ConcurrentHashMap holding one Holder per key
 * and each Holder's own monitor guarding its list. Writers get or create the holder, lock it, and
 * retry if it is marked removed. A holder is always marked removed and unmapped together under its
 * lock whenever it is dropped. Readers get copies taken under that lock, while remove(K) hands
 * back the dropped holder's list itself. add, addIfAbsent and remove(K, V) refuse null values.
 */
package ru.seltevo.common.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

/**
 *
 * @param <K> type of keys maintained by this map
 * @param <V> type of values maintained by this map
 */
public class SynchronizedListMap<K, V> {
	/**
	 * Starting capacity for each per-key ArrayList created in add.
	 */
	private final int initialListCapacity;
	private final ConcurrentHashMap<K, Holder<V>> map;

	static final class Holder<V> {
		final List<V> value;
		/**
		 * Set under the holder's lock in the same block that unmaps the holder, so a thread that
		 * locks a holder and finds this true knows the mapping is already gone and must look the
		 * key up again.
		 */
		volatile boolean removed = false;
		final List<V> unmodifiable;

		public Holder(final List<V> value, final boolean u) {
			this.value = value;
			unmodifiable = value;
		}

		/**
		 * Used for every holder that add creates; unmodifiable is a read-only view over the same
		 * list, not a copy.
		 */
		public Holder(final List<V> value) {
			this.value = value;
			unmodifiable = Collections.unmodifiableList(value);
		}

		/**
		 * A copy taken under the holder lock, so a reader never walks the list while another
		 * thread adds or removes.
		 */
		synchronized List<V> copy() {
			return Collections.unmodifiableList(new ArrayList<>(value));
		}
	}

	public SynchronizedListMap(int initialCapacity, int initialListCapacity) {
		this.initialListCapacity = initialListCapacity;
		map = new ConcurrentHashMap<>(initialCapacity);
	}

	public List<V> get(final K key) {
		Holder<V> holder = map.get(key);
		// Null means the key has no holder; a returned list is a snapshot that later adds do not
		// change.
		return holder != null ? holder.copy() : null;
	}

	public List<V> remove(final K key) {
		while (true) {
			Holder<V> holder = map.get(key);
			if (holder == null) {
				return null;
			}
			synchronized (holder) {
				// Another thread dropped this holder between the get and the lock; it is already
				// unmapped, so the next get finds either no entry or a fresh holder.
				if (holder.removed) {
					continue;
				}
				holder.removed = true;
				// The two-argument remove unmaps only if the key still points at this holder.
				map.remove(key, holder);
				// Writers skip removed holders, so nothing adds to this view after it is returned.
				return holder.unmodifiable;
			}
		}
	}

	public void clear() {
		// ConcurrentHashMap iteration is weakly consistent, so a holder created while clear runs
		// may be left in place.
		for (Map.Entry<K, Holder<V>> e : map.entrySet()) {
			Holder<V> h = e.getValue();
			synchronized (h) {
				h.removed = true;
				map.remove(e.getKey(), h);
			}
		}
	}

	public Set<Map.Entry<K, List<V>>> entrySet() {
		return new AbstractSet<Map.Entry<K, List<V>>>() {
			final Set<Map.Entry<K, Holder<V>>> set = map.entrySet();

			@Override
			public Iterator<Map.Entry<K, List<V>>> iterator() {
				final Iterator<Map.Entry<K, Holder<V>>> iterator = set.iterator();
				return new Iterator<Map.Entry<K, List<V>>>() {

					@Override
					public boolean hasNext() {
						return iterator.hasNext();
					}

					@Override
					public Map.Entry<K, List<V>> next() {
						final Map.Entry<K, Holder<V>> entry = iterator.next();
						return new Map.Entry<K, List<V>>() {
							@Override
							public K getKey() {
								return entry.getKey();
							}

							@Override
							public List<V> getValue() {
								// Each call copies under the holder's lock, so two calls on the
								// same entry may return different lists.
								return entry.getValue().copy();
							}

							@Override
							public List<V> setValue(List<V> value) {
								throw new UnsupportedOperationException();
							}
						};
					}

					@Override
					public void remove() {
						iterator.remove();
					}
				};
			}

			@Override
			public int size() {
				return set.size();
			}
		};
	}

	public int size() {
		return map.size();
	}

	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}


	private boolean add(final K key, final V value, final BiFunction<Holder<V>, V, Boolean> func) {
		while (true) {
			// computeIfAbsent installs at most one holder per key even under contention.
			Holder<V> h = map.computeIfAbsent(key, k -> {
				return new Holder<>(new ArrayList<V>(initialListCapacity));
			});
			synchronized (h) {
				if (h.removed) {
					// The holder was dropped after computeIfAbsent returned it; looping lets
					// computeIfAbsent install a new holder instead of writing to an unmapped list.
					continue;
				}
				// func runs inside the lock, so the contains-then-add in addIfAbsent cannot
				// interleave with other writers on this key.
				return func.apply(h, value);
			}
		}
	}

	public void add(final K key, final V value) {
		if (value == null) {
			throw new IllegalArgumentException();
		}
		add(key, value, (h, v) -> h.value.add(v));
	}

	public boolean addIfAbsent(final K key, final V value) {
		if (value == null) {
			throw new IllegalArgumentException();
		}
		return add(key, value, (h, v) -> {
			if (h.value.contains(value)) {
				return false;
			}
			h.value.add(value);
			return true;
		});
	}

	public boolean remove(final K key, final V value) {
		if (value == null) {
			throw new IllegalArgumentException();
		}
		final Holder<V> holder = map.get(key);
		if (holder == null) {
			return false;
		}
		synchronized (holder) {
			// List.remove(Object) drops only the first equal element, so with [a, b, a] removing a
			// leaves [b, a] and keeps the key.
			if (holder.value.remove(value)) {
				// A list emptied here is dropped at once, so no key stays mapped to an empty list;
				// an add waiting on this lock then sees removed and retries with a new holder.
				if (holder.value.size() == 0) {
					holder.removed = true;
					map.remove(key, holder);
				}
				return true;
			}
			return false;
		}
	}

}
