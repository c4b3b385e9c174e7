/*
 * Holds one page of results together with the page settings, the total record count and an
 * optional totals row.
 */
package seltevo.billing.server.util;

import java.util.List;

import ru.seltevo.common.model.Page;

/**
 * Модель страничного списка объектов.
 *
 * @param <L> класс элементов списка
 *
 */
public final class PagedList<L> {

    public final List<L> list;
    public final Page page;
    public final int records;
    public final L total;

    public PagedList(final List<L> list, final Page page, final int records) {
        this.list = list;
        this.page = page;
        this.records = records;
        // The three-argument form leaves no totals row, so getTotal returns null.
        this.total = null;

        // Both constructors store the record count on the given page, so that Page object is
        // changed, and it must not be null.
        page.setRecordCount(records);
    }

    public PagedList(final List<L> list, final Page page, final int records, L total) {
        this.list = list;
        this.page = page;
        this.records = records;
        this.total = total;

        page.setRecordCount(records);
    }

    public List<L> getList() {
        return list;
    }

    public Page getPage() {
        return page;
    }

    public L getTotal() {
        return total;
    }

    public int getRecordsCount() {
        return records;
    }
}
