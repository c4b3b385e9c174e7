/*
 * Request wrapper for customerBankUpdate, carrying the customer ID and the new bank-details text
 * as the children of one customerBankUpdate element.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * propOrder places customerId before text to match the parameter order of
 * CustomerService.customerBankUpdate; field access binds the private fields directly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerBankUpdate", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/", propOrder = {
    "customerId",
    "text"
})
@XmlRootElement(name = "customerBankUpdate", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerBankUpdate {

    @XmlElement(name = "customerId", namespace = "")
    private int customerId;
    // The bank details travel as one plain string with no structure imposed here; a null value
    // drops the text element from the marshalled message.
    @XmlElement(name = "text", namespace = "")
    private String text;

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
     *     returns String
     */
    public String getText() {
        return this.text;
    }

    /**
     * 
     * @param text
     *     the value for the text property
     */
    public void setText(String text) {
        this.text = text;
    }

}
