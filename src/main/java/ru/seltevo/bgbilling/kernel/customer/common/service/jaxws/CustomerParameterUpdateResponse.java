/*
 * Maps customerParameterUpdateResponse, whose content is a single string result.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "customerParameterUpdateResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerParameterUpdateResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerParameterUpdateResponse {
    /**
     * The field is named _return because return is a Java keyword, and the XML element keeps the
     * name return. A null value is not written, and an absent element leaves the field null.
     */
    @XmlElement(name = "return", namespace = "")
    private String _return;

    public String getReturn() {
        return _return;
    }

    public void setReturn(String value) {
        this._return = value;
    }

}
