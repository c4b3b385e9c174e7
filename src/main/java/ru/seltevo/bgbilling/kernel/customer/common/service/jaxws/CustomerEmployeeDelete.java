/*
 * Maps customerEmployeeDelete to an object with an integer customer identifier and a string
 * employee UUID. Both are bound by field as unqualified children and are written in propOrder
 * order, with customerId first.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "customerEmployeeDelete", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerEmployeeDelete", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/", propOrder = {
        "customerId",
        "customerEmployeeUUID"
})
public class CustomerEmployeeDelete {
    @XmlElement(namespace = "")
    private int customerId;
    // Unlike the int, this string can be null: it stays null when the element is missing on input,
    // and a null value is left out on output rather than written as an empty element.
    @XmlElement(namespace = "")
    private String customerEmployeeUUID;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getCustomerEmployeeUUID() {
        return customerEmployeeUUID;
    }

    public void setCustomerEmployeeUUID(String customerEmployeeUUID) {
        this.customerEmployeeUUID = customerEmployeeUUID;
    }

}
