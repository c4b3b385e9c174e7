/*
 * Carries one change of an account's products to the television module's access handler: the
 * device and account it concerns, plus two lists of product entries. The constructor fixes every
 * value, and the getters only read them afterwards.
 */
package ru.seltevo.bgbilling.modules.tv.common.event.access.om;

import java.util.List;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.oss.systems.inventory.product.common.event.ProductEntry;

/**
 * Tells the television module's access handler that the products of an account on a device
 * changed, so it updates the packages on the device.
 */
public class OmTvProductsModifyEvent extends Event
{
    private final int deviceId;
    private final int accountId;
    /**
     * Both lists are kept as passed, without a copy, so any later change the sender makes to them
     * shows through the getters.
     */
    private final List<ProductEntry> productEntries;
    private final List<ProductEntry> deviceEntries;

    public OmTvProductsModifyEvent(int moduleId, int contractId, int userId, int deviceId, int accountId, List<ProductEntry> productEntries,
                                   List<ProductEntry> deviceEntries)
    {
        super(moduleId, contractId, userId);
        this.deviceId = deviceId;
        this.accountId = accountId;
        this.productEntries = productEntries;
        this.deviceEntries = deviceEntries;
    }

    public int getDeviceId()
    {
        return deviceId;
    }

    public int getAccountId()
    {
        return accountId;
    }

    public List<ProductEntry> getProductEntries()
    {
        return productEntries;
    }

    public List<ProductEntry> getDeviceEntries()
    {
        return deviceEntries;
    }
}
