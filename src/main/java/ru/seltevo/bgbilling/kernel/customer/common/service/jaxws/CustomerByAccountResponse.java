/*
 * Reply wrapper for customerByAccount, carrying the found Customer in a single return element.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerByAccountResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "customerByAccountResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerByAccountResponse {

    /**
     * A null customer, which the service may return, omits the return element, so getReturn on the
     * receiving side yields null; _return avoids the Java keyword.
     */
    @XmlElement(name = "return", namespace = "")
    private Customer _return;

    /**
     * 
     * @return
     *     returns Customer
     */
    public Customer getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(Customer _return) {
        this._return = _return;
    }

}
