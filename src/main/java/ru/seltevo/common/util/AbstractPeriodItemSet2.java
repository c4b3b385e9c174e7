package ru.seltevo.common.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import ru.seltevo.common.RangeUtils;
import ru.seltevo.common.TimeUtils;

/**
 * Набор периодов действия
 */
public abstract class AbstractPeriodItemSet2<I extends AbstractPeriodItemSet2.PeriodItem> {
    /**
     * Массив периодов действия опций
     */
    protected final I[] entries;

    public static class PeriodItem {
        /**
         * UNIX-время начала периода в миллисекундах
         */
        public final long timeFrom;

        /**
         * UNIX-время окончания периода в миллисекундах
         */
        public final long timeTo;

        public PeriodItem(Date timeFrom, Date timeTo) {
            this.timeFrom = timeFrom != null ? timeFrom.getTime() : 0;
            // Stored end is inclusive: one millisecond is taken off the exclusive end; zero means
            // an open bound.
            this.timeTo = timeTo != null ? timeTo.getTime() - 1 : 0;
            // время должно быть округлено до секунд
            assert this.timeFrom % 1000 == 0;
            assert this.timeTo == 0 || this.timeTo % 1000 == 999;
        }

        public PeriodItem(long timeFrom, long timeTo) {
            // время должно быть округлено до секунд
            assert timeFrom % 1000 == 0;
            assert timeTo == 0 || timeTo % 1000 == 999;
            this.timeFrom = timeFrom;
            this.timeTo = timeTo;
        }

        public StringBuilder toString(final StringBuilder sb) {
            return sb
                    .append(timeFrom == 0 ? "null" : TimeUtils.format(new Date(timeFrom), "dd.MM.yyyy HH:mm:ss.S"))
                    .append(" - ").append(timeTo == 0 ? "null" : TimeUtils.format(new Date(timeTo), "dd.MM.yyyy HH:mm:ss.S"));
        }

        @Override
        public boolean equals(Object obj)
        {
            // Compares only the bounds; a non-PeriodItem argument throws ClassCastException, and
            // hashCode is not overridden to match.
            PeriodItem other = (PeriodItem)obj;
            return other.timeFrom == this.timeFrom && other.timeTo == this.timeTo;
        }
    }

    /**
     * Subclasses supply typed arrays because generic arrays cannot be created directly.
     */
    protected abstract I[] newArray(int size);

    protected AbstractPeriodItemSet2(final List<I> entryList) {
        this.entries = entryList.toArray(newArray(entryList.size()));
    }

    protected AbstractPeriodItemSet2(final I[] entries) {
        this.entries = entries;
    }

    protected boolean isCoincide(I item, I other) {
        // Identity here is the bounds alone, so two items with equal periods but different
        // payloads coincide.
        return other.timeFrom == item.timeFrom && other.timeTo == item.timeTo;
    }

    private static final Comparator<PeriodItem> timeFromComparator = new Comparator<PeriodItem>() {
        @Override
        public int compare(PeriodItem o1, PeriodItem o2) {
            long c = o1.timeFrom - o2.timeFrom;
            if (c > 0)
                return 1;
            if (c < 0)
                return -1;

            return 0;
        }
    };

    /**
     * Добавляет период.
     *
     * @param newItem
     * @return размещенный новый массив, длина массива +1
     */
    protected I[] add(I newItem) {
        // Insertion keeps timeFrom order; on equal starts the new item goes right after the found
        // match.
        int index = Arrays.binarySearch(entries, newItem, timeFromComparator);
        if (index < 0) {
            index = (-index - 1);
        }
        else {
            index++;
        }

        I[] newEntries = newArray(entries.length + 1);
        System.arraycopy(entries, 0, newEntries, 0, index);
        newEntries[index] = newItem;
        System.arraycopy(entries, index, newEntries, index + 1, entries.length - index);

        return newEntries;
    }

    /**
     * Обновляет/добавляет период. В случае добавления, позиция выбирается с учетом даты начала действия.
     *
     * @param newItem
     * @return массив с обновленным периодом
     */
    protected I[] update(I newItem) {
        int size = entries.length;
        for (int i = 0; i < size; i++) {
            I item = entries[i];
            if (isCoincide(item, newItem)) {
                I[] newEntries = newArray(entries.length);
                System.arraycopy(entries, 0, newEntries, 0, entries.length);
                newEntries[i] = newItem;

                return newEntries;
            }
        }

        // в случае добавления он добавляется на позицию в соответствии с его датой начала действия
        return add(newItem);
    }

    /**
     * Удаляет период.
     *
     * @param oldItem удаляемый период
     */
    protected I[] remove(I oldItem) {
        int size = entries.length;
        for (int i = 0; i < size; i++) {
            I item = entries[i];
            // Removes only the first item with the same bounds; with no match the original array
            // is returned.
            if (isCoincide(item, oldItem)) {
                I[] newEntries = newArray(entries.length - 1);
                System.arraycopy(entries, 0, newEntries, 0, i);
                System.arraycopy(entries, i + 1, newEntries, i, entries.length - (i + 1));

                return newEntries;
            }
        }

        return entries;
    }

    /**
     * @param millis   время проверки
     * @return элемент, содержащий переданное время, или null
     */
    public I get(final long millis) {
        int size = entries.length;
        for (int i = 0; i < size; i++) {
            I item = entries[i];
            // Returns the first covering item in array order; with overlapping periods later ones
            // are hidden.
            if ((item.timeFrom <= millis || item.timeFrom == 0) && (item.timeTo >= millis || item.timeTo == 0)) {
                return item;
            }
        }

        return null;
    }

    public int size() {
        return entries.length;
    }

    public I item(final int i) {
        return entries[i];
    }

    protected boolean containsMillis(final I item, final long millis) {
        return (item.timeFrom == 0 || item.timeFrom <= millis)
               &&
               (item.timeTo == 0   || millis   <= item.timeTo);
    }

    /**
     * @param converter конвертер объекта в Integer id
     * @param time      время проверки
     * @param ids       набор идентификаторов для проверки
     * @return true, если хотя бы один из идентификаторов из набора оказался подключен
     */
    protected boolean contains(final Function<I, Integer> converter, final Date time, Set<Integer> ids) {
        return contains(converter, time.getTime(), ids);
    }

    /**
     * @param converter конвертер объекта в ID
     * @param millis    время проверки
     * @param ids       набор идентификаторов для проверки
     * @return true, если хотя бы одна услуга из набора оказалась подключена
     */
    protected boolean contains(final Function<I, Integer> converter, final long millis, final Set<Integer> ids) {
        int size = entries.length;
        for (int i = 0; i < size; i++) {
            I item = entries[i];
            if (ids.contains(converter.apply(item)) && containsMillis(item, millis)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @param converter конвертер объекта в ID
     * @param time      время проверки
     * @param ids       набор ID для проверки
     * @return true, если все ID из набора оказались подключены
     */
    protected boolean containsAll(final Function<I, Integer> converter, final Date time, final Set<Integer> ids) {
        return containsAll(converter, time.getTime(), ids);
    }

    /**
     * @param converter конвертер объекта в ID
     * @param millis    время проверки
     * @param ids       набор ID для проверки
     * @return true, если все услуги из набора оказались подключены
     */
    protected boolean containsAll(final Function<I, Integer> converter, final long millis, final Set<Integer> ids) {
        // Works on a copy so the caller's set stays unchanged; an empty ids set yields true.
        Set<Integer> set = new HashSet<>(ids);

        int size = entries.length;
        for (int i = 0; i < size; i++) {
            I item = entries[i];
            if (containsMillis(item, millis)) {
                set.remove(converter.apply(item));
            }
        }

        return set.size() == 0;
    }

    /**
     * Возвращает id всех подключенных между этими датами услуг
     * @param timeFrom начало периода
     * @param timeTo окончание периода
     */
    protected Set<Integer> ids(final Function<I, Integer> converter, final Date timeFrom, final Date timeTo) {
        return ids(converter, timeFrom.getTime(), timeTo.getTime());
    }

    /**
     * Возвращает id всех подключенных между этими датами услуг
     * @param timeFrom начало периода
     * @param timeTo окончание периода
     */
    protected Set<Integer> ids(final Function<I, Integer> converter, final long timeFrom, final long timeTo) {
        if (entries.length == 0) {
            return Collections.emptySet();
        }

        Set<Integer> result = new HashSet<>(4);

        int size = entries.length;
        for (int i = 0; i < size; i++) {
            I item = entries[i];
            // Overlap test is delegated to RangeUtils.intersects; open bounds are passed as zero.
            if (RangeUtils.intersects(item.timeFrom, item.timeTo, timeFrom, timeTo)) {
                result.add(converter.apply(item));
            }
        }

        if (result.size() > 0) {
            return result;
        }

        return Collections.emptySet();
    }

    /**
     * Возвращает id всех услуг, подключенных в эту дату
     * @param millis дата для поиска
     */
    protected Set<Integer> ids(final Function<I, Integer> converter, final long millis) {
        if (entries.length == 0) {
            return Collections.emptySet();
        }

        Set<Integer> result = new HashSet<Integer>(8);

        // Fills a fresh set and returns the shared empty set if nothing matched, so the result
        // must not be modified.
        ids(converter, millis, result);

        if (result.size() > 0) {
            return result;
        }

        return Collections.emptySet();
    }

    /**
     * Возвращает id всех услуг, подключенных в эту дату
     * @param millis дата для поиска
     */
    protected void ids(final Function<I, Integer> converter, final long millis, final Set<Integer> result) {
        int size = entries.length;
        for (int i = 0; i < size; i++) {
            I item = entries[i];

            if ((item.timeFrom <= millis || item.timeFrom == 0) && (item.timeTo >= millis || item.timeTo == 0)) {
                result.add(converter.apply(item));
            }
        }
    }

    /**
     * Возвращает id всех услуг, подключенных в эту дату
     * @param millis дата для поиска
     */
    protected void ids(final Function<I, Integer> converter, final Predicate<I> predicate, final long millis, final Set<Integer> result) {
        // The null check is hoisted out of the loop; a null predicate accepts every covering item.
        if (predicate != null) {
            int size = entries.length;
            for (int i = 0; i < size; i++) {
                I item = entries[i];

                if ((item.timeFrom <= millis || item.timeFrom == 0) && (item.timeTo >= millis || item.timeTo == 0)) {
                    if (predicate.test(item)) {
                        result.add(converter.apply(item));
                    }
                }
            }
        }
        else {
            int size = entries.length;
            for (int i = 0; i < size; i++) {
                I item = entries[i];

                if ((item.timeFrom <= millis || item.timeFrom == 0) && (item.timeTo >= millis || item.timeTo == 0)) {
                    result.add(converter.apply(item));
                }
            }
        }
    }

    /**
     * Возвращает id всех подключенных между этими датами услуг и их периоды
     * @param timeFrom начало периода
     * @param timeTo окончание периода
     */
    protected Map<Integer, I> map(final Function<I, Integer> converter, final long timeFrom, final long timeTo) {
        if (entries.length == 0) {
            return Collections.emptyMap();
        }

        Map<Integer, I> result = new HashMap<Integer, I>(4);

        int size = entries.length;
        for (int i = 0; i < size; i++) {
            I item = entries[i];

            if (RangeUtils.intersects(item.timeFrom, item.timeTo, timeFrom, timeTo)) {
                // With several periods mapping to one id, the last in array order wins.
                result.put(converter.apply(item), item);
            }
        }

        if (result.size() > 0) {
            return result;
        }
        return Collections.emptyMap();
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
