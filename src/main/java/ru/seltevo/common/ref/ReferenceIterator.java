package ru.seltevo.common.ref;

import java.lang.ref.Reference;
import java.util.Iterator;

/**
 * Skips null references and references whose referent has been cleared, so callers only ever see
 * live values.
 */
public class ReferenceIterator<V> implements Iterator<V> {
	private final Iterator<Reference<V>> iterator;
	private V next;
	
	public ReferenceIterator(Iterator<Reference<V>> iterator) {
		this.iterator = iterator;
		advance();
	}
	
	private void advance() {
		while (iterator.hasNext()) {
			Reference<V> ref = iterator.next();
			if (ref != null) {
				V v = ref.get();
				if (v != null) {
					next = v;
					// found next
					return;					
				}
			}
		}
		// not found next
		next = null;
	}
    
    public boolean hasNext() {
        return next != null;
    }

    public V next() {
    	// The next live value is fetched before returning, so hasNext stays accurate even if a
    	// referent is cleared later.
    	V result = next;
    	advance();
    	return result;
    }

    public void remove() {
    	// Removes the element last read by advance, which is one ahead of the value just returned
    	// by next.
    	iterator.remove();
    }

}
