/*
 * Binds the contractGet root element to a single contract id, using field access.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractGet {

	/**
	 * An unqualified child element and a primitive int, so an absent contractId reads as 0.
	 */
	@XmlElement(name = "contractId", namespace = "")
    private int contractId;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

}
