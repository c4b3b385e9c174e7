/*
 * Maps customerEmployeeUpdate to an object that carries an integer customer identifier and a whole
 * CustomerEmployee bean. Both are bound by field as unqualified children in propOrder order, with
 * customerId first.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerEmployee;

@XmlRootElement(name = "customerEmployeeUpdate", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerEmployeeUpdate", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/", propOrder = {
        "customerId",
        "customerEmployee"
})
public class CustomerEmployeeUpdate {
    // If the element is missing on input, this stays 0.
    @XmlElement(namespace = "")
    private int customerId;
    // This nested element is marshalled with CustomerEmployee's own binding. It is left null when
    // absent and omitted from output when null. The getter and setter pass the reference itself,
    // not a copy.
    @XmlElement(namespace = "")
    private CustomerEmployee customerEmployee;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public CustomerEmployee getCustomerEmployee() {
        return customerEmployee;
    }

    public void setCustomerEmployee(CustomerEmployee customerEmployee) {
        this.customerEmployee = customerEmployee;
    }

}
