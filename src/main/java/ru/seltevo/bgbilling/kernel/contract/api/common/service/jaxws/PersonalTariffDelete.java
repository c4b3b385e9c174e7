/*
 * JAXB-bound request wrapper for personalTariffDelete with two int identifiers. They are written
 * as unqualified child elements in the order propOrder fixes: contractId first, then
 * personalTariffId.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "personalTariffDelete", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "personalTariffDelete", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
"contractId",
"personalTariffId"
})
public class PersonalTariffDelete {

	// Primitive, so this is 0 when the element is absent.
	@XmlElement(name = "contractId", namespace = "")
	private int contractId;

	@XmlElement(name = "personalTariffId", namespace = "")
	private int personalTariffId;

	public int getContractId() {
		return this.contractId;
	}

	public void setContractId(int contractId) {
		this.contractId = contractId;
	}

	public int getPersonalTariffId() {
		return this.personalTariffId;
	}

	public void setPersonalTariffId(int personalTariffId) {
		this.personalTariffId = personalTariffId;
	}
}
