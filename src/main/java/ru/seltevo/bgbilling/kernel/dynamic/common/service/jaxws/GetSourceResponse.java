/*
 * Maps the getSourceResponse element, whose single unqualified return child carries a string value
 * that JAXB reads and writes through the private field.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getSourceResponse",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "getSourceResponse",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
public class GetSourceResponse {

    /**
     * The underscore avoids the Java keyword; an absent return element unmarshals to null rather
     * than to an empty string.
     */
    @XmlElement(name = "return", namespace = "")
    private String _return;

    public String getReturn() {
        return this._return;
    }

    public void setReturn(String _return) {
        this._return = _return;
    }

}
