/*
 * Maps the moduleListResponse root element to a holder for a list of BGModule values, written as
 * repeated unqualified return elements. Access is by field, so the getter and setter are bypassed
 * during binding.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;

@XmlRootElement(name = "moduleListResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "moduleListResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ModuleListResponse {

    /**
     * Each list item becomes one return element. The empty namespace on XmlElement keeps these
     * elements unqualified.
     */
    @XmlElement(name = "return", namespace = "")
    private List<BGModule> _return;

    public ModuleListResponse() {
        super();
    }

    public List<BGModule> getReturn() {
        return this._return;
    }

    /**
     * Stores the given reference as is. A null leaves the response with no return elements.
     */
    public void setReturn(List<BGModule> el) {
        this._return = el;
    }


}
