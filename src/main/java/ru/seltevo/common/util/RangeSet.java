/*
 * Stores a set of ranges and answers which stored range contains a given key. The ranges live in a
 * concurrent map and are mirrored by an immutable Entity snapshot: the ranges in an array, their
 * lower and upper bounds each sorted ascending, and two index arrays pointing from each sorted
 * bound back to its range. Writers take the lock, update the map, then build a new snapshot and
 * publish it through a volatile field. Single adds and removes derive the snapshot incrementally,
 * while bulk changes rebuild it by sorting. Readers grab the current snapshot once and binary
 * search it without locking.
 */
package ru.seltevo.common.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

public class RangeSet<C, R> {

    /**
     * Pairs a bound value with the position of its range in the ranges array, so that after the
     * bounds are sorted by value each one still knows which range it came from.
     */
    private class Entry {
        final int index;
        final C c;

        public Entry(int index, C c) {
            this.index = index;
            this.c = c;
        }
    }

    /**
     * Orders Entry objects by bound value alone. Collections.sort is stable, so entries with equal
     * bounds keep the order in which create added them.
     */
    private final Comparator<Entry> entryComaprator;

    private final Comparator<C> comparator;
    private final Ranger<R, C> ranger;
    /**
     * Runtime class objects let create, add and remove allocate arrays whose element type really
     * matches, so the unchecked casts to generic arrays hold.
     */
    private final Class<C> clazz;
    private final Class<R> rangeClazz;

    /**
     * Immutable snapshot: the ranges plus their bounds sorted ascending,
     * with minIndex/maxIndex pointing back into ranges.
     */
    private class Entity {
        final Ranger<R, C> ranger;
        final Comparator<C> comparator;
        final Class<R> rangeClazz;
        final Class<C> clazz;
        /**
         * When false, create and add reject any set where sorting by lower bound and sorting by
         * upper bound give different orders, that is, where one range lies inside another.
         */
        final boolean canRangeInRange;

        /**
         * Ranges in the order they were indexed; minIndex and maxIndex hold positions in this
         * array, so it is only appended to, or shrunk with those indices renumbered.
         */
        final R[] ranges;

        /**
         * min[k] is the lower bound of ranges[minIndex[k]], kept ascending; max and maxIndex hold
         * the upper bounds the same way.
         */
        final C[] min;
        final int[] minIndex;

        final C[] max;
        final int[] maxIndex;

        /**
         * Every caller passes freshly built arrays and never touches them again, which keeps a
         * published snapshot unchanged while readers use it.
         */
        Entity(Ranger<R, C> ranger, Comparator<C> comparator, Class<R> rangeClazz, Class<C> clazz, R[] ranges, C min[],
                int[] minIndex, C max[], int[] maxIndex, boolean canIntersect) {
            this.ranger = ranger;
            this.comparator = comparator;
            this.rangeClazz = rangeClazz;
            this.clazz = clazz;
            this.canRangeInRange = canIntersect;

            this.ranges = ranges;

            this.min = min;
            this.minIndex = minIndex;

            this.max = max;
            this.maxIndex = maxIndex;
        }

        /**
         * Accepts an exact hit on a lower bound. Otherwise it checks only the range with the
         * greatest lower bound below the key, returning it if its upper bound reaches the key.
         */
        public R search(C key) {
            int min = Arrays.binarySearch(this.min, key, comparator);
            if (min >= 0) {
                return ranges[minIndex[min]];
            } else {
                if (min == -1 || min == -2) {
                    return null;
                }
                // On a miss binarySearch returns -(insertionPoint)-1, so -min-2 is
                // insertionPoint-1, the last lower bound below the key. For example, lower bounds
                // 1, 5, 9 and key 7 give -3, then 1, which is the range starting at 5.
                min = -min - 2;
                R r = ranges[minIndex[min]];
                if (comparator.compare(ranger.getMaxValue(r), key) >= 0) {
                    return r;
                } else {
                    return null;
                }
            }
        }

        /**
         * The lookup behind the public search. It tries the nearest range starting below the key,
         * then the one before it, and then pairs ranges starting before the key with ranges ending
         * after it.
         */
        public R searchCanIntersect(C key) {
            int min = Arrays.binarySearch(this.min, key, comparator);
            if (min >= 0) {
                return ranges[minIndex[min]];
            } else {
                // Insertion point 0 means the key is below every lower bound, so no range can
                // contain it.
                if (min == -1) {
                    return null;
                }
                min = -min - 2;
                R r = ranges[minIndex[min]];
                if (comparator.compare(ranger.getMaxValue(r), key) >= 0) {
                    return r;
                }
                // The nearest earlier range may end before the key while a wider one starting
                // further back still covers it, so the search steps back.
                min--;
                if (min < 0) {
                    return null;
                }
                r = ranges[minIndex[min]];
                if (comparator.compare(ranger.getMaxValue(r), key) >= 0) {
                    return r;
                }
                // An exact hit on an upper bound is a range ending at the key; its lower bound
                // cannot exceed its upper bound, so it contains the key.
                int max = Arrays.binarySearch(this.max, key, comparator);
                if (max >= 0) {
                    return ranges[maxIndex[max]];
                }
                if (max == -1) {
                    return null;
                }
                // The key is absent from max here, so the insertion point is the first upper bound
                // above the key and maxIndex from there on lists exactly the ranges ending after
                // it.
                max = -max - 1;
                int index = minIndex[min];
                for (int j = max, size = maxIndex.length; j < size; j++) {
                    if (index == maxIndex[j]) {
                        return ranges[min];
                    }
                }
                // a range starting at or before key whose end is at or after key
                for (int i = min - 1; i >= 0; i--) {
                    // Candidates are tried from the nearest start backwards, each against the
                    // whole tail of maxIndex, so the cost can grow with the square of the number
                    // of ranges.
                    final int index1 = minIndex[i];
                    for (int j = max, size = maxIndex.length; j < size; j++) {
                        if (index1 == maxIndex[j]) {
                            return ranges[index1];
                        }
                    }
                }
                return null;
            }
        }

        /**
         * Starts like search, then steps back through earlier ranges with early exits; the public
         * search calls searchCanIntersect rather than this method.
         */
        protected R search2(C key) {
            int min = Arrays.binarySearch(this.min, key, comparator);
            if (min >= 0) {
                return ranges[minIndex[min]];
            } else {
                if (min == -1 || min == -2) {
                    return null;
                }
                min = -min - 2;
                R r = ranges[minIndex[min]];
                if (comparator.compare(ranger.getMaxValue(r), key) >= 0) {
                    return r;
                } else {
                    min--;
                    if (min < 0) {
                        return null;
                    }
                    r = ranges[minIndex[min]];
                    if (comparator.compare(ranger.getMinValue(r), key) < 0) {
                        return null;
                    }
                    int max = Arrays.binarySearch(this.max, key, comparator);
                    if (max >= 0) {
                        return ranges[maxIndex[max]];
                    }
                    if (max == -1) {
                        return null;
                    }
                    max = -max - 1;
                    // Compares instances by identity, and stops as soon as the upper bound of the
                    // range under test lies above the key.
                    for (int j = max, size = maxIndex.length; j < size; j++) {
                        R r2 = ranges[maxIndex[j]];
                        if (comparator.compare(ranger.getMaxValue(r), key) > 0) {
                            break;
                        }
                        if (r == r2) {
                            return r;
                        }
                    }

                    for (int i = min - 1; i >= 0; i--) {
                        r = ranges[minIndex[i]];
                        if (comparator.compare(ranger.getMinValue(r), key) < 0) {
                            break;
                        }
                        for (int j = max, size = maxIndex.length; j < size; j++) {
                            R r2 = ranges[maxIndex[j]];
                            if (comparator.compare(ranger.getMaxValue(r), key) > 0) {
                                break;
                            }
                            if (r == r2) {
                                return r;
                            }
                        }
                    }
                    return null;

                }
            }
        }

    }

    /**
     * Serialises writers only. Each write publishes a complete new Entity through the volatile
     * field, so a reader sees either the old snapshot or the new one whole.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private volatile Entity entity;

    /**
     * Maps each range to itself, so ranges equal by equals collapse into one key and the stored
     * instance can be fetched back. remove(Entity, R) matches by identity and needs that exact
     * instance.
     */
    private final ConcurrentMap<R, R> rangeSet;
    private final boolean canRangeInRange = true;

    /**
     * Copies the given set into the map, with initial capacity capped at 64, and builds the first
     * snapshot with nested ranges allowed.
     */
    protected RangeSet(final Ranger<R, C> ranger, final Comparator<C> comparator, Class<R> rangeClazz, Class<C> clazz,
            Set<R> rangeSet) {
        this.ranger = ranger;
        this.comparator = comparator;
        this.rangeClazz = rangeClazz;
        this.clazz = clazz;

        this.entryComaprator = new Comparator<RangeSet<C, R>.Entry>() {
            @Override
            public int compare(RangeSet<C, R>.Entry o1, RangeSet<C, R>.Entry o2) {
                return comparator.compare(o1.c, o2.c);
            }
        };

        this.rangeSet = new ConcurrentHashMap<>(Math.min(rangeSet.size(), 64));
        for (R range : rangeSet) {
            this.rangeSet.put(range, range);
        }
        entity = create(this.rangeSet, true);
    }

    /**
     * Starts empty. create on an empty map yields zero-length arrays, and binarySearch on an empty
     * array returns -1, so every search returns null.
     */
    public RangeSet(Ranger<R, C> ranger, final Comparator<C> comparator, Class<R> rangeClazz, Class<C> clazz) {
        this(ranger, comparator, rangeClazz, clazz, Collections.<R> emptySet());
    }

    /**
     * Full rebuild costing one sort per bound array.
     */
    private Entity create(Map<R, R> rangeSet, boolean canIntersect) {

        int size = rangeSet.size();

        List<Entry> minEntry = new ArrayList<>(size);
        List<Entry> maxEntry = new ArrayList<>(size);
        R[] ranges = (R[]) Array.newInstance(rangeClazz, size);

        int i = 0;
        // Positions follow the map's iteration order, which ConcurrentHashMap leaves unspecified,
        // so an index says nothing about when a range was added.
        for (R r : rangeSet.keySet()) {
            ranges[i] = r;
            minEntry.add(new Entry(i, ranger.getMinValue(r)));
            maxEntry.add(new Entry(i, ranger.getMaxValue(r)));
            i++;
        }
        Collections.sort(minEntry, entryComaprator);
        Collections.sort(maxEntry, entryComaprator);

        List<C> min = new ArrayList<>(size);
        int[] minIndex = new int[size];
        List<C> max = new ArrayList<>(size);
        int[] maxIndex = new int[size];
        for (i = 0; i < size; i++) {
            Entry e = minEntry.get(i);

            min.add(e.c);
            minIndex[i] = e.index;
        }
        for (i = 0; i < size; i++) {
            Entry e = maxEntry.get(i);
            max.add(e.c);
            maxIndex[i] = e.index;
        }
        // Take A = 5..10 at position 0 and B = 1..20 at position 1. That gives minIndex [1,0] and
        // maxIndex [0,1], so B around A is rejected.
        if (!canIntersect) {
            if (!Arrays.equals(minIndex, maxIndex)) {
                throw new IllegalArgumentException();
            }
        }

        C[] maxArray = max.toArray((C[]) Array.newInstance(clazz, size));
        C[] minArray = min.toArray((C[]) Array.newInstance(clazz, size));

        return new Entity(ranger, comparator, rangeClazz, clazz, ranges, minArray, minIndex, maxArray, maxIndex, canIntersect);
    }

    /**
     * Copy-on-write insert costing linear time per call. The new range is appended at the end of
     * ranges, so existing indices stay valid, and its bounds are spliced in at their binary-search
     * positions.
     */
    private Entity add(Entity entity, R range) {

        int minPos = Arrays.binarySearch(entity.min, ranger.getMinValue(range), comparator);
        int maxPos = Arrays.binarySearch(entity.max, ranger.getMaxValue(range), comparator);

        if (minPos < 0) {
            // On a miss the insertion point is recovered, for example bounds 1, 5, 9 with new
            // bound 7 give -3, then 2. On a hit the bound goes before the equal one found; either
            // way the order holds.
            minPos = -minPos - 1;
        }

        if (maxPos < 0) {
            maxPos = -maxPos - 1;
        }

        // Refuses a range whose bounds land at different positions in the two sorted arrays when
        // nesting is not allowed.
        if (!entity.canRangeInRange && minPos != maxPos) {
            throw new IllegalArgumentException();
        }

        C[] min = (C[]) Array.newInstance(clazz, entity.min.length + 1);
        System.arraycopy(entity.min, 0, min, 0, minPos);
        min[minPos] = ranger.getMinValue(range);
        System.arraycopy(entity.min, minPos, min, minPos + 1, entity.min.length - minPos);

        int[] minIndex = new int[entity.minIndex.length + 1];
        System.arraycopy(entity.minIndex, 0, minIndex, 0, minPos);
        // The new range's index is the old length, matching where it is appended to ranges.
        minIndex[minPos] = entity.ranges.length;
        System.arraycopy(entity.minIndex, minPos, minIndex, minPos + 1, entity.minIndex.length - minPos);

        C[] max = (C[]) Array.newInstance(clazz, entity.max.length + 1);
        System.arraycopy(entity.max, 0, max, 0, maxPos);
        max[maxPos] = ranger.getMaxValue(range);
        System.arraycopy(entity.max, maxPos, max, maxPos + 1, entity.max.length - maxPos);

        int[] maxIndex = new int[entity.maxIndex.length + 1];
        System.arraycopy(entity.maxIndex, 0, maxIndex, 0, maxPos);
        maxIndex[maxPos] = entity.ranges.length;
        System.arraycopy(entity.maxIndex, maxPos, maxIndex, maxPos + 1, entity.maxIndex.length - maxPos);

        R[] ranges = Arrays.copyOf(entity.ranges, entity.ranges.length + 1);
        ranges[entity.ranges.length] = range;

        return new Entity(ranger, comparator, rangeClazz, clazz, ranges, min, minIndex, max, maxIndex, entity.canRangeInRange);
    }

    /**
     * Locates the range by its bounds and then by identity, and returns a snapshot without it.
     */
    private Entity remove(Entity entity, R range) {

        int minPos = Arrays.binarySearch(entity.min, ranger.getMinValue(range), comparator);
        int maxPos = Arrays.binarySearch(entity.max, ranger.getMaxValue(range), comparator);

        C c;
        if (minPos < 0) {
            minPos = -minPos - 1;
        }
        // The range is stored, so both searches hit, but binarySearch may land anywhere in a run
        // of equal values. The two loops widen the search to the last equal lower bound and the
        // first equal upper bound.
        c = entity.min[minPos];
        // move to the last equal min value
        for (int i = minPos, size = entity.min.length - 1; i < size; i++) {
            if (comparator.compare(entity.min[i + 1], c) == 0) {
                minPos = i + 1;
            } else {
                break;
            }
        }

        if (maxPos < 0) {
            maxPos = -maxPos - 1;
        }
        c = entity.max[maxPos];
        // move to the first equal max value
        for (int i = maxPos; i > 0; i--) {
            if (comparator.compare(entity.max[i - 1], c) == 0) {
                maxPos = i - 1;
            } else {
                break;
            }
        }

        R r = null;

        // Walks down through ranges with an equal lower bound and, for each, up through the
        // upper-bound positions. An identity match in both arrays pins the exact slots of this
        // instance.
        for (int i = minPos; i >= 0; i--) {
            r = entity.ranges[entity.minIndex[i]];
            if (comparator.compare(ranger.getMinValue(r), ranger.getMinValue(range)) < 0) {
                break;
            }
            for (int j = maxPos, size = entity.maxIndex.length; j < size; j++) {
                R r2 = entity.ranges[entity.maxIndex[j]];
                if (comparator.compare(ranger.getMaxValue(r), ranger.getMaxValue(range)) > 0) {
                    break;
                }
                if (r == r2 && r == range) {
                    minPos = i;
                    maxPos = j;

                    C[] min = (C[]) Array.newInstance(clazz, entity.min.length - 1);
                    System.arraycopy(entity.min, 0, min, 0, minPos);
                    System.arraycopy(entity.min, minPos + 1, min, minPos, entity.min.length - minPos - 1);

                    int[] minIndex = new int[entity.minIndex.length - 1];
                    System.arraycopy(entity.minIndex, 0, minIndex, 0, minPos);
                    System.arraycopy(entity.minIndex, minPos + 1, minIndex, minPos, entity.minIndex.length - minPos - 1);
                    // Ranges close the gap left by the removed index, so every higher index drops
                    // by one. For example, removing B from A, B, C leaves A, C, and stored index 2
                    // becomes 1.
                    for (int ii = 0, iiSize = minIndex.length, pos = entity.minIndex[minPos]; ii < iiSize; ii++) {
                        if (minIndex[ii] > pos) {
                            minIndex[ii]--;
                        }
                    }

                    C[] max = (C[]) Array.newInstance(clazz, entity.max.length - 1);
                    System.arraycopy(entity.max, 0, max, 0, maxPos);
                    System.arraycopy(entity.max, maxPos + 1, max, maxPos, entity.max.length - maxPos - 1);

                    int[] maxIndex = new int[entity.maxIndex.length - 1];
                    System.arraycopy(entity.maxIndex, 0, maxIndex, 0, maxPos);
                    System.arraycopy(entity.maxIndex, maxPos + 1, maxIndex, maxPos, entity.maxIndex.length - maxPos - 1);
                    for (int ii = 0, iiSize = maxIndex.length, pos = entity.maxIndex[maxPos]; ii < iiSize; ii++) {
                        if (maxIndex[ii] > pos) {
                            maxIndex[ii]--;
                        }
                    }

                    R[] ranges = (R[]) Array.newInstance(rangeClazz, entity.ranges.length - 1);
                    System.arraycopy(entity.ranges, 0, ranges, 0, entity.minIndex[minPos]);
                    System.arraycopy(entity.ranges, entity.minIndex[minPos] + 1, ranges, entity.minIndex[minPos],
                            entity.ranges.length - entity.minIndex[minPos] - 1);

                    return new Entity(ranger, comparator, rangeClazz, clazz, ranges, min, minIndex, max, maxIndex, entity.canRangeInRange);
                }
            }
        }
        // Returned unchanged when no stored instance matches by identity.
        return entity;
    }

    /**
     * putIfAbsent returns null only for a range not already present by equals. A duplicate leaves
     * both the map and the snapshot untouched.
     */
    public void add(R range) {
        this.lock.lock();
        try {
            if (rangeSet.putIfAbsent(range, range) == null) {
                entity = add(entity, range);
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * put returns null only for new keys, so one full rebuild happens only when at least one range
     * was new.
     */
    public void addAll(Set<R> ranges) {

        this.lock.lock();
        try {
            boolean changed = false;
            for (R range : ranges) {
                if (rangeSet.put(range, range) == null) {
                    changed = true;
                }
            }
            if (changed) {
                entity = create(rangeSet, true);
            }
        } finally {
            this.lock.unlock();
        }

    }

    /**
     * Readers keep using the old snapshot while the map is cleared and refilled, until the rebuilt
     * one is assigned.
     */
    public void set(Set<R> ranges) {
        this.lock.lock();
        try {
            rangeSet.clear();
            for (R range : ranges) {
                rangeSet.put(range, range);
            }
            entity = create(rangeSet, true);
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Passes the instance taken out of the map, not the argument, because snapshot removal matches
     * by identity and the argument may only be equal to the stored range.
     */
    public void remove(R range) {
        this.lock.lock();
        try {
            R removed = rangeSet.remove(range);
            if (removed != null) {
                entity = remove(entity, removed);
            }
        } finally {
            this.lock.unlock();
        }
    }

    public void removeAll(Set<R> ranges) {
        this.lock.lock();
        try {
            // The copy leaves the caller's set unmodified. retainAll keeps the stored instances of
            // the given ranges, so each incremental remove targets a range in the snapshot.
            Set<R> given = ranges;
            ranges = new HashSet<>(rangeSet.values());
            ranges.retainAll(given);
            if (rangeSet.keySet().removeAll(ranges)) {
                // Each incremental removal copies every array once, so for 100 or more removals a
                // single sort-based rebuild is used instead.
                if (ranges.size() >= 100) {
                    entity = create(rangeSet, true);
                } else {
                    // Snapshots are chained in a local and published once, so readers never see a
                    // batch half removed.
                    Entity entity = this.entity;
                    for (R range : ranges) {
                        entity = remove(entity, range);
                    }
                    this.entity = entity;
                }
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Reads the volatile field once, so the whole lookup runs on one snapshot without the lock. It
     * returns null when no stored range contains the key.
     */
    public R search(C key) {
        Entity entity = this.entity;
        return entity.searchCanIntersect(key);
    }

    /**
     * Fills a HashSet with 100000 random RangeLong objects and returns. RangeLong defines no
     * equals or hashCode, so the set keeps every instance.
     */
    public static void main2(String[] args) {
        class RangeLong {
            private final Long minValue;
            private final Long maxValue;

            public RangeLong(long minValue, long maxValue) {
                this.minValue = minValue;
                this.maxValue = maxValue;
            }

            @Override
            public String toString() {
                return minValue + "-" + maxValue;
            }
        }
        Set<RangeLong> list = new HashSet<>();
        Random rand = new Random();
        for (int i = 0; i < 100000; i++) {
            // The nextInt bound is exclusive, so each start falls in 0 to 99999998 and each length
            // in 0 to 999998, giving a maximum never below the minimum.
            long l = rand.nextInt(99999999);
            RangeLong r = new RangeLong(l, l + rand.nextInt(999999));
            list.add(r);
        }
    }

}
