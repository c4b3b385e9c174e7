/*
 * Maps the customerDelete XML element in the service namespace to an object carrying one integer
 * customer identifier, which JAXB reads and writes directly through the field.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "customerDelete", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerDelete", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerDelete {
    /**
     * The empty namespace leaves this child element unqualified; if the element is absent on
     * input, the int keeps its default of 0.
     */
    @XmlElement(namespace = "")
    private int customerId;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

}
