/*
 * Maps customerParameterHistory to an object with an integer customer identifier, a string field
 * key and an integer record count. All three are bound by field as unqualified children and are
 * written in the propOrder sequence customerId, fieldKey, lastRecordCount.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "customerParameterHistory", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerParameterHistory", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/", propOrder = {
        "customerId",
        "fieldKey",
        "lastRecordCount"
})
public class CustomerParameterHistory {
    @XmlElement(namespace = "")
    private int customerId;
    // Stays null if the element is missing on input; a null key is omitted on output.
    @XmlElement(namespace = "")
    private String fieldKey;
    // This is a primitive int. When it is absent on input, it reads as 0, and it is always written
    // on output.
    @XmlElement(namespace = "")
    private int lastRecordCount;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public int getLastRecordCount() {
        return lastRecordCount;
    }

    public void setLastRecordCount(int lastRecordCount) {
        this.lastRecordCount = lastRecordCount;
    }

}
