/*
 * Keeps, per key, a list of values that is replaced rather than edited. Each writer copies the
 * current list, changes the copy and swaps it in with a compare-and-set on a ConcurrentHashMap,
 * retrying when another thread swapped first. Readers get the holder's read-only view, so a list
 * they hold stays stable while later writes install new lists. Removing a key's last value deletes
 * the key, so no stored list is empty. The entry-set view walks the live map and exposes the same
 * read-only lists.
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
import java.util.concurrent.ConcurrentMap;

public class CopyOnWriteListMap<K, V> {

    /**
     * Each holder is put in once and later only swapped out whole. The map's replace and
     * two-argument remove compare holders by identity, since Holder keeps Object's equals.
     */
    private final ConcurrentMap<K, Holder<V>> map;

    /**
     * Pairs the list a writer builds with the view returned to callers; the methods here never
     * change a list after its holder is in the map.
     */
    static final class Holder<V> {

        final List<V> unmodifiable;
        final List<V> value;

        /**
         * Used for singleton lists, which already reject changes, so the list itself serves as the
         * caller view.
         */
        public Holder(final List<V> value, final boolean u) {
            this.value = value;
            this.unmodifiable = value;
        }

        public Holder(final List<V> value) {
            this.value = value;
            this.unmodifiable = Collections.unmodifiableList(value);
        }
    }

    public CopyOnWriteListMap(int initialCapacity, int initialListCapacity) {
        map = new ConcurrentHashMap<>(initialCapacity);
    }

    public List<V> get(K key) {
        Holder<V> holder = map.get(key);
        return holder != null ? holder.unmodifiable : null;
    }

    public void add(final K key, final V value) {
        while (true) {
            Holder<V> oldHolder = map.get(key);
            if (oldHolder != null) {
                // The copy is sized one past the old list, e.g. three values become a four-slot
                // list holding the old three and then the new one.
                Holder<V> newHolder = new Holder<>(new ArrayList<V>(oldHolder.value.size() + 1));
                newHolder.value.addAll(oldHolder.value);
                newHolder.value.add(value);
                // Fails if another writer swapped the holder or removed the key since the read;
                // the loop then rereads and rebuilds from the newer list.
                if (!map.replace(key, oldHolder, newHolder)) {
                    continue;
                }
            } else {
                Holder<V> newHolder = new Holder<>(Collections.singletonList(value), true);
                if (map.putIfAbsent(key, newHolder) != null) {
                    continue;
                }
            }
            break;
        }
    }

    public boolean addIfAbsent(final K key, final V value) {
        while (true) {
            Holder<V> oldHolder = map.get(key);
            if (oldHolder != null) {
                List<V> oldList = oldHolder.value;
                final int size = oldList.size();
                // The duplicate check uses equals on the snapshot read above. If a racing writer
                // changes the list, the failed replace makes the loop recheck the newer one.
                for (int i = 0; i < size; i++) {
                    if (value.equals(oldList.get(i)))
                        return false;
                }

                Holder<V> newHolder = new Holder<>(new ArrayList<V>(oldHolder.value.size() + 1));
                newHolder.value.addAll(oldHolder.value);
                newHolder.value.add(value);
                if (!map.replace(key, oldHolder, newHolder)) {
                    continue;
                }
            } else {
                Holder<V> newHolder = new Holder<>(Collections.singletonList(value), true);
                if (map.putIfAbsent(key, newHolder) != null) {
                    continue;
                }
            }
            break;
        }
        return true;
    }

    public boolean remove(final K key, final V value) {
        while (true) {
            Holder<V> oldHolder = map.get(key);
            if (oldHolder == null) {
                return false;
            }
            // Removes only the first element equal to value, e.g. [a, b, a] minus a gives [b, a].
            Holder<V> newHolder = new Holder<>(new ArrayList<V>(oldHolder.value));
            if (!newHolder.value.remove(value)) {
                return false;
            }
            // An emptied list removes the key altogether, but only if the holder is still the one
            // read; otherwise the loop retries.
            if (0 == newHolder.value.size()) {
                if (map.remove(key, oldHolder)) {
                    return true;
                }
            } else if (map.replace(key, oldHolder, newHolder)) {
                return true;
            }
        }
    }

    public List<V> remove(final K key) {
        Holder<V> holder = map.remove(key);
        return holder != null ? holder.unmodifiable : null;
    }

    public void clear() {
        map.clear();
    }

    public Set<Map.Entry<K, List<V>>> entrySet() {
        // A read-only view over the live map. Iteration follows the ConcurrentHashMap's entry
        // iterator, values are the holders' read-only lists, and iterator remove deletes the whole
        // key.
        return new AbstractSet<Map.Entry<K, List<V>>>() {
            final Set<Map.Entry<K, CopyOnWriteListMap.Holder<V>>> set = map.entrySet();

            @Override
            public Iterator<Map.Entry<K, List<V>>> iterator() {
                final Iterator<Map.Entry<K, CopyOnWriteListMap.Holder<V>>> iterator = set.iterator();
                return new Iterator<Map.Entry<K, List<V>>>() {
                    @Override
                    public boolean hasNext() {
                        return iterator.hasNext();
                    }

                    @Override
                    public Map.Entry<K, List<V>> next() {
                        final Map.Entry<K, CopyOnWriteListMap.Holder<V>> entry = iterator.next();
                        return new Map.Entry<K, List<V>>() {
                            @Override
                            public K getKey() {
                                return entry.getKey();
                            }

                            @Override
                            public List<V> getValue() {
                                return entry.getValue().unmodifiable;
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
    };

    public int size() {
        return map.size();
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }




}
