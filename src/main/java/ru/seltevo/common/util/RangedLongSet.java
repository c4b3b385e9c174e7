/*
 * Holds a set of long values as disjoint inclusive ranges, each with a slice of dense int
 * positions 0..size-1. Merging, iteration and get work as in the int variant. On top of that, the
 * freeList family collects up to count non-excluded values starting at a position and wrapping
 * once. Values can be checked against several exclusion sets and filtered by min/max bounds or by
 * a decimal suffix. next is freeList with a count of 1. parseString builds a set from
 * comma-separated text.
 */
package ru.seltevo.common.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.seltevo.common.Utils;

public class RangedLongSet extends AbstractSet<Long> {
    /**
     * Value bounds are long, but positions are int, so a range's length must fit in an int.
     */
    private static class Range {
        final long start;
        final long end;
        final int indexStart;
        final int indexEnd;

        public Range(long start, long end, int indexStart, int indexEnd) {
            this.start = start;
            this.end = end;
            this.indexStart = indexStart;
            this.indexEnd = indexEnd;
        }
    }

    protected final Range[] ranges;
    protected final int size;

    /**
     * The span end - start is cast to int, both for the last position and for size.
     */
    public RangedLongSet(long[] range) {
        if (range[1] < range[0]) {
            this.ranges = new Range[0];
            this.size = 0;
        } else {
            Range[] r = new Range[1];
            r[0] = new Range(range[0], range[1], 0, (int)(range[1]-range[0]));
            this.ranges = r;
            this.size = (int)(range[1]-range[0]+1L);
        }
    }

    /**
     * Merges the same way as the int variant: only overlapping ranges merge, a widened stored
     * range absorbs later stored ranges it now overlaps, and ranges keep first-stored order.
     */
    public RangedLongSet(List<long[]> ranges) {
        List<long[]> list = new ArrayList<>(ranges.size());
        l1:
        for (long[] r : ranges) {
            if (r[1] < r[0]) {
                continue;
            }
            long[] merged = null;
            for (Iterator<long[]> i = list.iterator(); i.hasNext(); ) {
                long[] range = i.next();
                if (range[0] <= r[1] && range[1] >= r[0]) {
                    if (merged == null) {
                        range[0] = Math.min(range[0], r[0]);
                        range[1] = Math.max(range[1], r[1]);
                        merged = range;
                    } else {
                        merged[0] = Math.min(merged[0], range[0]);
                        merged[1] = Math.max(merged[1], range[1]);
                        i.remove();
                    }
                }
            }
            if (merged != null) {
                continue l1;
            }
            // A copy is stored, so merging never changes the caller's arrays.
            list.add(new long[] {r[0], r[1]});
        }

        int rangeSize = 0;
        List<Range> result = new ArrayList<>(list.size());
        for (long[] range : list) {
            int dif = (int)(range[1]-range[0]);
            result.add(new Range(range[0], range[1], rangeSize, rangeSize + dif));
            rangeSize += dif+1;
        }
        this.ranges = result.toArray(new Range[result.size()]);
        this.size = rangeSize;
    }

    @Override
    public Iterator<Long> iterator() {
        // current is the value to return next, and null means exhausted; the iterator steps to the
        // following range's start after passing range.end.
        return new Iterator<Long>() {
            private int index = 0;
            private Range range = ranges.length > 0 ? ranges[0] : null;
            private Long current = ranges.length > 0 ? ranges[0].start : null;

            @Override
            public boolean hasNext() {
                return current != null;
            }

            @Override
            public Long next() {
                Long current = this.current;
                Long next = current + 1L;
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
        // An Integer argument is widened and compared against the long bounds. Any other type
        // gives false.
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
                if ((int) i >= r.start && (int) i <= r.end) {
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
     * Linear search over position slices; an index outside 0..size-1 returns null.
     */
    public Long get(int index) {
        for (Range r : ranges) {
            if (index >= r.indexStart && index <= r.indexEnd) {
                return r.start + (index - r.indexStart);
            }
        }
        return null;
    }

    /**
     * With no exclusion sets, the varargs array is empty and nothing is excluded.
     */
    public Long next(final int index, final Set<Long>... excepts) {
        List<Long> result = freeList(index, 1, excepts);
        return result.size() > 0 ? result.get(0) : null;
    }

    /**
     * Получает список из count - следующих по порядку чисел count - максимальное кол-во
     * возвращаемых значений
     * @return список очередных свободных чисел. Длина списка не превышает count!
     */
    public List<Long> freeList(final int index, int count, final Set<Long>... excepts) {
        // Long.MIN_VALUE and Long.MAX_VALUE are nonzero, so both bound checks always pass and only
        // exclusions filter values.
        return freeList(index, count, Long.MIN_VALUE, Long.MAX_VALUE, excepts);
    }

    /**
     * Получает список из count - следующих по порядку чисел count - максимальное кол-во
     * возвращаемых значений
     * @return список очередных свободных чисел. Длина списка не превышает count!
     */
    @SuppressWarnings("unchecked")
    public List<Long> freeList(final int index, int count, long min, long max, final Set<Long>... excepts) {
        // i is carried from range to range. Once count is reached, findFreeInRange returns a
        // position still inside that range, so later ranges fail their loop condition and add
        // nothing more.
        List<Long> resultList = new ArrayList<>();
        int i = index;
        for (Range r : ranges) {
            i = findFreeInRange(count, min, max, resultList, i, size, r, excepts);
        }
        // A full list skips the wrap pass, so it only runs when fewer than count values were
        // found.
        if (resultList.size() == count) {
            return resultList;
        }
        // The wrap pass covers indexes 0..index-1 only, so no member is tested twice.
        i = 0;
        for (Range r : ranges) {
            if (r.indexStart < index) {
                i = findFreeInRange(count, min, max, resultList, i, index, r, excepts);
            }
        }
        return resultList;
    }

    /**
     * Tests positions from i while they lie inside r's slice and stay below to. A value is free if
     * no exclusion set contains it and it passes the bounds. Returns the position where count was
     * reached, or the first position past the range. For example, with range 10..14 at positions
     * 0..4, i=2, except {12} and count 2, it rejects 12, adds 13 and 14, and returns 4.
     */
    private int findFreeInRange(int count, long min, long max, List<Long> resultList, int i, int to, Range r, Set<Long>... excepts) {
        long result = r.start + (i - r.indexStart);
        while (i >= r.indexStart && i <= r.indexEnd && i < to) {
            boolean isInExcept = false;
            for(Set<Long> ex : excepts) {
                if (ex.contains(result)) {
                    isInExcept = true;
                    break;
                }
            }
            if (!isInExcept) {
                // A bound of exactly 0 turns that check off, so 0 cannot be used as a real limit.
                if ((min == 0 || result >= min) && (max == 0 || result <= max)) {
                    resultList.add(result);
                }
            }

            if (resultList.size() == count) {
                return i;
            }
            i++;
            result++;
        }
        return i;
    }

    /**
     * Получает список из count - следующих по порядку чисел count - максимальное кол-во
     * возвращаемых значений, заканчивающихся цифрами lastNumberDigit
     * @return список очередных свободных чисел. Длина списка не превышает count!
     */
    public List<Long> freeList(final int index, int count, String lastNumberDigit, final Set<Long>... excepts) {
        // div is 10 to the power of the suffix length, so leading zeros count. For example "07"
        // gives div 100 and lastDigit 7, which selects values like 1207 but not 1217. Under Java's
        // % a negative value gives a remainder that is negative or zero, so a negative value never
        // matches a positive suffix.
        List<Long> resultList = new ArrayList<>();
        long div = 1;
        for (int i = 0; i < lastNumberDigit.length(); i++) {
            div *= 10;
        }
        long lastDigit = Utils.parseLong(lastNumberDigit);
        int i = index;
        for (Range r : ranges) {
            i = findFreeLastInRange(count, div, lastDigit, resultList, i, size, r, excepts);
        }
        if (resultList.size() == count) {
            return resultList;
        }
        // As in the bounded search, the wrap pass covers positions 0..index-1 only.
        i = 0;
        for (Range r : ranges) {
            if (r.indexStart < index) {
                i = findFreeLastInRange(count, div, lastDigit, resultList, i, index, r, excepts);
            }
        }
        return resultList;
    }

    /**
     * Same walk as findFreeInRange, but a free value is accepted only when its remainder modulo
     * div equals lastDigit.
     */
    private int findFreeLastInRange(int count, long div, long lastDigit, List<Long> resultList, int i, int to, Range r, Set<Long>... excepts) {
        long result = r.start + (i - r.indexStart);
        while (i >= r.indexStart && i <= r.indexEnd && i < to) {
            boolean isInExcept = false;
            for(Set<Long> ex : excepts) {
                if (ex.contains(result)) {
                    isInExcept = true;
                    break;
                }
            }
            if (!isInExcept) {
                if (result % div == lastDigit) {
                    resultList.add(result);
                }
            }

            if (resultList.size() == count) {
                return i;
            }
            i++;
            result++;
        }
        return i;
    }

    @Override
    public String toString() {
        // Each range prints as "start - end, indexStart, indexEnd; ", so set 1..3 prints
        // "RangeLongSet [1 - 3, 0, 2; ], size: 3".
        StringBuilder result = new StringBuilder("RangeLongSet [");
        for (Range range : ranges) {
            result.append(range.start);
            result.append(" - ");
            result.append(range.end);
            result.append(", ");
            result.append(range.indexStart);
            result.append(", ");
            result.append(range.indexEnd);
            result.append("; ");
        }
        result.append("], size: ");
        result.append(size);
        return result.toString();
    }

    /**
     * Items are separated by commas and are either a single number or "a-b". An item that splits
     * into more than two parts on '-' is skipped. Because '-' is always treated as a separator, a
     * minus sign is split as well. Overlaps are merged by the list constructor.
     */
    public static RangedLongSet parseString(String input) {
        List<long[]> ranges = new ArrayList<>();
        for (String r : input.split(",")) {
            String[] rr = r.split("-");
            long start;
            long end;
            switch (rr.length) {
                case 1:
                    start = end = Utils.parseLong(rr[0]);
                    break;
                case 2:
                    start = Utils.parseLong(rr[0]);
                    end = Utils.parseLong(rr[1]);
                    break;
                default:
                    continue;
            }
            ranges.add(new long[]{start, end});
        }
        return new RangedLongSet(ranges);
    }
}
