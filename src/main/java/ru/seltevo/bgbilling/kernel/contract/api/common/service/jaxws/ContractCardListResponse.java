/*
 * JAXB response wrapper for contractCardList, holding the ContractCard list the operation returns.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCard;

@XmlRootElement(name = "contractCardListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractCardListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "_return"
})
public class ContractCardListResponse {

    // Binds as repeated return elements, one per ContractCard, with no enclosing list element; the
    // Java name is _return because return is reserved.
    @XmlElement(name = "return", namespace = "")
    private List<ContractCard> _return;

    /**
     * 
     * @return
     *     returns java.util.List<ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCard>
     */
    public List<ContractCard> getReturn() {
        // Returns the stored list itself, so a caller's changes show through this wrapper; null
        // when no return elements arrived.
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(List<ContractCard> _return) {
        this._return = _return;
    }

}
