/*
 * Reply wrapper for customerAccounts, carrying the list of CustomerAccount objects back to the
 * caller.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerAccount;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerAccountsResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "customerAccountsResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerAccountsResponse {

    /**
     * A list field is written as one repeated return element per entry, in list order, rather than
     * inside a container element, so an empty list and a null list both produce no return
     * elements; the name _return avoids the Java keyword.
     */
    @XmlElement(name = "return", namespace = "")
    private java.util.List<CustomerAccount> _return;

    /**
     * 
     * @return
     *     returns List<CustomerAccount>
     */
    public java.util.List<CustomerAccount> getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(java.util.List<CustomerAccount> _return) {
        this._return = _return;
    }

}
