/*
 * Request wrapper for customerAccounts, which lists the accounts bound to a customer; the single
 * customerId child is its only input.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * With only one field there is nothing to order, so no propOrder is given; field access binds
 * customerId directly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerAccounts", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "customerAccounts", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerAccounts {

    /**
     * A primitive int, so an omitted customerId element unmarshals as 0.
     */
    @XmlElement(name = "customerId", namespace = "")
    private int customerId;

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

}
