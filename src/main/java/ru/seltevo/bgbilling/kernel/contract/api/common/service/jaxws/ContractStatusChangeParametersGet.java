/*
 * Binds the contractStatusChangeParametersGet request, which holds one contract id as an
 * unqualified child element.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractStatusChangeParametersGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractStatusChangeParametersGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractStatusChangeParametersGet {

    /**
     * A primitive int, so a request without a contractId element reads as 0.
     */
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int value) {
        this.contractId = value;
    }

}
