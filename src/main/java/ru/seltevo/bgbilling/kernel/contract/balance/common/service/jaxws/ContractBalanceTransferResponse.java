/*
 * Returns a list of integers for a contractBalanceTransfer call under the root element
 * contractBalanceTransferResponse.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlRootElement(name = "contractBalanceTransferResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractBalanceTransferResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ContractBalanceTransferResponse {

    /**
     * Each Integer is marshalled as a separate return element. When the input has no return
     * elements, the list can be left null, so callers should check it before iterating.
     */
    @XmlElement(name = "return", namespace = "")
    private List<Integer> _return;

    /**
     * 
     * @return
     *     returns List<Integer>
     */
    public List<Integer> getReturn() {
        return _return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(List<Integer> _return) {
        this._return = _return;
    }

}
