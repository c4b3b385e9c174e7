/*
 * Binds a request element whose only content is a contract tariff id, mapped straight from the
 * field.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractTariffVars", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "contractTariffVars", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractTariffVars {

    /**
     * An absent element leaves this at the int default 0, which cannot be told apart from a sent
     * 0. The child is unqualified because its namespace is empty.
     */
    @XmlElement(required = false, name = "contractTariffId", namespace = "")
    private int contractTariffId;

    public int getContractTariffId() {
        return contractTariffId;
    }

    public void setContractTariffId(int contractTariffId) {
        this.contractTariffId = contractTariffId;
    }
}
