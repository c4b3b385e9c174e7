/*
 * Maps the moduleByNameListResponse root element to a holder for a list of BGModule values. Each
 * value is carried as its own unqualified return element. Fields are bound directly, so getReturn
 * and setReturn take no part in XML conversion.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;

@XmlRootElement(name = "moduleByNameListResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "moduleByNameListResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ModuleByNameListResponse {

    /**
     * The list is read and written as repeated return elements, one per item, in list order.
     */
    @XmlElement(name = "return", namespace = "")
    private List<BGModule> _return;

    public ModuleByNameListResponse() {
        super();
    }

    /**
     * Hands back the held list itself, so a caller's changes show in what is later marshalled.
     */
    public List<BGModule> getReturn() {
        return this._return;
    }

    public void setReturn(List<BGModule> el) {
        this._return = el;
    }


}
