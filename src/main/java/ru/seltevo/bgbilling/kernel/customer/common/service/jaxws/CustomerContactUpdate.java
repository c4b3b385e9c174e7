/*
 * Request wrapper for customerContactUpdate, which adds or updates one contact of a customer; it
 * carries the customer ID, the contact type and the contact text as three children of a
 * customerContactUpdate element.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerContactType;

/**
 * propOrder fixes the sequence customerId, contactType, text, the same order as the service
 * method's parameters; field access lets JAXB bind the private fields without the setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerContactUpdate", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/", propOrder = {
    "customerId",
    "contactType",
    "text"
})
@XmlRootElement(name = "customerContactUpdate", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerContactUpdate {

    @XmlElement(name = "customerId", namespace = "")
    private int customerId;
    // contactType is written according to the XML mapping of CustomerContactType itself; a null
    // type omits the element.
    @XmlElement(name = "contactType", namespace = "")
    private CustomerContactType contactType;
    // Free-form description of the contact; being a reference, a null value removes it from the
    // message instead of sending a default.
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
     *     returns CustomerContactType
     */
    public CustomerContactType getContactType() {
        return this.contactType;
    }

    /**
     * 
     * @param contactType
     *     the value for the contactType property
     */
    public void setContactType(CustomerContactType contactType) {
        this.contactType = contactType;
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
