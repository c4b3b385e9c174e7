/*
 * Divides ranges among per-key RangeSet2 containers, using a key computed by the Segmenter, and
 * puts ranges whose key is null into one shared notSegmented container. Adds and removes go to the
 * matching container. Segment containers are created lazily and installed with putIfAbsent. The
 * get lookups try the key's segment first and fall back to notSegmented, while listContains does
 * not fall back. Each container is built from the same ranger, comparator and class objects.
 */
package ru.seltevo.common.util;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class SegmentedRangeSet<K, C, R> {
    /**
     * A null key means the range belongs to no segment and goes to notSegmented.
     */
    public interface Segmenter<K, R> {
        K segmentKey(R range);
    }

    protected final Class<R> clazz;
    protected final Class<C> rangerClass; 
    protected final Comparator<C> comparator;
    protected final Ranger<R, C> ranger;
    protected final ConcurrentMap<K, RangeSet2<R, C>> segments;
    protected final RangeSet2<R, C> notSegmented;
    protected final Segmenter<K,R> segmenter;
    protected SegmentedRangeSet(Class<R> clazz, Class<C> rangerClass, Comparator<C> comparator, Ranger<R, C> ranger, Segmenter<K,R> segmenter) {
        this.clazz = clazz; 
        this.rangerClass = rangerClass;
        this.comparator = comparator;
        this.ranger = ranger;
        this.segmenter = segmenter;
        segments = new ConcurrentHashMap<>();
        notSegmented = new RangeSet2<>(ranger, comparator, clazz, rangerClass);
    }
    
    /**
     * Sums the segment sizes plus notSegmented. Iteration over ConcurrentHashMap values is weakly
     * consistent, so concurrent adds may or may not be counted.
     */
    public int size() {
        int size =0;
        for (RangeSet2<R, C> rangeSet : segments.values()) {
            size +=rangeSet.size();
        }
        return size + notSegmented.size();
    }
    
    /**
     * Добавляет интервал в список интервалов
     */
    public void add(final R range) {
        final K key = segmenter.segmentKey(range);
        if (key != null) {
            RangeSet2<R, C> rangeSet = segments.get(key);
            // If another thread installs a container first, putIfAbsent returns it and that shared
            // one is used, so no range ends up in a container the map does not hold.
            if (rangeSet == null) {
                RangeSet2<R, C> newRangeSet = new RangeSet2<>(ranger, comparator, clazz, rangerClass);
                rangeSet = segments.putIfAbsent(key, newRangeSet);
                if (rangeSet == null) {
                    rangeSet = newRangeSet;
                }
            }
            rangeSet.add(range);
        } else {
            notSegmented.add(range);
        }
    }
    
    /**
     * Добавляет список интервалов
     * @param ranges добавляемый список
     */
    protected void addAll(final List<R> ranges) {
        // Input is grouped locally first so each container gets one addAll call; equal ranges in
        // the input collapse in the HashSets. These locals shadow the fields, hence the this.
        // prefix below.
        Set<R> notSegmented = new HashSet<>();
        Map<K, Set<R>> segments = new HashMap<>();
        for (R range : ranges) {
            final K key = segmenter.segmentKey(range);
            if (key != null) {
                Set<R> rangeSet = segments.get(key);
                if (rangeSet == null) {
                    segments.put(key, rangeSet = new HashSet<>());
                }
                rangeSet.add(range);
            } else {
                notSegmented.add(range);
            }
        }
        this.notSegmented.addAll(notSegmented);
        for (Map.Entry<K, Set<R>> e : segments.entrySet()) {
            final K key = e.getKey();
            RangeSet2<R, C> rangeSet = this.segments.get(key);
            if (rangeSet == null) {
                RangeSet2<R, C> newRangeSet = new RangeSet2<>(ranger, comparator, clazz, rangerClass);
                rangeSet = this.segments.putIfAbsent(key, newRangeSet);
                if (rangeSet == null) {
                    rangeSet = newRangeSet;
                }
            }
            rangeSet.addAll(e.getValue());
        }
    }
    
    /**
     * If the key's segment was never created, the call does nothing. Segments are never removed
     * from the map, even when empty.
     */
    public void remove(final R range) {
        final K key = segmenter.segmentKey(range);
        if (key != null) {
            RangeSet2<R, C> rangeSet = segments.get(key);
            if (rangeSet != null) {
                rangeSet.remove(range);
            }
        } else {
            notSegmented.remove(range);
        }
    }
    
    /**
     * A segment that exists but has no match still falls back to notSegmented, as does a missing
     * segment.
     */
    protected R get(final K segment, final C key) {
        RangeSet2<R, C> rangeSet = segments.get(segment);
        R result;
        if (rangeSet != null) {
            result = rangeSet.search(key);
            if (result != null) {
                return result;
            }
        }
        return notSegmented.search(key);
    }    
    
    protected R get(final K segmentKey, final C key, final Matcher<R> matcher) {
        RangeSet2<R, C> rangeSet = segments.get(segmentKey);
        R result;
        if (rangeSet != null) {
            result = rangeSet.get(key, matcher);
            if (result != null) {
                return result;
            }
        }
        return notSegmented.get(key, matcher);
    }
    
    /**
     * If the segment exists, its result is returned as is, even when empty, and notSegmented is
     * not searched; notSegmented is used only when the segment is missing.
     */
    protected List<R> listContains(final K segmentKey, final C key) {
        RangeSet2<R, C> rangeSet = segments.get(segmentKey);
        if (rangeSet != null) {
            return rangeSet.listContains(key);
        }
        return notSegmented.listContains(key);
    }
}
