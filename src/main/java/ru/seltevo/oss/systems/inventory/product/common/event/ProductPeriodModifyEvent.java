/*
 * Local event carrying the actual objects of a product period change: the spec, the product, and
 * the period before and after. The two periods are fixed at construction, while the spec and the
 * product can be replaced through setters. Nothing is null-checked, so either period may be null
 * as passed.
 */
package ru.seltevo.oss.systems.inventory.product.common.event;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.oss.systems.inventory.product.common.bean.Product;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductPeriod;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpec;

public class ProductPeriodModifyEvent extends LocalEvent {
    private ProductSpec productSpec;
    private Product product;
    private final ProductPeriod oldPeriod;
    private final ProductPeriod newPeriod;

    public ProductPeriodModifyEvent(int moduleId, int contractId, int userId, ProductSpec productSpec, Product product, ProductPeriod oldPeriod, ProductPeriod newPeriod) {
        // Unlike ProductModifyEvent, the module id comes from the caller.
        super(moduleId, contractId, userId);
        this.productSpec = productSpec;
        this.product = product;
        this.oldPeriod = oldPeriod;
        this.newPeriod = newPeriod;
    }

    public ProductSpec getProductSpec() {
        return productSpec;
    }

    public void setProductSpec(ProductSpec productSpec) {
        this.productSpec = productSpec;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public ProductPeriod getOldPeriod() {
        return oldPeriod;
    }

    public ProductPeriod getNewPeriod() {
        return newPeriod;
    }
}
