/*
 * Response wrapper for contractModuleIds, returning the set of module ids enabled for a contract.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Set;

@XmlRootElement(name = "contractModuleIdsResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractModuleIdsResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ContractModuleIdsResponse {


    /**
     * JAXB writes each id as its own return element, in the set's iteration order; a set holding
     * ids 3 and 7 yields two return elements, and being a set it never writes the same id twice.
     */
    @XmlElement(name = "return", namespace = "")
    private Set<Integer> _return;

    public ContractModuleIdsResponse() {
    }

    public Set<Integer> getReturn() {
        return this._return;
    }
  
    public void setReturn(Set<Integer> _return) {
        this._return = _return;
    }

}
