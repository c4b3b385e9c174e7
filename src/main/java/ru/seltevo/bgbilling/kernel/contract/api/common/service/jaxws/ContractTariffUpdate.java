/*
 * Binds a request element that carries one ContractTariff bean as its only child, marshalled
 * through the field under field access.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractTariffUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "contractTariffUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractTariffUpdate {

    /**
     * The schema marks this child optional, so a request without the element leaves contractTariff
     * null after unmarshalling, and readers of the field have to expect that.
     */
    @XmlElement(required = false, name = "contractTariff", namespace = "")
    private ContractTariff contractTariff;

    public ContractTariff getContractTariff() {
        return contractTariff;
    }

    public void setContractTariff(ContractTariff contractTariff) {
        this.contractTariff = contractTariff;
    }
}
