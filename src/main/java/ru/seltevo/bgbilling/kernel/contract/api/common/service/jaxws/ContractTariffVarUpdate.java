/*
 * Binds a request element carrying one ContractTariffVar bean, structurally the same as the delete
 * request but under its own root element name.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffVar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractTariffVarUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "contractTariffVarUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractTariffVarUpdate {

    /**
     * Optional child: without it the field stays null after unmarshal. Because access is by field,
     * JAXB does not use the setter when reading XML.
     */
    @XmlElement(required = false, name = "contractTariffVar", namespace = "")
    private ContractTariffVar contractTariffVar;

    public ContractTariffVar getContractTariffVar() {
        return contractTariffVar;
    }

    public void setContractTariffVar(ContractTariffVar contractTariffVar) {
        this.contractTariffVar = contractTariffVar;
    }
}
