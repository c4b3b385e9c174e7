/*
 * Request wrapper for customerAccountSet, which binds an account number to a customer within a
 * given contract; the three fields mirror that method's parameters one to one.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * propOrder sets the child order customerId, contractId, account, the same sequence as the
 * parameters of CustomerService.customerAccountSet, so the element order in the message matches
 * the call signature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerAccountSet", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/", propOrder = {
    "customerId",
    "contractId",
    "account"
})
@XmlRootElement(name = "customerAccountSet", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerAccountSet {

    @XmlElement(name = "customerId", namespace = "")
    private int customerId;
    // contractId names the contract that should receive the account; like customerId it is a
    // primitive int, so a missing element reads as 0 rather than null.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "account", namespace = "")
    private long account;

    /**
     * 
     * @return
     *     returns int
     */
    public int getCustomerId() {
        return this.customerId;
    }

    /**
     * 
     * @param customerId
     *     the value for the customerId property
     */
    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    /**
     * 
     * @return
     *     returns int
     */
    public int getContractId() {
        return this.contractId;
    }

    /**
     * 
     * @param contractId
     *     the value for the contractId property
     */
    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    /**
     * 
     * @return
     *     returns long
     */
    public long getAccount() {
        return this.account;
    }

    /**
     * 
     * @param account
     *     the value for the account property
     */
    public void setAccount(long account) {
        this.account = account;
    }

}
