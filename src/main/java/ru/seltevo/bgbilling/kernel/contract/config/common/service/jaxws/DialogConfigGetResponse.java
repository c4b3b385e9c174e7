/*
 * Response wrapper for dialogConfigGet, binding the returned configuration string to a child
 * element named return.
 */
package ru.seltevo.bgbilling.kernel.contract.config.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "dialogConfigGetResponse", namespace = "http://service.common.config.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dialogConfigGetResponse", namespace = "http://service.common.config.contract.kernel.bgbilling.seltevo.ru/")
public class DialogConfigGetResponse {
    /**
     * A field cannot be named return because that is a Java keyword, so the element name is set
     * here and the accessors are called getReturn and setReturn.
     */
    @XmlElement(name = "return", namespace = "")
    private String returnValue;

    public String getReturn() {
        return returnValue;
    }

    public void setReturn(String returnValue) {
        this.returnValue = returnValue;
    }
}
