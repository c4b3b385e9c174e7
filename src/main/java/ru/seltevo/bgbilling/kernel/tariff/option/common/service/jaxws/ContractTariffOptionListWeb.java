/*
 * Request wrapper that sends a contract id, a date and a full list of ContractTariffOption beans,
 * in that element order as propOrder sets. Unlike the plain list request, it carries option data
 * inbound, and its paired response returns another such list.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;

@XmlRootElement(
		name = "contractTariffOptionListWeb",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
		name = "contractTariffOptionListWeb",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/",
		propOrder = {
				"contractId",
				"date",
				"contractTariffOptionList"
		}
)
public class ContractTariffOptionListWeb {
	@XmlElement(
			name = "contractId",
			namespace = ""
	)
	private int contractId;

	@XmlElement(
			name = "date",
			namespace = ""
	)
	private Date date;

	// Repeated unqualified contractTariffOptionList elements, one for each bean, with no enclosing
	// element. A null list writes none.
	@XmlElement(
			name = "contractTariffOptionList",
			namespace = ""
	)
	private List<ContractTariffOption> contractTariffOptionList;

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

	// Returns the stored list itself, so changes made through it change what is marshalled.
	public List<ContractTariffOption> getContractTariffOptionList() {
		return this.contractTariffOptionList;
	}

	public void setContractTariffOptionList(List<ContractTariffOption> contractTariffOptionList) {
		this.contractTariffOptionList = contractTariffOptionList;
	}
}
