/*
 * Request wrapper for customerAccountDelete: carries the customer ID and the account number to
 * detach from it as children of one customerAccountDelete element.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * propOrder keeps customerId before account, the same order as the service method's parameters,
 * and field access binds the private fields without going through the setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerAccountDelete", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/", propOrder = {
    "customerId",
    "account"
})
@XmlRootElement(name = "customerAccountDelete", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerAccountDelete {

    @XmlElement(name = "customerId", namespace = "")
    private int customerId;
    // Account numbers are long while customer IDs are int; because both are primitives, an absent
    // element leaves the field at its Java default of 0 rather than null.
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
