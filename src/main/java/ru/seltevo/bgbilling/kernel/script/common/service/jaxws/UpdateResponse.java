/*
 * Wraps the response element updateResponse, which returns one Revision bean in an unqualified
 * return element, the same payload shape as GetRevisionResponse.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.script.common.bean.Revision;

@XmlRootElement(name = "updateResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class UpdateResponse {

    /**
     * The name _return avoids the Java keyword return, and the annotation supplies the actual
     * element name. A null Revision leaves the element out of the XML, and setReturn keeps the
     * given reference rather than a copy.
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
