/*
 * Supplies weak references as the value wrappers of the reference-valued map. A value can be
 * cleared as soon as it is no longer strongly reachable, and the queue then drives removal of its
 * mapping. Each wrapper keeps its key and compares to other references by referent.
 */
package ru.seltevo.common.ref;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentMap;

public class WeakValueConcurrentHashMap<K, V> extends ReferenceValueConcurrentHashMap<K, V> implements ConcurrentMap<K, V> {

    public static class WeakValue<K, V> extends WeakReference<V> implements ReferenceValue<K> {

        private final K key;
        
        public WeakValue(K key, V referent, ReferenceQueue<? super V> referenceQueue) {
            super(referent, referenceQueue);
            this.key = key;
        }
        
        /**
         * Equal when both references hold the same object, including both being cleared, or when
         * the other referent equals this one. Remove and replace rely on this to match a freshly
         * wrapped value against the stored one.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof Reference) {
                V other = ((Reference<V>)obj).get();
                V my = get();
                if (other == my) {
                    return true;
                }
                if (other != null) {
                    return other.equals(my);
                }
            }
            return false;
        }
        
        public K getKey() {
            return key;
        }
        
    }
    
    public WeakValueConcurrentHashMap() {
    }
    
    public WeakValueConcurrentHashMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }
    
    public WeakValueConcurrentHashMap(int initialCapacity) {
        super(initialCapacity);
    }

    protected Reference<V> newReference(K key, V value) {
        return new WeakValue<K, V>(key, value, queue);
    }

}
