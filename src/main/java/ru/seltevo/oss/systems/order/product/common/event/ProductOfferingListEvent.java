/*
 * Local event carrying the inputs for building a contract's product offerings at a given moment,
 * plus a result list that can be replaced after construction. Every field except
 * productOfferingList is final and set once in the constructor. The getters hand back the stored
 * references as given.
 */
package ru.seltevo.oss.systems.order.product.common.event;

import seltevo.billing.server.contract.bean.Contract;

import java.util.Date;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.oss.systems.inventory.product.common.bean.Product;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductOffering;

public class ProductOfferingListEvent
        extends LocalEvent
{
    private final int subjectModuleId;
    private final Date dateTime;
    private final Contract contract;
    private final int accountId;
    private final Set<Integer> tariffIds;
    private final List<Product> activeProductList;
    private final boolean availableOnly;

    /**
     * The only mutable field; it starts as the constructor's list, which is not checked for null.
     * setProductOfferingList swaps the whole reference rather than editing the list.
     */
    private List<ProductOffering> productOfferingList;

    /**
     * currentContractOptionList is stored as activeProductList, and onlyAvailable is stored as
     * availableOnly.
     */
    public ProductOfferingListEvent(int moduleId,
                                    int contractId,
                                    int accountId,
                                    int userId,
                                    Date dateTime,
                                    Contract contract,
                                    Set<Integer> tariffIds,
                                    List<Product> currentContractOptionList,
                                    boolean onlyAvailable,
                                    List<ProductOffering> productOfferingList)
    {
        // Passes 0 as the base module id; the moduleId argument is kept separately as
        // subjectModuleId.
        super(0, contractId, userId);
        this.subjectModuleId = moduleId;
        this.accountId = accountId;
        this.dateTime = dateTime;
        this.contract = contract;
        this.tariffIds = tariffIds;
        this.activeProductList = currentContractOptionList;
        this.availableOnly = onlyAvailable;
        this.productOfferingList = productOfferingList;
    }

    public int getSubjectModuleId()
    {
        return subjectModuleId;
    }

    public Date getDateTime()
    {
        return dateTime;
    }

    public Contract getContract()
    {
        return contract;
    }

    public int getAccountId()
    {
        return accountId;
    }

    public Set<Integer> getTariffIds()
    {
        return tariffIds;
    }

    public List<Product> getActiveProductList()
    {
        return activeProductList;
    }

    public boolean isAvailableOnly()
    {
        return availableOnly;
    }

    public List<ProductOffering> getProductOfferingList()
    {
        return productOfferingList;
    }

    /**
     * Replaces the reference, so a list obtained earlier from the getter is not updated.
     */
    public void setProductOfferingList(List<ProductOffering> productOfferingList)
    {
        this.productOfferingList = productOfferingList;
    }
}
