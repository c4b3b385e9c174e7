/*
 * Builds a ProductPeriodRuntimeList from two product periods and asks activeProductSpecIds which
 * specs are active at given moments. It then derives new lists with update and remove, checks that
 * the original list stays unchanged, and checks that a filter limits the result by product. The
 * helpers build times from a 0-based month and a day in one fixed year.
 */
package ru.seltevo.oss.systems.inventory.product;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import ru.seltevo.oss.systems.inventory.product.common.bean.ProductPeriod;
import ru.seltevo.oss.systems.inventory.product.server.ProductPeriodRuntimeList;

/**
 * The product periods of a contract as the tariff calculation sees them: the specs active at a
 * moment, after a period is changed and after one is removed.
 */
public class ProductPeriodRuntimeListTest
{
    /**
     * Month is 0-based, so millis(1, 1) is the first day of the second month, at local midnight.
     */
    private static long millis(int month, int day)
    {
        return new GregorianCalendar(2026, month, day).getTimeInMillis();
    }

    private static Date date(int month, int day)
    {
        return new Date(millis(month, day));
    }

    /**
     * Collects the spec ids active at the given moment, with no filter.
     */
    private static Set<Integer> active(ProductPeriodRuntimeList list, long millis)
    {
        Set<Integer> result = new HashSet<>();
        list.activeProductSpecIds(millis, result, null);
        return result;
    }

    @Test
    public void activeSpecsFollowThePeriods()
    {
        ProductPeriod tv = new ProductPeriod();
        tv.setId(1);
        tv.setProductSpecId(10);
        tv.setProductId(100);
        tv.setTimeFrom(date(0, 1));
        tv.setTimeTo(date(1, 1));
        ProductPeriod internet = new ProductPeriod();
        internet.setId(2);
        internet.setProductSpecId(20);
        internet.setProductId(200);
        internet.setTimeFrom(date(0, 15));
        List<ProductPeriod> periods = new ArrayList<>(List.of(tv, internet));

        ProductPeriodRuntimeList list = ProductPeriodRuntimeList.newInstance(periods);
        // On day 10 of month 0 only tv (from day 1) is active, since internet starts on day 15; by
        // day 20 both are active.
        assertEquals(Set.of(10), active(list, millis(0, 10)));
        assertEquals(Set.of(10, 20), active(list, millis(0, 20)));
        // the end of a period is not part of it; an open end never comes
        assertEquals(Set.of(20), active(list, millis(1, 1)));

        // Arguments: spec 10, product 100, period 1, its start, the new end on day 1 of month 2,
        // and the old end; on day 10 of month 1 tv is active again.
        ProductPeriodRuntimeList prolonged = list.update(10, 100, 1, date(0, 1), date(2, 1), date(1, 1));
        assertEquals(Set.of(10, 20), active(prolonged, millis(1, 10)));
        assertEquals(Set.of(20), active(list, millis(1, 10)), "the old list stays as it was");

        // Removing period 2 of spec 20 leaves only tv active on day 10 of month 1.
        ProductPeriodRuntimeList removed = prolonged.remove(20, 200, 2, date(0, 15), null, null);
        assertEquals(Set.of(10), active(removed, millis(1, 10)));

        Set<Integer> onlyProduct200 = new HashSet<>();
        // The filter is given each item and keeps only those whose productId is 200, so spec 10 is
        // left out.
        prolonged.activeProductSpecIds(millis(1, 10), onlyProduct200, item -> item.productId == 200);
        assertEquals(Set.of(20), onlyProduct200);
    }
}
