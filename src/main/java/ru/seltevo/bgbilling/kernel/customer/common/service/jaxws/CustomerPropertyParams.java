/*
 * Maps customerPropertyParams to an object with one integer customer identifier. JAXB reads and
 * writes it through the field rather than the accessors.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "customerPropertyParams", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerPropertyParams", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerPropertyParams {
    /**
     * This is an unqualified child element. If it is missing on input, customerId keeps its
     * default of 0.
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
