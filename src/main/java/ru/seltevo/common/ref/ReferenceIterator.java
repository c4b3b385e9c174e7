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
	private boolean fetched;
	
	public ReferenceIterator(Iterator<Reference<V>> iterator) {
		this.iterator = iterator;
		advance();
	}
	
	private void advance() {
		fetched = true;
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
        if (!fetched) {
            advance();
        }
        return next != null;
    }

    public V next() {
    	// The next live value is fetched lazily, so the underlying iterator still points at the
    	// value returned here until hasNext or next is called again.
    	if (!fetched) {
    		advance();
    	}
    	V result = next;
    	fetched = false;
    	return result;
    }

    public void remove() {
    	// Removes the element last returned by next.
    	iterator.remove();
    }

}
