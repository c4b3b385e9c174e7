/*
 * Reply wrapper for customerContracts, carrying the contracts linked to the customer at the
 * requested time.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerContract;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerContractsResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "customerContractsResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerContractsResponse {

    /**
     * Each CustomerContract becomes its own return element, in list order, so an empty or null
     * list produces none; the _return name avoids the Java keyword while the annotation keeps the
     * XML name return.
     */
    @XmlElement(name = "return", namespace = "")
    private java.util.List<CustomerContract> _return;

    /**
     * 
     * @return
     *     returns List<CustomerContract>
     */
    public java.util.List<CustomerContract> getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(java.util.List<CustomerContract> _return) {
        this._return = _return;
    }

}
