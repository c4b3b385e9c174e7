/*
 * Queue event carrying the ids of a deactivated product, its spec and its account, while the
 * contract, user and module ids go to the QueueEvent base.
 */
package ru.seltevo.oss.systems.order.product.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;

@XmlRootElement
public class ProductDeactivatedEvent
        extends QueueEvent
{
    private int productId;
    private int productSpecId;
    private int accountId;

    /**
     * No-argument constructor that JAXB needs to create instances when unmarshalling; the three
     * ids stay 0.
     */
    public ProductDeactivatedEvent()
    {
    }

    public ProductDeactivatedEvent(int productId, int productSpecId, int accountId, int contractId, int userId, int moduleId)
    {
        super(moduleId, contractId, userId);
        this.productId = productId;
        this.productSpecId = productSpecId;
        this.accountId = accountId;
    }

    public int getProductId()
    {
        return productId;
    }

    public int getProductSpecId()
    {
        return productSpecId;
    }

    public int getAccountId()
    {
        return accountId;
    }

    @Override
    public String toString()
    {
        // Includes contractId from the base class but neither the user id nor the module id.
        return "ProductDeactivatedEvent{" +
                "productId=" + productId +
                ", productSpecId=" + productSpecId +
                ", accountId=" + accountId +
                ", contractId=" + getContractId() +
                '}';
    }
}
