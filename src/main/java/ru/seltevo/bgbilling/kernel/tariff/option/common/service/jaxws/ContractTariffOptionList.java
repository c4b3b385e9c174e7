/*
 * Request wrapper that asks for a contract's tariff options with a date. The propOrder setting
 * puts contractId before date in the XML, and the paired reply is a ContractTariffOption list.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;

@XmlRootElement(
		name = "contractTariffOptionList",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
		name = "contractTariffOptionList",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/",
		propOrder = {
				"contractId",
				"date"
		}
)
public class ContractTariffOptionList {
	@XmlElement(
			name = "contractId",
			namespace = ""
	)
	private int contractId;

	// Bound as xs:dateTime. Unlike contractId it can be null, in which case no date element is
	// written and the receiver sees null.
	@XmlElement(
			name = "date",
			namespace = ""
	)
	private Date date;

	public int getContractId() {
		return this.contractId;
	}

	public void setContractId(int contractId) {
		this.contractId = contractId;
	}

	public Date getDate() {
		return this.date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
