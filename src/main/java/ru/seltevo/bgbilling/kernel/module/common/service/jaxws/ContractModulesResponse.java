/*
 * Response wrapper for contractModules, holding the list of BGModule beans enabled for the
 * requested contract.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;

@XmlRootElement(name = "contractModulesResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractModulesResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ContractModulesResponse {


    /**
     * Each list entry is marshalled as a separate unqualified return element, in list order; the
     * leading underscore only avoids the keyword return.
     */
    @XmlElement(name = "return", namespace = "")
    private List<BGModule> _return;

    public ContractModulesResponse() {
    }

    public List<BGModule> getReturn() {
        return this._return;
    }
  
    public void setReturn(List<BGModule> _return) {
        this._return = _return;
    }

}
