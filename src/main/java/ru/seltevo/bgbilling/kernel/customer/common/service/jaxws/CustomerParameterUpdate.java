/*
 * Maps customerParameterUpdate to an object with an integer customer identifier and two strings,
 * fieldValue and text. All three are bound by field and written as unqualified children in that
 * propOrder sequence.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "customerParameterUpdate", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerParameterUpdate", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/", propOrder = {
        "customerId",
        "fieldValue",
        "text"
})
public class CustomerParameterUpdate {
    // Stays 0 if the element is missing on input.
    @XmlElement(namespace = "")
    private int customerId;
    // Each string stays null when its element is missing, and a null string is left out on output
    // rather than written as an empty element.
    @XmlElement(namespace = "")
    private String fieldValue;
    @XmlElement(namespace = "")
    private String text;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
