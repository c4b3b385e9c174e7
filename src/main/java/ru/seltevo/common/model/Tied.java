package ru.seltevo.common.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.seltevo.common.RangeUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.util.Ranger;

/**
 * Описывает сущность с зависимостями.
 *
 */
public interface Tied {

    /**
     * Возвращает идентификатор сущности.
     * @return id
     */
    public int getId();

    /**
     * Возвращает список идентификаторов, от которых зависит эта сущность и не имеет смысла вне их диапазона
     * дат.
     * @return набор id
     */
    public Set<Integer> getDepends();

    /**
     * Возвращает список идентификаторов, которые несовместимы с этой сущностью, и не должны находиться в
     * пересечении с ней по дате.
     * @return набор id несовместимых сущностей
     */
    public Set<Integer> getIncompatible();

    /**
     * T is a list item with dates, and TT is its Tied entity. resolve(T) gives the entity; a null
     * result makes the check methods skip the item. resolve(Integer) gives the object put into
     * exception sets. resolveId gives the id matched against getDepends and getIncompatible.
     */
    public static interface TieResolver<T, TT> {
        public TT resolve(T value);
        public TT resolve(Integer id);
        public int resolveId(T value);
    }

    /**
     * Исключение, возникающее при попытке применить изменения для участвующих в списке
     * {@link Tied} сущностей, в результате которых в списке нарушаются зависимости.
     *
     * @see {@link Utils#checkAdd(List, Object, int)}
     * @see {@link Utils#checkRemove(List, Object, int)}
     *
     */
    public static class TieUnresolvedException extends Exception {
        /**
         * Keyed by the entity that failed. Values hold the resolved objects it depends on or
         * conflicts with. checkRemove and checkClose pass an empty incompatible map, never null.
         */
        private final Map<? extends Tied, Set<Object>> dependsUnresolved;
        private final Map<? extends Tied, Set<Object>> incompatibleUnresolved;

        public TieUnresolvedException(Map<? extends Tied, Set<Object>> dependsUnresolved,
                                      Map<? extends Tied, Set<Object>> incompatibleUnresolved) {
            this.dependsUnresolved = dependsUnresolved;
            this.incompatibleUnresolved = incompatibleUnresolved;
        }

        public Map<? extends Tied, Set<Object>> getDependsUnresolved() {
            return dependsUnresolved;
        }

        public Map<? extends Tied, Set<Object>> getIncompatibleUnresolved() {
            return incompatibleUnresolved;
        }
    }

    /**
     * Реализация функций проверки зависимостей для списка участвующих сущностей.
     *
     * @param <T>         тип откуда берём даты
     * @param <TT>        тип сущности поддержки зависимостей
     */
    public static class Utils<T, TT extends Tied> {
        private final TieResolver<T, TT> resolver;
        private final Ranger<T, Date> ranger;

        public Utils(TieResolver<T, TT> resolver, Ranger<T, Date> ranger) {
            this.resolver = resolver;
            this.ranger = ranger;
        }

        /**
         * Проверяет добавление {@link Tied} сущности.
         *
         * @param currentList текущий список сущностей (не null)
         * @param add добавляемый объект
         * @param field поле, по которому определяется максимальная продолжительность периода (см. {@link TimeUtils})
         * @throws TieUnresolvedException если нарушена зависимость
         */
        public void checkAdd(List<T> currentList, T add, int field) throws TieUnresolvedException {
            checkAdd(currentList, Collections.singleton(add), field);
        }

        /**
         * Проверяет добавление {@link Tied} сущностей.
         *
         * @param currentList текущий список сущностей (не null)
         * @param add список объектов добавления (не null)
         * @param field поле, по которому определяется максимальная продолжительность периода (см. {@link TimeUtils})
         * @throws TieUnresolvedException если нарушена зависимость
         */
        public void checkAdd(List<T> currentList, Iterable<T> add, int field) throws TieUnresolvedException {
            Map<TT, Set<Object>> dependsUnresolved = new HashMap<TT, Set<Object>>();
            Map<TT, Set<Object>> incompatibleUnresolved = new HashMap<TT, Set<Object>>();

            // добавляем добавляемые
            List<T> all = new ArrayList<T>(currentList);
            for (T tied : add)
                all.add(tied);

            // Each added item is checked against current and added items together. One added item
            // can satisfy another's dependency, and two incompatible added items are both
            // reported.
            for (T tied0: add) {
                TT tied = resolver.resolve(tied0);

                // разрешение зависимостей
                if (tied != null && tied.getDepends().size() > 0)
                    if (!haveDepends(resolver, ranger, all, tied0, tied, field)) {
                        // The value holds every dependency of the entity as given by
                        // resolver.resolve(Integer), not only the missing ones.
                        Set<Object> set = dependsUnresolved.get(tied);
                        if (set == null)
                             dependsUnresolved.put(tied, set = new HashSet<Object>());
                        for (Integer id: tied.getDepends())
                            set.add(resolver.resolve(id));
                    }

                // проверка на совместимость
                if (tied != null && tied.getIncompatible().size() > 0) {
                    Date date1 = ranger.getMinValue(tied0);
                    Date date2 = ranger.getMaxValue(tied0);
                    Set<Integer> currentPackets = ids(filterJoins(
                        all, date1, date2, tied0, field));

                    List<Integer> incompatible =
                        new ArrayList<Integer>(tied.getIncompatible());
                    // Keeps only the incompatible ids that have an entry overlapping the period of
                    // tied0.
                    incompatible.retainAll(currentPackets);
                    if (incompatible.size()>0) {
                        Set<Object> set = incompatibleUnresolved.get(tied);
                        if (set==null)
                            incompatibleUnresolved.put(tied, set = new HashSet<Object>());
                        for (Integer id:incompatible)
                            set.add(resolver.resolve(id));
                    }
                }
            }

            // Existing items are checked for incompatibility only against the added ones, so
            // conflicts among existing items are not reported here.
            for (T tied0: currentList) {
                TT tied = resolver.resolve(tied0);
                // проверка на совместимость
                if (tied != null && tied.getIncompatible().size() > 0) {
                    Date date1 = ranger.getMinValue(tied0);
                    Date date2 = ranger.getMaxValue(tied0);
                    Set<Integer> currentPackets = ids(filterJoins(
                        add, date1, date2, tied0, field));

                    List<Integer> incompatible = new ArrayList<Integer>(tied.getIncompatible());
                    incompatible.retainAll(currentPackets);
                    if (incompatible.size()>0) {
                        Set<Object> set = incompatibleUnresolved.get(tied);
                        if (set==null)
                            incompatibleUnresolved.put(tied, set = new HashSet<Object>());
                        for (Integer id: incompatible)
                            set.add(resolver.resolve(id));
                    }
                }
            }

            // All problems are collected first and thrown together in one exception.
            if (dependsUnresolved.size() > 0 || incompatibleUnresolved.size() > 0) {
                throw new TieUnresolvedException(dependsUnresolved, incompatibleUnresolved);
            }
        }

        /**
         * Проверяет удаление {@link Tied} сущностей.
         *
         * @param currentList текущий список сущностей (не null)
         * @param remove удаляемый объект
         * @param field поле, по которому определяется максимальная продолжительность периода (см. {@link TimeUtils})
         * @throws TieUnresolvedException если нарушена зависимость
         */
        public void checkRemove(List<T> currentList, T remove, int field) throws TieUnresolvedException {
            checkRemove(currentList, Collections.singleton(remove), field);
        }

        /**
         * Проверяет удаление {@link Tied} сущностей.
         *
         * @param currentList текущий список сущностей (не null)
         * @param remove список удаляемых объектов (не null)
         * @param field поле, по которому определяется максимальная продолжительность периода (см. {@link TimeUtils})
         * @throws TieUnresolvedException если нарушена зависимость
         */
        public void checkRemove(List<T> currentList, Iterable<T> remove, int field) throws TieUnresolvedException {
            Map<TT, Set<Object>> dependsUnresolved = new HashMap<TT, Set<Object>>();

            // удаляем удаляемые
            List<T> all = new ArrayList<T>(currentList);
            // List.remove matches by equals and drops one occurrence for each removed item.
            for (T tied: remove)
                all.remove(tied);

            // Removing cannot create an overlap, so only the dependencies of the remaining items
            // are rechecked.
            for (T tied0: all) {
                TT tied = resolver.resolve(tied0);

                // разрешение зависимостей
                if (tied != null && tied.getDepends().size() > 0)
                    if (!haveDepends(resolver, ranger, all, tied0, tied, field)) {
                        Set<Object> set = dependsUnresolved.get(tied);
                        if (set == null)
                            dependsUnresolved.put(tied, set = new HashSet<Object>());
                        for (Integer id: tied.getDepends())
                            set.add(resolver.resolve(id));
                    }
            }

            if (dependsUnresolved.size() > 0) {
                throw new TieUnresolvedException(dependsUnresolved, Collections.<TT,Set<Object>>emptyMap());
            }
        }

        /**
         * Проверяет изменение периода {@link Tied} сущности в списке.
         *
         * @param currentList текущий список сущностей (не null)
         * @param close закрываемый объект
         * @param date новая дата конца периода {@link Tied} сущности
         * @param field поле, по которому определяется максимальная продолжительность периода (см. {@link TimeUtils})
         * @throws TieUnresolvedException если нарушена зависимость
         */
        public void checkClose(List<T> currentList, T close, Date date, int field) throws TieUnresolvedException {
            checkClose(currentList, Collections.singleton(close), date, field);
        }

        /**
         * Проверяет изменение периодов {@link Tied} сущностей в списке.
         *
         * @param currentList текущий список сущностей (не null)
         * @param close список сущностей с новыми датами конца периода
         * @param date новая дата конца периода
         * @param field поле, по которому определяется максимальная продолжительность периода (см. {@link TimeUtils})
         * @throws TieUnresolvedException если нарушена зависимость
         */
        public void checkClose(List<T> currentList, Iterable<T> close, Date date, int field) throws TieUnresolvedException {
            Map<TT, Set<Object>> dependsUnresolved = new HashMap<TT, Set<Object>>();

            // задаём изменения периодов
            List<T> all = new ArrayList<T>(currentList);
            // Entries equal to the closed ones are replaced by the passed objects, which carry the
            // new end of period. Only dependencies are rechecked against the result.
            for (T tied: close)
                all.remove(tied);
            // добавляем добавляемые
            for (T tied: close)
                all.add(tied);

            for (T tied0: all) {
                TT tied = resolver.resolve(tied0);

                // разрешение зависимостей
                if (tied != null && tied.getDepends().size() > 0)
                    if (!haveDepends(resolver, ranger, all, tied0, tied, field)) {
                        Set<Object> set = dependsUnresolved.get(tied);
                        if (set == null)
                            dependsUnresolved.put(tied, set = new HashSet<Object>());
                        for (Integer id: tied.getDepends())
                            set.add(resolver.resolve(id));
                    }
            }

            if (dependsUnresolved.size() > 0) {
                throw new TieUnresolvedException(dependsUnresolved, Collections.<TT,Set<Object>>emptyMap());
            }
        }

        /**
         * Ids of the given items through resolveId; duplicates collapse.
         */
        private Set<Integer> ids(List<T> cardPacketList)
        {
            Set<Integer> result = new HashSet<Integer>();
            for (T cp: cardPacketList)
                result.add(resolver.resolveId(cp));
            return result;
        }

        /**
         * Returns entries whose period meets [date1, date2], compared through TimeUtils.compare
         * with field. An entry is dropped only if it ends before date1 or starts after date2, so
         * touching bounds count as meeting. Null bounds on either side are open.
         */
        private List<T> filterJoins(Iterable<T> cardPacketList, Date date1, Date date2, T without, int field)
        {
            List<T> result = new ArrayList<T>();
            Calendar p1 = new GregorianCalendar();
            Calendar p2 = new GregorianCalendar();
            Calendar cdate1;
            if (date1!=null) {
                cdate1 = new GregorianCalendar();
                cdate1.setTime(date1);
            } else
                cdate1 = null;
            Calendar cdate2;
            if (date2!=null) {
                cdate2 = new GregorianCalendar();
                cdate2.setTime(date2);
            } else
                cdate2 = null;
            for (T cp: cardPacketList) {
                // This compares identity, not equals. Only the very instance being checked is
                // skipped, so it never conflicts with itself, while an equal copy still counts.
                if (without==cp)
                    continue;
                Date cpDate1 = ranger.getMinValue(cp);
                Date cpDate2 = ranger.getMaxValue(cp);
                if (date1!=null && cpDate2!=null) {
                    p2.setTime(cpDate2);
                    if (TimeUtils.compare(cdate1, p2, field)>0)
                        continue;
                }
                if (date2!=null && cpDate1!=null) {
                    p1.setTime(cpDate1);
                    if (TimeUtils.compare(p1, cdate2, field)>0)
                        continue;
                }
                result.add(cp);
            }
            return result;
        }

        /**
         * Dependencies are combined with AND: every one of them must be present over the period.
         */
        private static <T, TT extends Tied> boolean haveDepends(TieResolver<T,TT> resolver, Ranger<T, Date> ranger, List<T> currentList, T tied0, Tied tied, final int field) {
            return haveDependsAND(resolver, ranger, currentList, tied0, tied, field);
        }

        /**
         * Merges the periods of the given entries into blocks, then checks the period of tied0
         * against each block through RangeUtils.inRange. It returns true as soon as one block
         * passes, so coverage must come from a single merged block.
         */
        private static <T, TT extends Tied> boolean haveDependsOR(TieResolver<T,TT> resolver, Ranger<T, Date> ranger, List<T> currentList, T tied0, Tied tied, final int field) {
            List<Date[]> periods = new ArrayList<Date[]>();
            Calendar cperiod0 = new GregorianCalendar();
            Calendar cperiod1 = new GregorianCalendar();
            Calendar cp0 = new GregorianCalendar();
            Calendar cp1 = new GregorianCalendar();
            Comparator<Calendar> comparator = new Comparator<Calendar>() {
                public int compare(Calendar o1, Calendar o2) {
                    return TimeUtils.compare(o1, o2, field);
                }
            };
            // объединяем смежные и пересекающиеся периоды зависимостей
            for (T t: currentList) {
                if ( !tied.getDepends().contains(resolver.resolve(t).getId()) )
                    continue;
                Date[] period = new Date[] { ranger.getMinValue(t), ranger.getMaxValue(t) };
    // A merged period may now touch blocks already seen, so after each merge the scan restarts
    // with the wider period. When no block joins, the period is added as a new block.
    join:       while (period!=null) {
                    Iterator<Date[]> iter = periods.iterator();
                    while (iter.hasNext()) {
                        Date[] p = iter.next();
                        // Periods join when they overlap or are adjacent, because each start is
                        // moved back one unit of field before it is compared with the other end.
                        // With field set to days, [1..5] and [6..10] join into [1..10], while
                        // [1..5] and [7..10] stay apart. A null bound is open, so it never keeps
                        // periods apart.
                        if (p[0]!=null && period[1]!=null) {
                            cp0.setTime(p[0]);
                            cp0.add(field, -1);
                            cperiod1.setTime(period[1]);
                            if (TimeUtils.compare(cp0, cperiod1, field)>0)
                                continue;
                        }
                        if (p[1]!=null && period[0]!=null) {
                            cperiod0.setTime(period[0]);
                            cperiod0.add(field, -1);
                            cp1.setTime(p[1]);
                            if (TimeUtils.compare(cperiod0, cp1, field)>0)
                                continue;
                        }
                        // The merged block takes the earlier start and the later end. A null on
                        // either side stays null, so the block remains open-ended.
                        if (p[0]!=null && period[0]!=null)
                            p[0] = p[0].before(period[0])?p[0]:period[0];
                        else
                            p[0] = null;
                        if (p[1]!=null && period[1]!=null)
                            p[1] = p[1].before(period[1])?period[1]:p[1];
                        else
                            p[1] = null;
                        // p is widened in place, taken out of periods and carried on as the period
                        // being joined.
                        period = p;
                        iter.remove();
                        continue join;
                    }
                    periods.add(period);
                    break;
                }
            }
            Date period0 = ranger.getMinValue(tied0);
            Date period1 = ranger.getMaxValue(tied0);
            // The calendars used for joining are reused for the bounds of tied0. A null bound is
            // passed to inRange as null.
            if (period0!=null)
                cperiod0.setTime(period0);
            else
                cperiod0 = null;
            if (period1!=null)
                cperiod1.setTime(period1);
            else
                cperiod1 = null;
            // Each block is checked separately; a gap between blocks is not bridged.
            for (Date[] p: periods) {
                // cp0 and cp1 are reused for the bounds of each block; null bounds are passed as
                // null.
                Calendar range0 = p[0]!=null?cp0:null;
                if (range0!=null)
                    range0.setTime(p[0]);
                Calendar range1 = p[1]!=null?cp1:null;
                if (range1!=null)
                    range1.setTime(p[1]);
                if (RangeUtils.inRange(comparator, cperiod0, cperiod1, range0, range1))
                    return true;
            }
            return false;
        }

        /**
         * Every id in getDepends must appear in the list. For each id on its own, the merged
         * periods of its entries must pass haveDependsOR for tied0. One failing id fails the whole
         * check.
         */
        private static <T, TT extends Tied> boolean haveDependsAND(TieResolver<T,TT> resolver, Ranger<T, Date> ranger, List<T> currentList, T tied0, Tied tied, final int field) {
            Map<Integer, List<T>> map = new HashMap<Integer, List<T>>();

            for (T t: currentList) {
                Integer id = resolver.resolveId(t);
                if ( !tied.getDepends().contains(id))
                    continue;
                List<T> list = map.get(id);
                if (list==null)
                    map.put(id, list = new ArrayList<T>());
                list.add(t);
            }

            // Map keys are a subset of getDepends, so fewer keys means some dependency has no
            // entry at all.
            if (map.size() < tied.getDepends().size())
                return false;
            for (List<T> list: map.values())
                if (!haveDependsOR(resolver, ranger, list, tied0, tied, field))
                    return false;
            return true;
        }

    }
}
