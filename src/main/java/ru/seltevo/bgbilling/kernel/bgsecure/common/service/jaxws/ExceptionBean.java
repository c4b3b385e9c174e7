/*
 * Fault bean mapped to the Exception element of the service namespace, carrying only an error
 * message.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Exception", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "Exception", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class ExceptionBean {
    /**
     * There is no XmlElement here, yet field access still binds the field, as an element named
     * message.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
