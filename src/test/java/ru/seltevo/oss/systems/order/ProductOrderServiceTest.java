/*
 * Inserts a contract straight through the context's connection and creates two product specs, the
 * second depending on the first. It then drives the order service through a life cycle: it lists
 * offerings before and after activating the first spec, then deactivates that product twice,
 * expecting a refusal the second time. The helper offering finds a spec in an offering list by id
 * and returns null when the spec is absent.
 */
package ru.seltevo.oss.systems.order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.oss.OssTestContext;
import ru.seltevo.oss.systems.inventory.product.common.bean.Product;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductOffering;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpec;
import ru.seltevo.oss.systems.inventory.product.common.service.ProductService;
import ru.seltevo.oss.systems.order.product.common.service.ProductOrderService;

/**
 * Product orders through the order service as the server creates it: the offerings of a
 * contract, the activation of one (after which a product it depends on is offered), and a
 * deactivation of a product already ended refused.
 */
public class ProductOrderServiceTest
{
    @Test
    public void productIsActivatedAndDeactivatedOnce()
        throws Exception
    {
        ServerContext context = OssTestContext.context(0);
        try
        {
            int contractId;
            try (Statement st = context.getConnection().createStatement())
            {
                // The contract id is read from the generated key, since the insert sets only a
                // title and a start date.
                st.executeUpdate("INSERT INTO contract SET title='ORDER-1', date1='2020-01-01'", Statement.RETURN_GENERATED_KEYS);
                try (ResultSet rs = st.getGeneratedKeys())
                {
                    rs.next();
                    contractId = rs.getInt(1);
                }
            }
            ProductService products = context.getService(ProductService.class, 0);
            // tv is saved before extra is built, so that tv.getId() already holds the id given on
            // save when extra's depends set is made.
            ProductSpec tv = ProductSpec.builder().setTitle("ТВ").setModuleId(0).build();
            products.productSpecUpdate(tv);
            ProductSpec extra = ProductSpec.builder().setTitle("ТВ+").setModuleId(0).build();
            extra.setDepends(Set.of(tv.getId()));
            products.productSpecUpdate(extra);

            ProductOrderService orders = context.getService(ProductOrderService.class, 0);
            List<ProductOffering> offerings = orders.productOfferingList(0, contractId, 0, 0, new Date(), false, false);
            assertTrue(offering(offerings, tv).isEnable());
            // With no product active, extra is still listed but not enabled; if it were missing,
            // offering would return null and isEnable would throw a NullPointerException.
            assertFalse(offering(offerings, extra).isEnable(), "it depends on a product not active");

            Product product = new Product();
            product.setContractId(contractId);
            product.setProductSpecId(tv.getId());
            // The start is set one minute in the past, so the product already counts as active
            // when the lists below are asked with the current time.
            int productId = orders.productActivate(product, new Date(System.currentTimeMillis() - 60000), false, true);
            assertEquals(1, orders.activeProductList(contractId, 0, new Date()).size());
            // This call passes true as the sixth argument, unlike the first listing; the asserts
            // then expect extra to be present and the already active tv to be absent.
            List<ProductOffering> after = orders.productOfferingList(0, contractId, 0, 0, new Date(), true, false);
            assertNotNull(offering(after, extra));
            assertEquals(null, offering(after, tv), "an active product is not offered again");

            orders.productDeactivate(contractId, productId, null, false, true, true);
            // Deactivating the same product a second time must fail with BGMessageException.
            assertThrows(BGMessageException.class, () -> orders.productDeactivate(contractId, productId, null, false, true, true));
        }
        finally
        {
            context.getConnection().close();
        }
    }

    private static ProductOffering offering(List<ProductOffering> offerings, ProductSpec spec)
    {
        // Returns the first offering whose spec id matches, or null, which the asserts use to
        // state that a spec is not offered.
        return offerings.stream().filter(o -> o.getProductSpec().getId() == spec.getId()).findFirst().orElse(null);
    }
}
