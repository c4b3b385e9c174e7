/*
 * Holds an immutable set of ints as disjoint inclusive ranges, and gives every member a dense
 * position from 0 to size-1 so it can be reached by index. The constructors merge overlapping
 * input ranges and give each range a contiguous slice of positions, in the order the ranges were
 * first stored. The iterator and get read ranges in that order. next and nextReverse walk
 * positions forward or backward from a starting index, wrap around, and skip the values in a
 * caller-supplied exclusion set.
 */
package ru.seltevo.common.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RangedIntegerSet extends AbstractSet<Integer> {
    /**
     * An inclusive value range [start, end] plus the inclusive positions indexStart..indexEnd it
     * occupies; both spans have the same length, so position p maps to start + (p - indexStart).
     */
    private static class Range{
        final int start;
        final int end;
        final int indexStart;
        final int indexEnd;

        public Range(int start, int end, int indexStart, int indexEnd) {
            this.start = start;
            this.end = end;
            this.indexStart = indexStart;
            this.indexEnd = indexEnd;
        }
        
    }
    
    protected final Range[] ranges;
    protected final int size;

    
    /**
     * Reads only range[0] and range[1], so the array needs at least two elements; a reversed pair
     * gives an empty set. For example {3, 5} yields one range at positions 0..2 with size 3.
     */
    public RangedIntegerSet(int[] range) {
        if (range[1] < range[0]) {
            ranges = new Range[0];
            size = 0;
        } else {
            Range[] r = new Range[1];
            r[0] = new Range(range[0], range[1], 0, range[1]-range[0]);
            ranges = r;
            size = range[1]-range[0]+1;
        }
    }
    
    /**
     * Stored ranges stay in the order each was first added, not sorted, so positions follow input
     * order. For example [5,7], [1,2], [6,9] becomes [5,9] at positions 0..4 and [1,2] at
     * positions 5..6, size 7; reversed pairs are skipped.
     */
    public RangedIntegerSet(List<int[]> ranges) {
        List<int[]> list = new ArrayList<>(ranges.size());
        l1:
        for (int[] r : ranges) {
            if (r[1] < r[0]) {
                continue;
            }
            int[] target = null;
            for (Iterator<int[]> i = list.iterator(); i.hasNext(); ) {
                int[] range = i.next();
                // Only overlap merges; touching ranges such as 1-2 and 3-4 stay separate. A
                // widened range also absorbs later stored ranges the added one overlaps; stored
                // ranges never overlap each other, so no other can overlap the widened range.
                if (range[0] <= r[1] && range[1] >= r[0]) {
                    if (target == null) {
                        target = range;
                        range[0] = Math.min(range[0], r[0]);
                        range[1] = Math.max(range[1], r[1]);
                    } else {
                        target[0] = Math.min(target[0], range[0]);
                        target[1] = Math.max(target[1], range[1]);
                        i.remove();
                    }
                }
            }
            if (target == null) {
                // A copy is stored, so widening during later merges never changes the caller's
                // arrays.
                list.add(new int[] {r[0], r[1]});
            }
        }
        int rangeSize = 0;
        List<Range> result = new ArrayList<>(list.size());
        for (int[] range : list) {
            int dif = range[1]-range[0];
            result.add(new Range(range[0], range[1], rangeSize, rangeSize + dif));
            rangeSize += dif+1;
        }
        this.ranges = result.toArray(new Range[result.size()]);
        this.size = rangeSize;
    }

    @Override
    public Iterator<Integer> iterator() {
        // current holds the value the next call will return, and null means the iterator is
        // exhausted; when current + 1 passes range.end, the iterator moves to the start of the
        // next stored range.
        return new Iterator<Integer>() {
            private int index = 0;
            private Range range = ranges.length > 0 ? ranges[0] : null;
            private Integer current = ranges.length > 0 ? ranges[0].start : null;

            @Override
            public boolean hasNext() {
                return current != null;
            }

            @Override
            public Integer next() {
                Integer current = this.current;
                Integer next = current + 1;
                if (next > range.end) {
                    if (++index < ranges.length) {
                        range = ranges[index];
                        next = range.start;
                    } else {
                        next = null;
                    }
                } 
                this.current = next;
                return current;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public int size() {
        return size;
    }
    
    @Override
    public boolean contains(Object o) {
        // A Long argument is compared by widening the range bounds to long. Any type other than
        // Long or Integer gives false.
        if (o instanceof Long) {
            long i = (Long)o;
            for (Range r : ranges) {
                if (i >= r.start && i <= r.end) {
                    return true;
                }
            }
        } else if (o instanceof Integer) {
            Integer i = (Integer)o;
            for (Range r : ranges) {
                if ((int)i >= r.start && (int)i <= r.end) {
                    return true;
                }
            }
        }
        return false;
    }    

    @Override
    public boolean containsAll(Collection<?> c) {
        return super.containsAll(c);
    }

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Linear search for the range whose position slice holds index; with the [5,9], [1,2] example,
     * get(5) returns 1. An index outside 0..size-1 returns null.
     */
    public Integer get(int index) {
        for (Range r : ranges) {
            if (index >= r.indexStart && index <= r.indexEnd) {
                return r.start + (index - r.indexStart);
            }
        }
        return null;
    }
    
    /**
     * The first pass tests positions index..size-1. Ranges come in position order, so i enters
     * each later range exactly at its indexStart, and ranges ending before index are skipped by
     * the loop condition. For example, with set 3..5, next(1, {4}) rejects 4 at position 1 and
     * returns 5. The method returns null when every member is excluded.
     */
    public Integer next(final int index, final Set<Integer> except) {
        int i = index;
        Integer result;
        for (Range r : ranges) {    
            result = r.start + (i - r.indexStart);
            while (i >= r.indexStart && i <= r.indexEnd) {
                if (! except.contains(result)) {
                    return result;
                }
                i++;
                result++;
            }
        }
        // The wrap pass starts again at position 0 and stops before index, so each position is
        // tested at most once per call.
        i = 0;
        for (Range r : ranges) {
            if (r.indexStart < index) {
                result = r.start + (i - r.indexStart);
                while (i >= r.indexStart && i <= r.indexEnd && i < index) {
                    if (! except.contains(result)) {
                        return result;
                    }
                    i++;
                    result++;
                }
            }
        }
        return null;
    }
    
    /**
     * With set 3..5, positions 1 and 0 hold the excluded values 4 and 3; the wrap pass then starts
     * at position 2, so this prints 5.
     */
    public static void main(String[] args) {
        RangedIntegerSet r = new RangedIntegerSet(new int[] {3, 5});
        System.out.println(r.nextReverse(1, new HashSet<Integer>(Arrays.asList(3,4))));
    }
    
    /**
     * Mirror of next: tests positions from index down to 0, walking ranges from last to first,
     * then wraps from size-1 down to index+1. It returns null when every member is excluded.
     */
    public Integer nextReverse(final int index, final Set<Integer> except) {
        int i = index;
        Integer result;
        for (int ii = ranges.length -1; ii >=0; ii--) {    
            Range r = ranges[ii];
            result = r.start + (i - r.indexStart);
            while (i >= r.indexStart && i <= r.indexEnd) {
                if (! except.contains(result)) {
                    return result;
                }
                i--;
                result--;
            }
        }
        i = size-1;
        for (int ii = ranges.length -1; ii >=0; ii--) {    
            Range r = ranges[ii];
            if (r.indexEnd > index) {
                result = r.start + (i - r.indexStart);
                while (i >= r.indexStart && i <= r.indexEnd && i > index) {
                    if (! except.contains(result)) {
                        return result;
                    }
                    i--;
                    result--;
                }
            }
        }
        return null;
    }
}
