/*
 * Wraps the CustomerAccount returned by customerAccountAdd in a customerAccountAddResponse element
 * so it can travel back in the SOAP reply.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerAccount;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerAccountAddResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "customerAccountAddResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerAccountAddResponse {

    /**
     * The field cannot be named return because that is a Java keyword, so the annotation maps
     * _return to an unqualified return element; a null value leaves the element out of the
     * message.
     */
    @XmlElement(name = "return", namespace = "")
    private CustomerAccount _return;

    /**
     * 
     * @return
     *     returns CustomerAccount
     */
    public CustomerAccount getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(CustomerAccount _return) {
        this._return = _return;
    }

}
