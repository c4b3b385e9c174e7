/*
 * Maps the isClassExistsResponse element to a single boolean return child, bound through the
 * private field.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "isClassExistsResponse",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "isClassExistsResponse",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
public class IsClassExistsResponse {

    /**
     * This is a primitive boolean, so a response missing the return element reads as false; the
     * getter is named isReturn after the JavaBeans boolean convention.
     */
    @XmlElement(name = "return", namespace = "")
    private boolean _return;

    public boolean isReturn() {
        return this._return;
    }

    public void setReturn(boolean _return) {
        this._return = _return;
    }

}
