/*
 * Holds the tariff trees loaded for one module, each tied to a validity window and to an emid and
 * eid pair. addTariffTree loads a tree through getModuleTree, optionally using TariffTreesCache,
 * and appends an entry only when loading succeeds. The lookups then select entries by date, by
 * emid and eid, or return all of them, always scanning in insertion order. TariffSetEntry also
 * computes what fraction of a billing period its window covers, leaving out suspended days.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import seltevo.billing.server.tariff.TariffTreeBuilder;
import seltevo.billing.server.tariff.TariffTreesCache;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Period;

public final class TariffTreeSet
{
    private final String _module;
    private final int _mid;
    private TariffTreeBuilder _ttb;
    private List<TariffSetEntry> _tariffEntriesList = new ArrayList<TariffSetEntry>();

    /**
     * When true, trees are read from and written to the shared TariffTreesCache instead of being
     * loaded every time.
     */
    private boolean _useCache = false;

    /**
     * One tree with its window. A null dateFrom or dateTo leaves that side of the window open.
     */
    public static final class TariffSetEntry
    {
        private Date dateFrom = null;
        private Date dateTo = null;
        private final int eid;
        private final int emid;
        private final seltevo.billing.server.tariff.TariffModuleTree tree;

        public TariffSetEntry(Date from, Date to, seltevo.billing.server.tariff.TariffModuleTree tree, int emid, int eid)
        {
            this.dateFrom = from;
            this.dateTo = to;
            this.tree = tree;
            this.eid = eid;
            this.emid = emid;
        }

        public Date getDateFrom()
        {
            return dateFrom;
        }

        public Date getDateTo()
        {
            return dateTo;
        }

        public void setDateFrom(Date dateFrom)
        {
            this.dateFrom = dateFrom;
        }

        public void setDateTo(Date dateTo)
        {
            this.dateTo = dateTo;
        }

        public int getEid()
        {
            return eid;
        }

        public int getEmid()
        {
            return emid;
        }

        /**
         * Returns the tree only when isActualOnDate accepts the date, and returns null otherwise.
         */
        public seltevo.billing.server.tariff.TariffModuleTree getTreeForDate(Date date)
        {
            seltevo.billing.server.tariff.TariffModuleTree result = null;
            if (isActualOnDate(date))
                result = tree;

            return result;
        }

        @Deprecated
        public seltevo.billing.server.tariff.TariffModuleTree getTreeForDate(Calendar date)
        {
            return getTreeForDate(date.getTime());
        }

        public float getPartOnPeriod(Calendar periodFrom, Calendar periodTo)
        {
            return TimeUtils.getPart(TimeUtils.convertDateToCalendar(dateFrom), TimeUtils.convertDateToCalendar(dateTo), periodFrom, periodTo);
        }

        /**
         * Clips the window to the period and marks its days in a bit set indexed from the
         * day-of-month of the clipped start. It then removes suspended days and divides the days
         * that remain by the length of the period. Example, with daysDelta giving the day count
         * between its arguments: period 1 to 30 June, window from 10 June with an open end,
         * suspension 15 to 19 June. Bits 10..30 give 21 days, minus bits 15..19 leaves 16, and
         * 16/30 is about 0.533.
         */
        public float getPartOnPeriod(final Calendar periodFrom, final Calendar periodTo, final List<Period> suspendPeriodList)
        {
            Calendar fromDate = TimeUtils.convertDateToCalendar(dateFrom);
            if (fromDate == null || TimeUtils.dateBefore(fromDate, periodFrom))
                fromDate = periodFrom;
            Calendar toDate = TimeUtils.convertDateToCalendar(dateTo);
            if (toDate == null || TimeUtils.dateBefore(periodTo, toDate))
                toDate = periodTo;

            // дата начала активного периода
            int day1 = fromDate.get(Calendar.DAY_OF_MONTH);
            // продолжительность активного периода
            int result = TimeUtils.daysDelta(fromDate, toDate) + 1;
            // A window that ends before it starts inside the period, meaning no overlap,
            // contributes nothing.
            if (result <= 0)
                return 0f;

            // все дни в периоде
            BitSet days = new BitSet();
            // BitSet.set uses an exclusive upper bound, so day1+result marks exactly result days.
            days.set(day1, day1 + result);

            // дни в которые приостанавливалась услуга
            final BitSet daysSuspended = new BitSet();
            if (suspendPeriodList != null)
            {
                for (int i = 0, size = suspendPeriodList.size(); i < size; ++i)
                {
                    final Period p = suspendPeriodList.get(i);
                    Calendar from = p.getDateFromCalendar();
                    // Each suspension is clipped to the active window. A suspension that lies
                    // wholly outside it ends up with to before from, gets a non-positive length,
                    // and is skipped.
                    if (from == null || from.compareTo(fromDate) < 0)
                        from = fromDate;
                    Calendar to = p.getDateToCalendar();
                    if (to == null || to.compareTo(toDate) > 0)
                        to = toDate;

                    // смещение начала приостановки от начала активного периода
                    final int dim = TimeUtils.daysDelta(fromDate, from);
                    result = TimeUtils.daysDelta(from, to) + 1;
                    if (result > 0)
                        daysSuspended.set(day1 + dim, day1 + dim + result);
                }
            }

            // убираем дни приостановки
            days.andNot(daysSuspended);
            // Only active days that were not suspended are counted. The denominator is the full
            // period, not the window.
            final int daysCount = days.cardinality();

            // доля в периоде
            return (float)daysCount / (TimeUtils.daysDelta(periodFrom, periodTo) + 1);
        }

        /**
         * Requires a non-null tree and date. Null bounds are treated as open, and both bounds are
         * checked with dateBeforeOrEq.
         */
        public boolean isActualOnDate(Date date)
        {
            return tree != null && date != null && (dateFrom == null || TimeUtils.dateBeforeOrEq(dateFrom, date)) && (dateTo == null || TimeUtils.dateBeforeOrEq(date, dateTo));
        }

        @Deprecated
        public boolean isActualOnDate(Calendar date)
        {
            return isActualOnDate(date.getTime());
        }

        public seltevo.billing.server.tariff.TariffModuleTree getTree()
        {
            return tree;
        }

    }

    /**
     * Negative ids print an error and give null. When caching is on, a cache hit is returned
     * directly. Otherwise a new tree is loaded through _ttb. A failed load gives null and is not
     * cached, so the next call tries again.
     */
    private seltevo.billing.server.tariff.TariffModuleTree getModuleTree(int treeID, int mid, String module)
    {
        seltevo.billing.server.tariff.TariffModuleTree result = null;

        if (treeID >= 0 && mid >= 0)
        {
            if (_useCache)
                result = TariffTreesCache.getCache().getTreeFromCache(_ttb, treeID, mid);
            if (result == null)
            {
                result = new seltevo.billing.server.tariff.TariffModuleTree(module, treeID, mid);
                if (!result.load(_ttb))
                {
                    result = null;
                }
                else
                {
                    if (_useCache)
                        TariffTreesCache.getCache().putTreeToCache(result);
                }
            }
        }
        else
        {
            System.err.println("TariffTreeSet:getModuleTree treeID or mid incorrect!");
        }

        return result;
    }

    public void addTariffTree(int treeId, int emid, int eid, Date dateFrom, Date dateTo)
    {
        // Only positive tree ids are loaded. Zero or negative ids, and trees that fail to load,
        // are dropped without any notice, so entries added here always hold a tree.
        if (treeId > 0)
        {
            seltevo.billing.server.tariff.TariffModuleTree moduleTree = getModuleTree(treeId, _mid, _module);

            if (moduleTree != null)
            {
                TariffSetEntry entry = new TariffSetEntry(dateFrom, dateTo, moduleTree, emid, eid);
                _tariffEntriesList.add(entry);
            }
        }
    }

    /**
     * Returns the first entry, in insertion order, whose window covers the date. When windows
     * overlap, the entry added earlier wins.
     */
    public seltevo.billing.server.tariff.TariffModuleTree getTree(Date date)
    {
        seltevo.billing.server.tariff.TariffModuleTree result = null;
        for (TariffSetEntry tse : _tariffEntriesList)
        {
            result = tse.getTreeForDate(date);
            if (result != null)
                break;
        }

        return result;
    }

    @Deprecated
    public seltevo.billing.server.tariff.TariffModuleTree getTree(Calendar date)
    {
        return getTree(date.getTime());
    }

    /**
     * Same first-match rule as getTree, but returns the whole entry so the caller also gets its
     * dates and ids.
     */
    public TariffSetEntry getTreeEntry(Calendar date)
    {
        TariffSetEntry result = null;
        for (TariffSetEntry tse : _tariffEntriesList)
        {
            if (tse.isActualOnDate(date))
            {
                result = tse;
                break;
            }
        }

        return result;
    }

    public List<seltevo.billing.server.tariff.TariffModuleTree> getTreeList()
    {
        List<seltevo.billing.server.tariff.TariffModuleTree> result = new ArrayList<seltevo.billing.server.tariff.TariffModuleTree>();
        for (TariffSetEntry tse : _tariffEntriesList)
        {
            result.add(tse.getTree());
        }

        return result;
    }

    public List<seltevo.billing.server.tariff.TariffModuleTree> getTreeList(Date date)
    {
        List<seltevo.billing.server.tariff.TariffModuleTree> result = new ArrayList<seltevo.billing.server.tariff.TariffModuleTree>();
        for (TariffSetEntry tse : _tariffEntriesList)
        {
            seltevo.billing.server.tariff.TariffModuleTree tree = tse.getTreeForDate(date);
            if (tree != null)
                result.add(tree);
        }

        return result;
    }

    @Deprecated
    public List<seltevo.billing.server.tariff.TariffModuleTree> getTreeList(Calendar date)
    {
        // A null date returns every tree, ignoring the windows.
        return (date != null) ? getTreeList(date.getTime()) : getTreeList();
    }

    public List<TariffSetEntry> getTreeEntryList(Calendar date)
    {
        List<TariffSetEntry> result = new ArrayList<TariffSetEntry>();

        for (TariffSetEntry tse : _tariffEntriesList)
        {
            if (tse.isActualOnDate(date))
            {
                result.add(tse);
            }
        }

        return result;
    }

    public List<seltevo.billing.server.tariff.TariffModuleTree> getTreeList(int emid, int eid)
    {
        List<seltevo.billing.server.tariff.TariffModuleTree> result = new ArrayList<seltevo.billing.server.tariff.TariffModuleTree>();
        for (TariffSetEntry tse : _tariffEntriesList)
        {
            // An entry value of 0 matches any argument. For example, an entry with emid 0 and eid
            // 5 matches (7, 5) but not (7, 6).
            if ((tse.getEmid() == 0 || tse.getEmid() == emid) && (tse.getEid() == 0 || tse.getEid() == eid))
            {
                result.add(tse.getTree());
            }
        }

        return result;
    }

    public TariffTreeSet(String module, int moduleId, TariffTreeBuilder tariffTreeBuilder, int contractId, boolean useCache)
    {
        _useCache = useCache;
        _ttb = tariffTreeBuilder;
        _mid = moduleId;
        _module = module;

    }

    /**
     * Returns the internal list itself, so changes made through it change this set.
     */
    public List<TariffSetEntry> getEntries()
    {
        return _tariffEntriesList;
    }

}
