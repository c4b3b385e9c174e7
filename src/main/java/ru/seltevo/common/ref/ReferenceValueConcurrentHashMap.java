/*
 * Provides a concurrent map whose values are held through references that the garbage collector
 * may clear, while keys stay strongly held in a backing ConcurrentHashMap. Subclasses choose the
 * reference kind in newReference. Each reference they create is registered with the shared queue
 * and carries its key, so clean can drain the queue and delete the matching mappings. put, putAll,
 * putIfAbsent, size, equals and hashCode call clean first. Reads unwrap references and treat a
 * cleared one as absent, and the entry view skips cleared values and writes changes back through
 * put.
 */
package ru.seltevo.common.ref;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

abstract class ReferenceValueConcurrentHashMap<K, V> implements ConcurrentMap<K, V> {

    /**
     * Implemented by the references the subclasses create, so clean can recover the key of a
     * reference taken from the queue.
     */
    interface ReferenceValue<K> {
        public K getKey();
    }

    /**
     * Keys map to reference wrappers. A key stays here after its value is collected until clean
     * removes it, so keySet and isEmpty can still see it.
     */
    protected final ConcurrentHashMap<K, Reference<V>> map;

    protected final ReferenceQueue<V> queue;

    final class WriteThroughEntry  extends AbstractMap.SimpleEntry<K, V> {
        WriteThroughEntry(K key, V value) {
            super(key, value);
        }
        
        /**
         * Rejects null because values are stored as references and a null referent reads as
         * absent. Updates this entry copy, then writes the new value through to the map with put.
         */
        public V setValue(V value) {
            if (value == null) throw new NullPointerException();
            V v = super.setValue(value);
            put(getKey(), value);
            return v;
        }
    }

    final class EntryIterator  implements Iterator<Map.Entry<K, V>> {
        private final Iterator<Map.Entry<K, Reference<V>>> iterator;
        private WriteThroughEntry next;
        private WriteThroughEntry last;
        
        public EntryIterator(Iterator<Map.Entry<K, Reference<V>>> iterator) {
            this.iterator = iterator;
            advance();
        }
        
        /**
         * Skips null entries, null references and cleared references. It keeps the live value
         * strongly in next, so a value reported by hasNext cannot be collected before next returns
         * it.
         */
        private void advance() {
	        while (iterator.hasNext()) {
	        	Map.Entry<K, Reference<V>> e = iterator.next();
	        	if (e != null) {
	        		Reference<V> ref = e.getValue();
	        		if (ref != null) {
	        			V v = ref.get();
	        			if (v != null) {
	        			    next = new WriteThroughEntry(e.getKey(), v);
	        				return;
	        			}
	        		}
	        	}
	        }
			next = null;
		}
        
        public boolean hasNext() {
            return next != null;
        }

        /**
         * Returns the prepared entry, then looks ahead to the following one, so the backing
         * iterator already stands past the returned entry.
         */
        public Map.Entry<K, V> next() {
            Map.Entry<K, V> result = next;
            last = next;
            advance();
            return result;
        }

        public void remove() {
        	// Removes the entry just returned by next, by its key.
        	map.remove(last.getKey());
        }
    }

    final class EntrySet extends AbstractSet<Map.Entry<K, V>> {
        private final Set<Map.Entry<K, Reference<V>>> entrySet;
        
        EntrySet(Set<Map.Entry<K, Reference<V>>> entrySet) {
            this.entrySet = entrySet;
        }        
        
        public Iterator<Map.Entry<K, V>> iterator() {
            return new EntryIterator(entrySet.iterator());
        }
        
        /**
         * Compares against the value currently stored for the key, so an entry whose value was
         * collected is not contained.
         */
        public boolean contains(Object o) {
            if (!(o instanceof Map.Entry)) return false;
			Map.Entry<?, ?> e = (Map.Entry<?, ?>)o;
            V v = get(e.getKey());
            return v != null && v.equals(e.getValue());
        }
        
        public boolean remove(Object o) {
            if (!(o instanceof Map.Entry)) return false;
            Map.Entry<?, ?> e = (Map.Entry<?, ?>)o;
            return ReferenceValueConcurrentHashMap.this.remove(e.getKey(), e.getValue());
        }

        public int size() {
            return ReferenceValueConcurrentHashMap.this.size();
        }
        
        public void clear() {
            ReferenceValueConcurrentHashMap.this.clear();
        }
    }

    ReferenceValueConcurrentHashMap(ConcurrentHashMap<K, Reference<V>> map) {
        this.map = map;
        this.queue = new ReferenceQueue<V>();
    }
    
    public ReferenceValueConcurrentHashMap(int initialCapacity, float loadFactor) {
        this(new ConcurrentHashMap<K, Reference<V>>(initialCapacity, loadFactor));
    }

    public ReferenceValueConcurrentHashMap(int initialCapacity) {
        this(new ConcurrentHashMap<K, Reference<V>>(initialCapacity));
    }

    public ReferenceValueConcurrentHashMap() {
        this(new ConcurrentHashMap<K, Reference<V>>());
    }

    protected abstract Reference<V> newReference(K key, V value);
    
    @SuppressWarnings("unchecked")
    protected void clean() {
        ReferenceValue<K> ref;
        // Each polled reference came from newReference, so it carries its key. remove(key, ref)
        // deletes only while the key still maps to an equal reference. A newer live value put
        // under the same key does not compare equal to a cleared reference, under the usual equals
        // contract, so it survives.
        while ((ref = (ReferenceValue)queue.poll()) != null) {
            map.remove(ref.getKey(), ref);
        }
    }

    /*
     * Methods from Map
     */

    public void clear() {
        map.clear();
    }

    /**
     * A key whose reference has been cleared but not yet cleaned counts as absent.
     */
    public boolean containsKey(Object key) {
        Reference<V> ref = map.get(key);
        if (ref != null) {
        	return ref.get() != null;
        }
        return false;
    }

    public boolean containsValue(Object value) {
        // values are stored wrapped in references, so compare the referents
        for (Reference<V> ref : map.values()) {
            V v = ref.get();
            if (v != null && v.equals(value)) {
                return true;
            }
        }
        return false;
    }

    private EntrySet entrySet = null;
    
    public Set<Map.Entry<K, V>> entrySet() {
    	// Built on first use and reused afterwards; the view reads through to the backing map.
    	return entrySet != null?entrySet:(entrySet = new EntrySet(map.entrySet())); 
    }

    public V get(Object key) {
        Reference<V> ref = map.get(key);
        return ref != null?ref.get():null;
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public Set<K> keySet() {
        return map.keySet();
    }

    public V put(K key, V value) {
        clean();
        return put0(key, value);
    }

    /**
     * Returns the previous referent, or null when there was none or it had already been collected.
     */
    private V put0(K key, V value) {
        Reference<V> oldRef = map.put(key, newReference(key, value));
        if (oldRef != null) {
            V v = oldRef.get();
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    public void putAll(Map<? extends K, ? extends V> m) {
        clean();
        for (Map.Entry<? extends K, ? extends V> e : m.entrySet()) {
            put0(e.getKey(), e.getValue());
        }
    }

    public V putIfAbsent(K key, V value) {
        clean();
        Reference<V> newRef = newReference(key, value);
        // A mapping whose value was collected counts as absent and is swapped for the new
        // reference with replace. If another thread changed the mapping in between, the loop
        // cleans and tries again.
        for (;;) {
            Reference<V> oldRef = map.putIfAbsent(key, newRef);
            if (oldRef == null) {
                return null;
            }
            V v = oldRef.get();
            if (v != null) {
                return v;
            }
            if (map.replace(key, oldRef, newRef)) {
                return null;
            }
            clean();
        }
    }

    @SuppressWarnings("unchecked")
    public boolean remove(Object key, Object value) {
        // stored references compare by referent, so wrap the value the same way
        return value != null && map.remove(key, newReference((K)key, (V)value));
    }

    public V remove(Object key) {
        Reference<V> ref = map.remove(key);
        return ref != null?ref.get():null;
    }

    public boolean replace(K key, V oldValue, V newValue) {
        // Both values are wrapped so the backing map compares them by referent: the old value
        // matches a stored reference whose referent equals it.
        return map.replace(key, newReference(key, oldValue), newReference(key, newValue));
    }

    public V replace(K key, V value) {
        // Returns null both when the key was absent and when the old value had already been
        // collected.
        Reference<V> ref = map.replace(key, newReference(key, value));
        return ref != null?ref.get():null;
    }

    public int size() {
        // References that were cleared but not yet queued are still counted after cleaning.
        clean();
        return map.size();
    }

    public Collection<V> values() {
        return new ReferenceCollection<V>(map.values());
    }

    public boolean equals(Object o) {
        clean();
        if (o == this) return true;
        if (!(o instanceof Map)) return false;
        // Equality goes through the entry view, so entries with collected values take no part.
        return entrySet().equals(((Map<?, ?>)o).entrySet());
    }

    public int hashCode() {
        clean();
        return entrySet().hashCode();
    }

}
