/*
 * Request wrapper that takes a contract id, a date and a web flag, written in that order as
 * propOrder sets. Its paired response returns a list of ContractTariffOption beans.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;

@XmlRootElement(
		name = "contractTariffOptionHistory",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
		name = "contractTariffOptionHistory",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/",
		propOrder = {
				"contractId",
				"date",
				"web"
		}
)
public class ContractTariffOptionHistory {
	@XmlElement(
			name = "contractId",
			namespace = ""
	)
	private int contractId;

	// java.util.Date maps to xs:dateTime by default, so the time of day travels with the value. A
	// null date leaves the element out.
	@XmlElement(
			name = "date",
			namespace = ""
	)
	private Date date;

	// Primitive boolean, so an absent web element reads as false.
	@XmlElement(
			name = "web",
			namespace = ""
	)
	private boolean web;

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

	public boolean isWeb() {
		return this.web;
	}

	public void setWeb(boolean web) {
		this.web = web;
	}
}
