/*
 * Response wrapper for moduleAdd, returning the id of the newly created module as one return
 * element.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "moduleAddResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "moduleAddResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ModuleAddResponse {


    /**
     * The id is a primitive int, so an absent return element reads as 0 when unmarshalled rather
     * than null.
     */
    @XmlElement(name = "return", namespace = "")
    private int _return;

    public ModuleAddResponse() {
    }

    public int getReturn() {
        return this._return;
    }
  
    public void setReturn(int _return) {
        this._return = _return;
    }

}
