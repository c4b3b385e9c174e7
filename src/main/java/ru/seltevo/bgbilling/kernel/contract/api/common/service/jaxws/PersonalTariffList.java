/*
 * JAXB-bound request wrapper for personalTariffList with a single int contractId written as an
 * unqualified child element. It is bound through field access rather than through the accessors.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "personalTariffList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "personalTariffList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class PersonalTariffList {

	/**
	 * Primitive, so a request without a contractId element unmarshals with the value 0.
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
