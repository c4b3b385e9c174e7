/*
 * Maps each key to a set of values and replaces the whole set on every write. A writer copies the
 * current HashSet, changes the copy and installs it with a compare-and-set on a ConcurrentHashMap,
 * retrying when another thread got there first. Callers only receive read-only views, and a key
 * whose set empties is removed. The entry-set view iterates the live map and hands out those same
 * views.
 */
package ru.seltevo.common.util;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CopyOnWriteSetMap<K, V> {

    private final int initialSetCapacity;
    /**
     * Holders are compared by identity in replace and remove, since Holder keeps Object's equals,
     * so a swap fails whenever another writer has installed a different holder.
     */
    private final ConcurrentMap<K, Holder<V>> map;

    /**
     * Holds the writer's set and the read-only wrapper returned to callers; no method here changes
     * a set after its holder is published.
     */
    static final class Holder<V> {

        final Set<V> unmodifiable;
        final Set<V> value;

        public Holder(final Set<V> value) {
            this.value = value;
            this.unmodifiable = Collections.unmodifiableSet(value);
        }

    }

    public CopyOnWriteSetMap(int initialCapacity, int initialSetCapacity) {
        this.initialSetCapacity = initialSetCapacity;
        map = new ConcurrentHashMap<>(initialCapacity);
    }

    public Set<V> get(K key) {
        Holder<V> holder = map.get(key);
        return holder != null ? holder.unmodifiable : null;
    }

    public boolean add(final K key, final V value) {
        while (true) {
            Holder<V> oldHolder = map.get(key);
            if (oldHolder != null) {
                // The copy is made before the membership check, so a value already present costs
                // one copy and returns false without touching the map.
                Holder<V> newHolder = new Holder<>(new HashSet<>(oldHolder.value));
                if (newHolder.value.add(value)) {
                    if (!map.replace(key, oldHolder, newHolder)) {
                        continue;
                    }
                } else {
                    return false;
                }
            } else {
                // The first value for a key goes into a set sized by initialSetCapacity; a lost
                // putIfAbsent race retries and adds to the winner's set.
                Holder<V> newHolder = new Holder<>(new HashSet<V>(initialSetCapacity));
                newHolder.value.add(value);
                if (map.putIfAbsent(key, newHolder) != null) {
                    continue;
                }
            }
            return true;
        }
    }

    public boolean remove(final K key, final V value) {
        while (true) {
            Holder<V> oldHolder = map.get(key);
            if (oldHolder == null) {
                return false;
            }
            Holder<V> newHolder = new Holder<>(new HashSet<>(oldHolder.value));
            if (!newHolder.value.remove(value)) {
                return false;
            }
            // Removing the last element removes the key, but only if the holder is still the one
            // read. For example, {a} minus a deletes the key, while {a, b} minus a stores {b}.
            if (0 == newHolder.value.size()) {
                if (map.remove(key, oldHolder)) {
                    return true;
                }
            } else if (map.replace(key, oldHolder, newHolder)) {
                return true;
            }
        }
    }

    public void clear() {
        map.clear();
    }

    public Set<Map.Entry<K, Set<V>>> entrySet() {
        // getValue returns the read-only set, setValue is unsupported, and iterator remove deletes
        // the key from the backing map.
        return new AbstractSet<Map.Entry<K, Set<V>>>() {

            final Set<Map.Entry<K, CopyOnWriteSetMap.Holder<V>>> set = map.entrySet();

            @Override
            public Iterator<Map.Entry<K, Set<V>>> iterator() {
                final Iterator<Map.Entry<K, CopyOnWriteSetMap.Holder<V>>> iterator = set.iterator();
                return new Iterator<Map.Entry<K, Set<V>>>() {
                    @Override
                    public boolean hasNext() {
                        return iterator.hasNext();
                    }

                    @Override
                    public Map.Entry<K, Set<V>> next() {
                        final Map.Entry<K, CopyOnWriteSetMap.Holder<V>> entry = iterator.next();
                        return new Map.Entry<K, Set<V>>() {
                            @Override
                            public K getKey() {
                                return entry.getKey();
                            }

                            @Override
                            public Set<V> getValue() {
                                return entry.getValue().unmodifiable;
                            }

                            @Override
                            public Set<V> setValue(Set<V> value) {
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
    };


}
