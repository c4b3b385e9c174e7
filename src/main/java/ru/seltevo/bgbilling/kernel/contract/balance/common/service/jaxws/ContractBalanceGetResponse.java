/*
 * Carries a single ContractBalance as the reply under the root element contractBalanceGetResponse
 * in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractBalance;

@XmlRootElement(name = "contractBalanceGetResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractBalanceGetResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ContractBalanceGetResponse {

    /**
     * Null when the reply has no return element, so callers of getReturn must handle a missing
     * balance. When marshalling, a null value drops the element.
     */
    @XmlElement(name = "return", namespace = "")
    private ContractBalance _return;

    /**
     * 
     * @return
     *     returns ContractBalance
     */
    public ContractBalance getReturn() {
        return _return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(ContractBalance _return) {
        this._return = _return;
    }

}
