/*
 * Maps customerParameterGetResponse, whose only content is one string result.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "customerParameterGetResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerParameterGetResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerParameterGetResponse {
    /**
     * The keyword return cannot be a field name, so the XML name is set explicitly. A null string
     * omits the element on output, and an absent element leaves the field null.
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
