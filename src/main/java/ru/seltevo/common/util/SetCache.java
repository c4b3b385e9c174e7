/*
 * Interns small sets: equal sets of at most maxSetSize elements resolve to one shared unmodifiable
 * instance, while fewer than maxSize entries are cached. Null, larger sets and new sets arriving
 * once the limit is reached are returned unchanged. An empty set maps to Collections.emptySet()
 * and is never stored.
 */
package ru.seltevo.common.util;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class SetCache<E> {
    private final int maxSize;
    private final int maxSetSize;
    /**
     * Refreshed from cache.size() after each insert and read without locking as the limit check.
     */
    private volatile int count = 0;
    private final ConcurrentMap<Set<E>, Set<E>> cache;

    public SetCache(int maxSize) {
        this(maxSize, 4);
    }

    public SetCache(int maxSize, int maxSetSize) {
        this.maxSize = maxSize;
        this.maxSetSize = maxSetSize;
        // Initial capacity is at least 16 so very small limits still get a normal table.
        this.cache = new ConcurrentHashMap<>(Math.max(16, maxSize));
    }

    public Set<E> intern(final Set<E> set) {
        if (set == null) {
            return set;
        }
        int size = set.size();
        if (set.size() > maxSetSize) {
            return set;
        }
        switch (size) {
            case 0: {
                return Collections.emptySet();
            }
            case 1: {
                // Lookup uses Set equality, so any equal set, whatever its class, finds the cached
                // instance.
                Set<E> result = cache.get(set);
                if (result != null)
                    return result;

                if (count < maxSize) {
                    // Stores a fresh immutable singleton rather than the caller's set, so later
                    // changes to the caller's set cannot alter a cached key.
                    Set<E> newSet = Collections.singleton(set.stream().findFirst().get());

                    // If another thread stored an equal set first, putIfAbsent returns it and that
                    // instance is shared.
                    result = cache.putIfAbsent(newSet, newSet);
                    if (result == null) {
                        result = newSet;

                    } else {
                        assert newSet.equals(set);
                        assert newSet.hashCode() == set.hashCode();
                    }
                    count = cache.size();
                    return result;
                } else {
                    return set;
                }
            }
            default: {
                Set<E> result = cache.get(set);
                if (result != null)
                    return result;

                if (count < maxSize) {
                    // Copies into a CopyOnWriteArraySet wrapped as unmodifiable, detaching the
                    // cached key from the caller's set.
                    Set<E> newSet = Collections.unmodifiableSet(new CopyOnWriteArraySet<>(set));

                    result = cache.putIfAbsent(newSet, newSet);
                    if (result == null) {
                        result = newSet;

                    } else {
                        assert newSet.equals(set);
                        assert newSet.hashCode() == set.hashCode();
                    }
                    count = cache.size();
                    return result;
                } else {
                    return set;
                }
            }
        }
    }

    public int size() {
        return cache.size();
    }
}
