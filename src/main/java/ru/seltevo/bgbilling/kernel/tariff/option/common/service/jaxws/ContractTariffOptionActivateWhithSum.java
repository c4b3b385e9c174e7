/*
 * Request wrapper with the same single ContractTariffOptionData payload as the plain activate
 * request but its own root name, contractTariffOptionActivateWhithSum. Its paired response returns
 * an int, while the plain activate response returns nothing.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOptionData;

@XmlRootElement(
		name = "contractTariffOptionActivateWhithSum",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
		name = "contractTariffOptionActivateWhithSum",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
public class ContractTariffOptionActivateWhithSum {
	/**
	 * The child element name and empty namespace match the plain activate wrapper, so the same
	 * nested bean XML fits both requests. Only the root element tells them apart.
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
