/*
 * JAXB response wrapper for the getNextNamedNumberIndex operation, holding the int index it
 * returns. Field access binds the private field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getNextNamedNumberIndexResponse", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getNextNamedNumberIndexResponse", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
public class GetNextNamedNumberIndexResponse {

    /**
     * Named _return because return is a Java keyword. As an int it is never null and is 0 when the
     * element is absent.
     */
    @XmlElement(name = "return", namespace = "")
    private int _return;

    public int getReturn() {
        return this._return;
    }

    public void setReturn(int _return) {
        this._return = _return;
    }

}
