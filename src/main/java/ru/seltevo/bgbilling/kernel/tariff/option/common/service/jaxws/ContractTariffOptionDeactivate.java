/*
 * Request wrapper that names a contract and one option on it by two int ids. The propOrder setting
 * fixes contractId before contractOptionId in the XML, and both values are read straight from the
 * fields.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
		name = "contractTariffOptionDeactivate",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
		name = "contractTariffOptionDeactivate",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/",
		propOrder = {
				"contractId",
				"contractOptionId"
		}
)
public class ContractTariffOptionDeactivate {

	// An absent contractId element unmarshals as 0, since a primitive field has no null state.
	@XmlElement(
			name = "contractId",
			namespace = ""
	)
	private int contractId;

	// Written second, after contractId, as propOrder requires. A missing element also leaves 0.
	@XmlElement(
			name = "contractOptionId",
			namespace = ""
	)
	private int contractOptionId;

	public int getContractId() {
		return this.contractId;
	}

	public void setContractId(int contractId) {
		this.contractId = contractId;
	}

	public int getContractOptionId() {
		return this.contractOptionId;
	}

	public void setContractOptionId(int contractOptionId) {
		this.contractOptionId = contractOptionId;
	}
}
