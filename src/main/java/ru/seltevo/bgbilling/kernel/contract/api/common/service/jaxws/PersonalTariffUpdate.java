/*
 * JAXB-bound request wrapper for personalTariffUpdate that pairs an int contractId with a
 * PersonalTariff bean. Both are unqualified child elements written in propOrder sequence,
 * contractId before personalTariff, and both are bound by field access.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.PersonalTariff;

@XmlRootElement(name = "personalTariffUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "personalTariffUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
"contractId",
"personalTariff"
})
public class PersonalTariffUpdate {

	@XmlElement(name = "contractId", namespace = "")
	private int contractId;

	@XmlElement(name = "personalTariff", namespace = "")
	private PersonalTariff personalTariff;

	public int getContractId() {
		return this.contractId;
	}

	public void setContractId(int contractId) {
		this.contractId = contractId;
	}

	public PersonalTariff getPersonalTariff() {
		return this.personalTariff;
	}

	public void setPersonalTariff(PersonalTariff personalTariff) {
		this.personalTariff = personalTariff;
	}
}
