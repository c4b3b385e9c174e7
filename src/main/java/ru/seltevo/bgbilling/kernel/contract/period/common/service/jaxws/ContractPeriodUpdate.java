/*
 * JAXB wrapper for the contractPeriodUpdate request, carrying the full ContractPeriod passed to
 * the operation.
 */
package ru.seltevo.bgbilling.kernel.contract.period.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.period.common.bean.ContractPeriod;

@XmlRootElement(name = "contractPeriodUpdate", namespace = "http://service.common.period.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractPeriodUpdate", namespace = "http://service.common.period.contract.kernel.bgbilling.seltevo.ru/")
public class ContractPeriodUpdate {
    /**
     * The whole record travels nested under this element, including its lastUpdate attribute; a
     * request without it unmarshals to null.
     */
    @XmlElement(name = "contractPeriod", namespace = "")
    private ContractPeriod contractPeriod;

    public ContractPeriod getContractPeriod() {
        return this.contractPeriod;
    }

    public void setContractPeriod(ContractPeriod contractPeriod) {
        this.contractPeriod = contractPeriod;
    }
}
