/*
 * Local event describing a change of one product under a product spec, for a given contract and
 * user. The spec and the sync flag are fixed at construction. The old and new product, the process
 * flag, a message and a list of ProductEntry records stay writable after the event is created.
 */
package ru.seltevo.oss.systems.inventory.product.common.event;

import java.util.List;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.oss.systems.inventory.product.common.bean.Product;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpec;

public class ProductModifyEvent extends LocalEvent {
    private final ProductSpec productSpec;
    private Product oldProduct;
    private Product newProduct;
    private final boolean sync;
    private boolean process;
    private String message;

    private List<ProductEntry> productEntryList;

    public ProductModifyEvent(int contractId, int userId, ProductSpec productSpec, Product oldProduct, Product newProduct,
            boolean sync, boolean process) {
        // The only constructor passes module id 0 to LocalEvent.
        super(0, contractId, userId);
        this.productSpec = productSpec;
        this.oldProduct = oldProduct;
        this.newProduct = newProduct;
        this.sync = sync;
        this.process = process;
    }

    public boolean isSync() {
        return sync;
    }

    public boolean isProcess() {
        return process;
    }

    /**
     * The argument named activate simply becomes the new process flag.
     */
    public void setProcess(boolean activate) {
        this.process = activate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ProductSpec getProductSpec() {
        return productSpec;
    }

    public Product getOldProduct() {
        return this.oldProduct;
    }

    public void setOldProduct(Product oldProduct) {
        this.oldProduct = oldProduct;
    }

    public Product getNewProduct() {
        return this.newProduct;
    }

    public void setNewProduct(Product newProduct) {
        this.newProduct = newProduct;
    }

    /**
     * The constructor never sets this, so it is null until setProductEntryList is called, and the
     * same holds for message.
     */
    public List<ProductEntry> getProductEntryList() {
        return productEntryList;
    }

    public void setProductEntryList(List<ProductEntry> productEntryList) {
        this.productEntryList = productEntryList;
    }
}
