package ru.seltevo.oss.systems.inventory.product.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import ru.seltevo.oss.systems.inventory.product.common.bean.ProductPeriod;

/**
 * The product periods of a contract as the tariff calculation reads them. The list never changes:
 * update and remove give a new list, so readers on other threads see either the old or the new
 * one.
 */
public class ProductPeriodRuntimeList
{
    public static class ProductPeriodItem
    {
        public final int productSpecId;
        public final int productId;
        public final int productPeriodId;
        /** Start of the period in millis; Long.MIN_VALUE for none. */
        public final long timeFrom;
        /** End of the period in millis (not included); Long.MAX_VALUE for none. */
        public final long timeTo;
        public final Date prolongationTime;

        ProductPeriodItem(int productSpecId, int productId, int productPeriodId, Date timeFrom, Date timeTo, Date prolongationTime)
        {
            this.productSpecId = productSpecId;
            this.productId = productId;
            this.productPeriodId = productPeriodId;
            // An open start becomes Long.MIN_VALUE so isActive's comparison holds for every
            // millis.
            this.timeFrom = timeFrom != null ? timeFrom.getTime() : Long.MIN_VALUE;
            this.timeTo = timeTo != null ? timeTo.getTime() : Long.MAX_VALUE;
            this.prolongationTime = prolongationTime;
        }

        public boolean isActive(long millis)
        {
            // Half-open interval: with timeFrom 1000 and timeTo 2000 the period is active at 1000
            // and 1999, not at 2000.
            return timeFrom <= millis && millis < timeTo;
        }
    }

    private final List<ProductPeriodItem> items;

    private ProductPeriodRuntimeList(List<ProductPeriodItem> items)
    {
        // Each list passed in is built locally by newInstance, update or remove and kept nowhere
        // else, so nothing can change it after this.
        this.items = Collections.unmodifiableList(items);
    }

    public static ProductPeriodRuntimeList newInstance(List<ProductPeriod> productPeriodList)
    {
        List<ProductPeriodItem> items = new ArrayList<>(productPeriodList.size());
        for (ProductPeriod p : productPeriodList)
        {
            // The prolongation Date is kept as the same object the ProductPeriod holds; only the
            // two bounds become millis.
            items.add(new ProductPeriodItem(p.getProductSpecId(), p.getProductId(), p.getId(), p.getTimeFrom(), p.getTimeTo(), p.getProlongationTime()));
        }
        return new ProductPeriodRuntimeList(items);
    }

    public List<ProductPeriodItem> getItems()
    {
        return items;
    }

    /**
     * A list where the period productPeriodId has the given times (it is added when absent).
     */
    public ProductPeriodRuntimeList update(int productSpecId, int productId, int productPeriodId, Date timeFrom, Date timeTo, Date prolongationTime)
    {
        // Taking the old item out first makes an existing id replaced, not duplicated; the new
        // item goes to the end of the list.
        List<ProductPeriodItem> result = without(productPeriodId);
        result.add(new ProductPeriodItem(productSpecId, productId, productPeriodId, timeFrom, timeTo, prolongationTime));
        return new ProductPeriodRuntimeList(result);
    }

    /**
     * A list without the period productPeriodId.
     */
    public ProductPeriodRuntimeList remove(int productSpecId, int productId, int productPeriodId, Date timeFrom, Date timeTo, Date prolongationTime)
    {
        // Items are matched by productPeriodId alone; an id not in the list gives an equal copy.
        return new ProductPeriodRuntimeList(without(productPeriodId));
    }

    private List<ProductPeriodItem> without(int productPeriodId)
    {
        // One spare slot lets update add its item without growing the array.
        List<ProductPeriodItem> result = new ArrayList<>(items.size() + 1);
        for (ProductPeriodItem item : items)
        {
            // Every item with this id is dropped, not just the first.
            if (item.productPeriodId != productPeriodId)
            {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Adds to result the specs of the products with a period active at millis (and accepted by the
     * predicate, when one is given).
     */
    public void activeProductSpecIds(long millis, Set<Integer> result, Predicate<ProductPeriodItem> predicate)
    {
        for (ProductPeriodItem item : items)
        {
            // A null predicate accepts every active item.
            if (item.isActive(millis) && (predicate == null || predicate.test(item)))
            {
                // The result set is added to, never cleared; several active periods of one spec
                // give that spec id once.
                result.add(item.productSpecId);
            }
        }
    }
}
