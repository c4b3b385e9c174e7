/*
 * Wraps a ConcurrentHashMap whose stored keys and values are either the objects themselves or weak
 * or soft references registered on one shared queue. A lookup by a referenced key goes through a
 * Lookup wrapper that matches a stored reference by equals on its referent. Reads unwrap values
 * and report a cleared one as null. Writes and size first drain the queue through purge, which
 * removes an entry by its key reference, or by key and value reference together so that a newer
 * value is left alone.
 */
package ru.seltevo.common.ref;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Concurrent map whose keys and values are each held strongly, weakly or softly. Keys are compared
 * by equals, also when held by reference. An entry whose key or value has been collected counts as
 * absent and is purged on the next write or size. Null keys and values are not allowed.
 */
public class ConcurrentReferenceHashMap<K, V> extends AbstractMap<K, V> implements ConcurrentMap<K, V> {

    public enum ReferenceType {
        STRONG, WEAK, SOFT
    }

    /**
     * Reference stored in the map. A key reference has mapKey null; a value reference keeps the
     * map key of its entry so that purge can remove the entry.
     */
    private interface Ref {
        Object mapKey();
    }

    private static final class WeakRef extends WeakReference<Object> implements Ref {
        /**
         * Taken from the referent up front so the hash stays the same after the referent is
         * cleared; purge could not find a cleared key otherwise.
         */
        private final int hash;
        private final Object mapKey;

        WeakRef(Object referent, Object mapKey, ReferenceQueue<Object> queue) {
            super(referent, queue);
            this.hash = referent.hashCode();
            this.mapKey = mapKey;
        }

        public Object mapKey() {
            return mapKey;
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            return refEquals(this, obj);
        }
    }

    private static final class SoftRef extends SoftReference<Object> implements Ref {
        private final int hash;
        private final Object mapKey;

        SoftRef(Object referent, Object mapKey, ReferenceQueue<Object> queue) {
            super(referent, queue);
            this.hash = referent.hashCode();
            this.mapKey = mapKey;
        }

        public Object mapKey() {
            return mapKey;
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            return refEquals(this, obj);
        }
    }

    /**
     * Two references are equal when they are the same or their live referents are equal.
     */
    private static boolean refEquals(Reference<?> ref, Object obj) {
        // Once the referent is cleared, identity is the only match, and purge relies on it:
        // map.remove(ref) finds the stored reference itself.
        if (ref == obj) {
            return true;
        }
        Object referent = ref.get();
        return referent != null && obj instanceof Reference && referent.equals(((Reference<?>) obj).get());
    }

    /**
     * Key used only to look up an entry whose key is held by reference.
     */
    private static final class Lookup {
        private final Object key;

        Lookup(Object key) {
            this.key = key;
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // A cleared stored reference yields null and never matches, so get sees that entry as
            // absent.
            return obj == this || (obj instanceof Reference && key.equals(((Reference<?>) obj).get()));
        }
    }

    private final ReferenceType keyType;
    private final ReferenceType valueType;
    private final ConcurrentHashMap<Object, Object> map;
    private final ReferenceQueue<Object> queue = new ReferenceQueue<>();

    public ConcurrentReferenceHashMap(ReferenceType keyType, ReferenceType valueType) {
        this(16, keyType, valueType);
    }

    public ConcurrentReferenceHashMap(int initialCapacity, ReferenceType keyType, ReferenceType valueType) {
        this.keyType = keyType;
        this.valueType = valueType;
        this.map = new ConcurrentHashMap<>(initialCapacity);
    }

    /**
     * For STRONG the referent itself is stored, which is why unwrap and entrySet check the type
     * before calling get on a Reference.
     */
    private Object newRef(ReferenceType type, Object referent, Object mapKey) {
        switch (type) {
            case WEAK:
                return new WeakRef(referent, mapKey, queue);
            case SOFT:
                return new SoftRef(referent, mapKey, queue);
            default:
                return referent;
        }
    }

    private Object wrapKey(Object key) {
        return newRef(keyType, key, null);
    }

    private Object lookup(Object key) {
        return keyType == ReferenceType.STRONG ? key : new Lookup(key);
    }

    private Object wrapValue(Object mapKey, V value) {
        // The value reference keeps the map key of its entry (the key reference, or the key itself
        // when keys are strong), so purge can call remove(mapKey, ref).
        return newRef(valueType, value, mapKey);
    }

    @SuppressWarnings("unchecked")
    private V unwrap(Object stored) {
        if (stored == null) {
            return null;
        }
        // A cleared value reference gives null, the same answer as a missing entry.
        return (V) (valueType == ReferenceType.STRONG ? stored : ((Reference<?>) stored).get());
    }

    /**
     * Removes the entries whose key or value the collector has cleared.
     */
    private void purge() {
        Reference<?> ref;
        while ((ref = queue.poll()) != null) {
            Object mapKey = ((Ref) ref).mapKey();
            if (mapKey == null) {
                // Key reference: its saved hash and identity equality locate the stored entry.
                map.remove(ref);
            } else {
                // Removes only if the entry still holds this value reference; when a newer value
                // has been stored since, the entry stays.
                map.remove(mapKey, ref);
            }
        }
    }

    @Override
    public V get(Object key) {
        return unwrap(map.get(lookup(key)));
    }

    @Override
    public boolean containsKey(Object key) {
        // False for an entry whose value has been collected, even if that entry has not been
        // purged yet.
        return get(key) != null;
    }

    @Override
    public V put(K key, V value) {
        purge();
        Object mapKey = wrapKey(key);
        // Returns the previous value, or null when there was none or it had already been
        // collected.
        return unwrap(map.put(mapKey, wrapValue(mapKey, value)));
    }

    @Override
    public V putIfAbsent(K key, V value) {
        purge();
        Object mapKey = wrapKey(key);
        Object newValue = wrapValue(mapKey, value);
        // Loops when another thread changes the entry between the two calls: for example, the old
        // value is collected, replace fails because another thread put a value, and the next round
        // returns that value.
        for (;;) {
            Object old = map.putIfAbsent(mapKey, newValue);
            if (old == null) {
                return null;
            }
            V v = unwrap(old);
            if (v != null) {
                return v;
            }
            // the old value was collected: take its place
            if (map.replace(mapKey, old, newValue)) {
                return null;
            }
        }
    }

    @Override
    public V remove(Object key) {
        purge();
        return unwrap(map.remove(lookup(key)));
    }

    @Override
    public boolean remove(Object key, Object value) {
        purge();
        Object lookup = lookup(key);
        Object current = map.get(lookup);
        V v = unwrap(current);
        // map.remove succeeds only if the stored reference is still the one read, so a concurrent
        // change makes this return false.
        return v != null && v.equals(value) && map.remove(lookup, current);
    }

    @Override
    public boolean replace(K key, V oldValue, V newValue) {
        purge();
        Object lookup = lookup(key);
        Object current = map.get(lookup);
        V v = unwrap(current);
        // Same read-then-compare pattern: the swap happens only if the entry still holds the
        // reference read above.
        return v != null && v.equals(oldValue) && map.replace(lookup, current, wrapValue(wrapKey(key), newValue));
    }

    @Override
    public V replace(K key, V value) {
        purge();
        Object lookup = lookup(key);
        Object current = map.get(lookup);
        V v = unwrap(current);
        // Returns the old live value only if the swap succeeded; a missing, collected or
        // concurrently changed entry gives null.
        return v != null && map.replace(lookup, current, wrapValue(wrapKey(key), value)) ? v : null;
    }

    @Override
    public int size() {
        purge();
        // May still count entries whose referents are cleared but not yet queued, which get
        // already treats as absent.
        return map.size();
    }

    @Override
    public void clear() {
        // References already queued stay in the queue; the next purge drains them and finds
        // nothing to remove.
        map.clear();
    }

    /**
     * A snapshot of the live entries; changing it does not change the map.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Set<Map.Entry<K, V>> entrySet() {
        // A LinkedHashMap keeps the order in which the backing map was iterated.
        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<Object, Object> e : map.entrySet()) {
            // Key and value are read separately; if either one has been collected, the entry is
            // left out.
            Object key = keyType == ReferenceType.STRONG ? e.getKey() : ((Reference<?>) e.getKey()).get();
            V value = unwrap(e.getValue());
            if (key != null && value != null) {
                result.put((K) key, value);
            }
        }
        return result.entrySet();
    }
}
