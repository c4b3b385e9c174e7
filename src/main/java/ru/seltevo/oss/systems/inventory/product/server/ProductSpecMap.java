package ru.seltevo.oss.systems.inventory.product.server;

import java.sql.Connection;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.server.DefaultContext;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.worker.ThreadContext;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpecServiceLink;
import ru.seltevo.oss.systems.inventory.product.server.bean.ProductSpecServiceLinkDao;

/**
 * What the server needs to know of a product spec when it builds the services of a product: the
 * services that the spec links to.
 */
public class ProductSpecMap
{
    /**
     * The instance holds no state of its own; every get reads the storage again.
     */
    private static final ProductSpecMap instance = new ProductSpecMap();

    public static ProductSpecMap getInstance()
    {
        return instance;
    }

    public static class ProductSpecItem
    {
        public final int productSpecId;
        /** All links of the spec, whatever their period, in id order. */
        public final List<ProductSpecServiceLink> serviceLinkList;

        ProductSpecItem(int productSpecId, List<ProductSpecServiceLink> serviceLinkList)
        {
            this.productSpecId = productSpecId;
            this.serviceLinkList = serviceLinkList;
        }
    }

    /**
     * Reads the spec as stored now, over the connection of the current thread's context (so
     * changes not yet committed there are seen), or over a connection of its own.
     */
    public ProductSpecItem get(int productSpecId)
        throws BGException
    {
        ThreadContext threadContext = ThreadContext.get();
        // Only a DefaultContext carries a connection; any other thread context, or none, falls
        // back to a pooled connection.
        DefaultContext context = threadContext instanceof DefaultContext ? (DefaultContext)threadContext : null;
        Connection con = context != null ? context.getConnection() : Setup.getSetup().getDBConnectionFromPool();
        try
        {
            return new ProductSpecItem(productSpecId, new ProductSpecServiceLinkDao(con, 0).list(productSpecId, null));
        }
        finally
        {
            // Only the pooled connection taken here is closed; the context's connection belongs to
            // the context and stays open.
            if (context == null)
            {
                ServerUtils.closeConnection(con);
            }
        }
    }
}
