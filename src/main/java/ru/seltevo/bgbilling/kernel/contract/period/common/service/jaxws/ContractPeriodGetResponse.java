/*
 * JAXB wrapper for the contractPeriodGet reply, holding the single ContractPeriod the operation
 * returns.
 */
package ru.seltevo.bgbilling.kernel.contract.period.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.period.common.bean.ContractPeriod;

@XmlRootElement(name = "contractPeriodGetResponse", namespace = "http://service.common.period.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractPeriodGetResponse", namespace = "http://service.common.period.contract.kernel.bgbilling.seltevo.ru/")
public class ContractPeriodGetResponse {
    /**
     * The XML name stays return despite the underscore; a null value is omitted from the output,
     * and a reply without the element unmarshals to null.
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
