package ru.seltevo.common.ref;

/**
 * Concurrent map with weakly held keys (compared by equals) and strongly held values; an entry
 * goes once its key is collected.
 */
public class ConcurrentWeakHashMap<K, V> extends ConcurrentReferenceHashMap<K, V> {

    public ConcurrentWeakHashMap() {
        // A value that refers to its own key keeps the key reachable, and the entry then stays.
        super(ReferenceType.WEAK, ReferenceType.STRONG);
    }

    public ConcurrentWeakHashMap(int initialCapacity) {
        super(initialCapacity, ReferenceType.WEAK, ReferenceType.STRONG);
    }
}
