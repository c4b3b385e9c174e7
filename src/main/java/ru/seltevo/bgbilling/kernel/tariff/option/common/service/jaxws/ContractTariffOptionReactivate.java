/*
 * Request wrapper with the same two int ids as the deactivate request, a contract id and a
 * contract option id, under the root name contractTariffOptionReactivate. The propOrder setting
 * writes contractId first.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
		name = "contractTariffOptionReactivate",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
		name = "contractTariffOptionReactivate",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/",
		propOrder = {
				"contractId",
				"contractOptionId"
		}
)
public class ContractTariffOptionReactivate {

	// Primitive int, so an omitted contractId element arrives as 0, not null.
	@XmlElement(
			name = "contractId",
			namespace = ""
	)
	private int contractId;

	// Follows contractId in the XML. When missing, it defaults to 0 in the same way.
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
