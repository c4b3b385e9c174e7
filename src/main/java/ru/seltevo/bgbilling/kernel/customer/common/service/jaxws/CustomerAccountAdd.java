/*
 * Carries the request for the customerAccountAdd operation of CustomerService as one XML element
 * whose two children mirror that method's customerId and account parameters, so a SOAP message
 * body can be turned into call arguments and back.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Field access makes JAXB read and write the private fields directly, and propOrder fixes the
 * child order as customerId then account, the same order as the method's parameters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerAccountAdd", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/", propOrder = {
    "customerId",
    "account"
})
@XmlRootElement(name = "customerAccountAdd", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerAccountAdd {

    @XmlElement(name = "customerId", namespace = "")
    private int customerId;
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
