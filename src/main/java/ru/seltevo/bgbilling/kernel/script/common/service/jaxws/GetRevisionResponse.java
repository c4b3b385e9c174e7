/*
 * Carries the response element getRevisionResponse as a JAXB-bound XML element. It holds one
 * Revision under an unqualified child element named return. The web-service runtime fills this
 * object on unmarshal and reads it on marshal.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.script.common.bean.Revision;

@XmlRootElement(name = "getRevisionResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getRevisionResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetRevisionResponse {

    /**
     * Field access binds this field directly, so the element name and empty namespace in the
     * annotation form the wire contract. A null Revision leaves the element out of the XML.
     */
    @XmlElement(name = "return", namespace = "")
    private Revision _return;

    public Revision getReturn() {
        return this._return;
    }

    public void setReturn(Revision _return) {
        this._return = _return;
    }

}
