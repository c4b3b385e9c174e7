/*
 * JAXB wrapper for the contractPeriodUpdate reply, holding the ContractPeriod the operation
 * returns.
 */
package ru.seltevo.bgbilling.kernel.contract.period.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.period.common.bean.ContractPeriod;

@XmlRootElement(name = "contractPeriodUpdateResponse", namespace = "http://service.common.period.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractPeriodUpdateResponse", namespace = "http://service.common.period.contract.kernel.bgbilling.seltevo.ru/")
public class ContractPeriodUpdateResponse {
    /**
     * The element is named return on the wire; a null value is left out of the marshalled reply
     * rather than sent as nil.
     */
    @XmlElement(name = "return", namespace = "")
    private ContractPeriod _return;

    public ContractPeriod getReturn() {
        return this._return;
    }

    public void setReturn(ContractPeriod _return) {
        this._return = _return;
    }
}
