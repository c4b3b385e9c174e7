/*
 * Returns the balances found by a contractBalanceList request as a List of ContractBalance under
 * the root element contractBalanceListResponse.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractBalance;

@XmlRootElement(name = "contractBalanceListResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractBalanceListResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ContractBalanceListResponse {

    /**
     * Each list entry becomes its own repeated return element, with no enclosing wrapper element.
     * An empty or null list produces no return elements, so a reader may get null back instead of
     * an empty list.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ContractBalance> _return;

    /**
     * 
     * @return
     *     returns List<ContractBalance>
     */
    public List<ContractBalance> getReturn() {
        return _return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(List<ContractBalance> _return) {
        this._return = _return;
    }

}
