/*
 * Local event describing one product order, such as an activation or a deactivation, with the
 * spec, the activation mode and the product before and after the change. The mode field holds one
 * of the MODE_ constants. The process flag, message, old and new product and entry list can be
 * changed after construction, while customer, mode, spec, activation mode and sync stay fixed.
 */
package ru.seltevo.oss.systems.order.product.common.event;

import java.util.List;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.oss.systems.inventory.product.common.bean.Product;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpec;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpecActivationMode;
import ru.seltevo.oss.systems.inventory.product.common.event.ProductEntry;

public class ProductOrderEvent
        extends LocalEvent
{
    /**
     * Values for mode; the constructors accept any int, so a mode outside 1 to 4 is stored as
     * given.
     */
    public static final int MODE_ACTIVATE = 1;
    public static final int MODE_DEACTIVATE = 2;
    public static final int MODE_MODIFY = 3;
    public static final int MODE_REACTIVATE = 4;

    private final boolean customer;
    private final int mode;
    private final ProductSpec productSpec;
    private final ProductSpecActivationMode activationMode;
    private Product oldProduct;
    private Product newProduct;
    private final boolean sync;
    private boolean process;
    /**
     * Null until setMessage is called, since no constructor assigns it.
     */
    private String message;
    /**
     * Neither constructor sets it, so it stays null until setProductEntryList is called.
     */
    private List<ProductEntry> productEntryList;

    /**
     * Delegates with customer set to false, so orders built through this constructor are never
     * marked as customer orders.
     */
    @Deprecated
    public ProductOrderEvent(int mode,
                             int contractId,
                             int userId,
                             ProductSpec productSpec,
                             ProductSpecActivationMode activateMode,
                             Product oldProduct,
                             Product newProduct,
                             boolean sync,
                             boolean activate)
    {
        this(mode, contractId, userId, false, productSpec, activateMode, oldProduct, newProduct, sync, activate);
    }

    public ProductOrderEvent(int mode,
                             int contractId,
                             int userId,
                             boolean customer,
                             ProductSpec productSpec,
                             ProductSpecActivationMode activateMode,
                             Product oldProduct,
                             Product newProduct,
                             boolean sync,
                             boolean activate)
    {
        // Passes 0 as the first base-class argument, the same value ProductOfferingListEvent uses.
        super(0, contractId, userId);
        this.customer = customer;
        this.mode = mode;
        this.productSpec = productSpec;
        this.activationMode = activateMode;
        this.oldProduct = oldProduct;
        this.newProduct = newProduct;
        this.sync = sync;
        // The activate argument is stored as the process flag, which setProcess can overwrite
        // later.
        this.process = activate;
    }

    public boolean isCustomer()
    {
        return customer;
    }

    public ProductSpec getProductSpec()
    {
        return productSpec;
    }

    public ProductSpecActivationMode getActivationMode()
    {
        return activationMode;
    }

    public boolean isSync()
    {
        return sync;
    }

    public boolean isProcess()
    {
        return process;
    }

    public void setProcess(boolean activate)
    {
        this.process = activate;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public Product getOldProduct()
    {
        return oldProduct;
    }

    public void setOldProduct(Product oldProduct)
    {
        this.oldProduct = oldProduct;
    }

    public Product getNewProduct()
    {
        return newProduct;
    }

    public void setNewProduct(Product newProduct)
    {
        this.newProduct = newProduct;
    }

    public int getMode() {
        return mode;
    }

    public List<ProductEntry> getProductEntryList() {
        return productEntryList;
    }

    public void setProductEntryList(List<ProductEntry> productEntryList) {
        this.productEntryList = productEntryList;
    }
}
