/*
 * Request wrapper for activating a tariff option on a contract. The whole payload is one nested
 * ContractTariffOptionData element bound by field access, so the XML shape inside it comes from
 * that bean's own mapping.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOptionData;

@XmlRootElement(
		name = "contractTariffOptionActivate",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
		name = "contractTariffOptionActivate",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
public class ContractTariffOptionActivate {

	/**
	 * Unqualified child element that holds the nested bean's fields. A null reference leaves the
	 * element out, and a missing element leaves this field null after unmarshalling.
	 */
	@XmlElement(
			name = "contractTariffOptionData",
			namespace = ""
	)
	private ContractTariffOptionData contractTariffOptionData;

	public ContractTariffOptionData getContractTariffOptionData() {
		return this.contractTariffOptionData;
	}

	public void setContractTariffOptionData(ContractTariffOptionData contractTariffOptionData) {
		this.contractTariffOptionData = contractTariffOptionData;
	}
}
