/*
 * JAXB request wrapper for a contract unlink call, carrying the contract id and the unlink moment
 * as unqualified child elements in that fixed order.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDateTime;

import ru.seltevo.common.xml.XmlAdapters;

@XmlRootElement(name = "customerUnlinkContract", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerUnlinkContract", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "unlinkTime"
})
public class CustomerUnlinkContract {
	// A primitive int, so when contractId is missing on unmarshal it stays 0 rather than becoming
	// null.
	@XmlElement(name = "contractId", namespace = "")
	private int contractId;

	// LocalDateTime has no built-in JAXB mapping, so the project's adapter converts it to and from
	// its XML text; the value carries no time zone or offset.
	@XmlJavaTypeAdapter(XmlAdapters.LocalDateTimeAdapter.class)
	@XmlElement(name = "unlinkTime", namespace = "")
	private LocalDateTime unlinkTime;

	public int getContractId() {
		return contractId;
	}

	public void setContractId(int contractId) {
		this.contractId = contractId;
	}

	public LocalDateTime getUnlinkTime() {
		return unlinkTime;
	}

	public void setUnlinkTime(LocalDateTime unlinkTime) {
		this.unlinkTime = unlinkTime;
	}
}
