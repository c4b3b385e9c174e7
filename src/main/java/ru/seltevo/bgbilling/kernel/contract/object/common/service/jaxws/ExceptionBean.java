/*
 * Binds one text message to the Exception XML element; with field access JAXB uses the field
 * directly, not the getter or setter.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Exception", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "Exception", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class ExceptionBean
{
    /**
     * With no annotation it maps to a child element named message, and a null value is left out
     * when marshalling.
     */
    private java.lang.String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
