package ru.seltevo.common.ref;

import java.lang.ref.Reference;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * Live view of the referents of a collection of references; cleared references are skipped.
 */
public class ReferenceCollection<V> extends AbstractCollection<V> {

    private final Collection<Reference<V>> collection;

    public ReferenceCollection(Collection<Reference<V>> collection) {
        // The collection is used directly, not copied, so later changes to it show here.
        this.collection = collection;
    }

    @Override
    public Iterator<V> iterator() {
        return new ReferenceIterator<V>(collection.iterator());
    }

    /**
     * Counts the live referents, so it walks the whole collection.
     */
    @Override
    public int size() {
        // The count can drop between calls as the collector clears referents.
        int result = 0;
        for (Iterator<V> it = iterator(); it.hasNext(); it.next()) {
            result++;
        }
        return result;
    }

    @Override
    public void clear() {
        // Empties the backing collection itself.
        collection.clear();
    }
}
