package ru.seltevo.common.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.seltevo.common.RangeUtils;
import ru.seltevo.common.TimeUtils;

/**
 * Набор опций с периодами действия
 */
public abstract class AbstractPeriodItemSet<I extends AbstractPeriodItemSet.PeriodItem> {
    /**
     * Kept for creating typed arrays by reflection, since generic arrays cannot be created
     * directly.
     */
    private final Class<I> itemClass;

    /**
     * Массив периодов действия опций
     */
    protected final I[] entries;

    public static class PeriodItem {
        public final int id;

        /**
         * UNIX-время начала периода в миллисекундах
         */
        public final long timeFrom;

        /**
         * UNIX-время окончания периода в миллисекундах
         */
        public final long timeTo;

        public PeriodItem(int id, Date timeFrom, Date timeTo) {
            this.id = id;
            this.timeFrom = timeFrom != null ? timeFrom.getTime() : 0;
            // Stored end is inclusive: an exclusive end of 10:00:00.000 becomes 09:59:59.999. Zero
            // in either bound means an open end.
            this.timeTo = timeTo != null ? timeTo.getTime() - 1 : 0;
            // время должно быть округлено до секунд
            assert this.timeFrom % 1000 == 0;
            assert this.timeTo == 0 || this.timeTo % 1000 == 999;
        }

        public PeriodItem(int id, long timeFrom, long timeTo) {
            // время должно быть округлено до секунд
            assert timeFrom % 1000 == 0;
            assert timeTo == 0 || timeTo % 1000 == 999;
            this.id = id;
            this.timeFrom = timeFrom;
            this.timeTo = timeTo;
        }

        public StringBuilder toString(final StringBuilder sb) {
            return sb.append(id)
                    .append(": ").append(timeFrom == 0 ? "null" : TimeUtils.format(new Date(timeFrom), "dd.MM.yyyy HH:mm:ss.S"))
                    .append(" - ").append(timeTo == 0 ? "null" : TimeUtils.format(new Date(timeTo), "dd.MM.yyyy HH:mm:ss.S"));
        }
    }

    protected AbstractPeriodItemSet(final Class<I> itemClass, final List<I> entryList) {
        this.itemClass = itemClass;
        this.entries = entryList.toArray((I[]) Array.newInstance(itemClass, entryList.size()));
    }

    protected AbstractPeriodItemSet(final Class<I> itemClass, final I[] entries) {
        this.itemClass = itemClass;
        this.entries = entries;
    }

    /**
     * Both bounds are inclusive; zero on either side means unbounded on that side.
     */
    protected boolean containsMillis(final I item, final long millis) {
        return (item.timeFrom == 0 || item.timeFrom <= millis)
               &&
               (item.timeTo == 0   || millis   <= item.timeTo);
    }

    protected boolean isCoincide(I item, I other) {
        return other.id == item.id && other.timeFrom == item.timeFrom && other.timeTo == item.timeTo;
    }

    private static final Comparator<PeriodItem> timeFromComparator = new Comparator<PeriodItem>() {
        @Override
        public int compare(PeriodItem o1, PeriodItem o2) {
            // Subtraction cannot overflow for real epoch millis, so its sign gives the order.
            long c = o1.timeFrom - o2.timeFrom;
            if (c > 0)
                return 1;
            if (c < 0)
                return -1;

            return 0;
        }
    };

    /**
     * Добавляет элемент.
     *
     * @param newItem
     * @return размещенный новый массив элементов, длина массива +1
     */
    protected I[] add(I newItem) {
        // On an equal timeFrom the item is placed after the match found; with several equal starts
        // binarySearch may hit any of them, so ordering among equals is not guaranteed.
        int index = Arrays.binarySearch(entries, newItem, timeFromComparator);
        if (index < 0) {
            index = (-index - 1);
        }
        else {
            index++;
        }

        // Example: 3 entries, insertion index 1 gives [e0, new, e1, e2].
        I[] newEntries = (I[]) Array.newInstance(itemClass, entries.length + 1);
        System.arraycopy(entries, 0, newEntries, 0, index);
        newEntries[index] = newItem;
        System.arraycopy(entries, index, newEntries, index + 1, entries.length - index);

        return newEntries;
    }

    /**
     * Обновляет/добавляет элемент. В случае добавления элемента, его позиция выбирается с учетом даты начала действия.
     *
     * @param newItem
     * @return массив с обновленным элементом
     */
    protected I[] update(I newItem) {
        int size = entries.length;
        for (int i = 0; i < size; i++) {
            I item = entries[i];
            // Matches on id and both bounds, so only an item identical in these fields is
            // replaced; any other change is inserted as a new item.
            if (isCoincide(item, newItem)) {
                I[] newEntries = (I[]) Array.newInstance(itemClass, entries.length);
                System.arraycopy(entries, 0, newEntries, 0, entries.length);
                newEntries[i] = newItem;

                return newEntries;
            }
        }

        // в случае добавления элемента он добавляется на позицию в соответствии с его датой начала действия
        return add(newItem);
    }

    /**
     * Удаляет элемент.
     *
     * @param oldItem удаляемый элемент
     */
    protected I[] remove(I oldItem) {
        int size = entries.length;
        for (int i = 0; i < size; i++) {
            I item = entries[i];
            // Only the first coinciding item is removed; if none matches the same array instance
            // is returned.
            if (isCoincide(item, oldItem)) {
                I[] newEntries = (I[]) Array.newInstance(itemClass, entries.length - 1);
                System.arraycopy(entries, 0, newEntries, 0, i);
                System.arraycopy(entries, i + 1, newEntries, i, entries.length - (i + 1));

                return newEntries;
            }
        }

        return entries;
    }

    /**
     * @param time     время проверки
     * @param optionIds набор id опций на наличие одной из которых проверяем
     * @return true, если хотя бы одна из опций из набора оказался подключен
     */
    public boolean contains(Date time, Set<Integer> optionIds) {
        return contains(time.getTime(), optionIds);
    }

    /**
     * @param millis   время проверки
     * @param optionIds набор id опций на наличие одной из которых проверяем
     * @return true, если хотя бы одна из опций из набора оказался подключен
     */
    public boolean contains(final long millis, final Set<Integer> optionIds) {
        int size = entries.length;
        for (int i = 0; i < size; i++) {
            I item = entries[i];
            if (optionIds.contains(item.id) && containsMillis(item, millis)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @param time     время проверки
     * @param optionIds набор id опций на наличие всех которых проверяем
     * @return true, если все опции из набора оказались подключены
     */
    public boolean containsAll(final Date time, final Set<Integer> optionIds) {
        return containsAll(time.getTime(), optionIds);
    }

    /**
     * @param millis   время проверки
     * @param optionIds набор id опций на наличие всех которых проверяем
     * @return true, если все опции из набора оказались подключены
     */
    public boolean containsAll(final long millis, final Set<Integer> optionIds) {
        // Copy so the caller's set is not modified; an empty optionIds always yields true.
        Set<Integer> set = new HashSet<>(optionIds);

        int size = entries.length;
        for (int i = 0; i < size; i++) {
            I item = entries[i];
            if (containsMillis(item, millis)) {
                set.remove(item.id);
            }
        }

        return set.size() == 0;
    }

    /**
     * Подсчитывает количество выставления услуги между этимы датами.
     */
    public long count(int optionId, Date date1, Date date2) {
        return count(optionId, date1.getTime(), date2.getTime());
    }

    /**
     * Подсчитывает количество выставления услуги между этимы датами.
     */
    public long count(int optionId, long date1, long date2) {
        // Counts periods overlapping the range, not time; each matching period counts once.
        int result = 0;

        long[] intersection = new long[2];

        int size = entries.length;
        for (int i = 0; i < size; i++) {
            PeriodItem item = entries[i];
            if (optionId == item.id) {
                long[] period = RangeUtils.intersectionAnd(intersection, item.timeFrom, item.timeTo, date1, date2);
                if (period != null) {
                    result++;
                }
            }
        }

        return result;
    }

    /**
     * Возвращает количество миллисекунд подключения услуги между этимы датами.
     */
    public long countMillis(int optionId, Date date1, Date date2) {
        return countMillis(optionId, date1.getTime(), date2.getTime());
    }

    /**
     * Возвращает количество миллисекунд подключения услуги между этимы датами.
     */
    public long countMillis(int optionId, long date1, long date2) {
        long result = 0;

        long[] intersection = new long[2];

        int size = entries.length;
        for (int i = 0; i < size; i++) {
            PeriodItem item = entries[i];
            if (optionId == item.id) {
                long[] period = RangeUtils.intersectionAnd(intersection, item.timeFrom, item.timeTo, date1, date2);
                if (period != null) {
                    // Whether the range is inclusive depends on RangeUtils.intersectionAnd; the
                    // shared intersection buffer is reused for each item.
                    result += period[1] - period[0];
                }
            }
        }

        return result;
    }

    /**
     * Возвращает id всех подключенных между этими датами опций
     */
    public Set<Integer> items(final Date date1, final Date date2) {
        return items(date1.getTime(), date2.getTime());
    }

    /**
     * Возвращает id всех подключенных между этими датами опций
     */
    public Set<Integer> items(final long date1, final long date2) {
        if (entries.length == 0) {
            return Collections.emptySet();
        }

        Set<Integer> options = new HashSet<>(4);
        long[] intersection = new long[2];

        int size = entries.length;
        for (int i = 0; i < size; i++) {
            PeriodItem item = entries[i];

            long[] period = RangeUtils.intersectionAnd(intersection, item.timeFrom, item.timeTo, date1, date2);
            if (period != null) {
                options.add(item.id);
            }
        }

        // Returns a shared immutable empty set when nothing matched, so callers must not add to
        // the result.
        if (options.size() > 0) {
            return options;
        }

        return Collections.emptySet();
    }

    /**
     * Возвращает id всех опций, подключенных в эту дату
     */
    public Set<Integer> items(final long millis) {
        if (entries.length == 0) {
            return Collections.emptySet();
        }

        Set<Integer> options = new HashSet<Integer>(4);

        int size = entries.length;
        for (int i = 0; i < size; i++) {
            PeriodItem item = entries[i];

            if ((item.timeFrom <= millis || item.timeFrom == 0) && (item.timeTo >= millis || item.timeTo == 0)) {
                options.add(item.id);
            }
        }

        if (options.size() > 0) {
            return options;
        }

        return Collections.emptySet();
    }

    /**
     * Возвращает первый элемент опции, подключенной в эту дату, или null
     */
    public I item(final long millis) {
        int size = entries.length;
        for (int i = 0; i < size; i++) {
            I item = entries[i];
            if ((item.timeFrom <= millis || item.timeFrom == 0) && (item.timeTo >= millis || item.timeTo == 0)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Возвращает id всех подключенных между этими датами опций и их периодов
     *
     * @param utimeFrom начало периода
     * @param utimeTo   окончание периода
     */
    public Map<Integer, I> map(final long utimeFrom, final long utimeTo) {
        if (entries.length == 0) {
            return Collections.emptyMap();
        }

        Map<Integer, I> options = new HashMap<Integer, I>(4);
        long[] intersection = new long[2];

        int size = entries.length;
        for (int i = 0; i < size; i++) {
            I item = entries[i];

            if (RangeUtils.intersectionAnd(intersection, item.timeFrom, item.timeTo, utimeFrom, utimeTo) != null) {
                // When one id has several overlapping periods, the last in array order wins.
                options.put(item.id, item);
            }
        }

        if (options.size() > 0) {
            return options;
        }
        return Collections.emptyMap();
    }

    /**
     * Возвращает время следующей активации опции.
     *
     * @return время следующей активации опции или 0 если такого времени нет
     */
    public long nextActivateTime(final long millis) {
        long result = Long.MAX_VALUE;

        int size = entries.length;
        for (int i = 0; i < size; i++) {
            PeriodItem item = entries[i];

            // Returns the nearest future boundary: either a later start or the instant after an
            // active period's inclusive end, e.g. end 09:59:59.999 gives 10:00:00.000.
            if (item.timeFrom > millis) {
                if (item.timeFrom < result) {
                    result = item.timeFrom;
                }
            }
            else if (item.timeTo + 1 > millis) {
                if (item.timeTo < result) {
                    result = item.timeTo + 1;
                }
            }
        }

        // Zero signals no future boundary.
        return result != Long.MAX_VALUE ? result : 0;
    }

    public int size() {
        return entries.length;
    }

    public I get(int i) {
        return entries[i];
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        int size = entries.length;
        for (int i = 0; i < size; i++) {
            I item = entries[i];

            item.toString(result).append('\n');
        }

        return result.toString();
    }
}
