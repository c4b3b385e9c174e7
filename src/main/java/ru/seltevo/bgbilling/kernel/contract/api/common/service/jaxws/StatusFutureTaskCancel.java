/*
 * JAXB-bound request wrapper for statusFutureTaskCancel carrying two int values, contractId and
 * id. They are written as unqualified child elements in that propOrder sequence and are bound
 * through field access.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "statusFutureTaskCancel", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "statusFutureTaskCancel", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
"contractId",
"id"
})
public class StatusFutureTaskCancel {

	@XmlElement(name = "contractId", namespace = "")
	private int contractId;

	@XmlElement(name = "id", namespace = "")
	private int id;

	public int getContractId() {
		return this.contractId;
	}

	public void setContractId(int contractId) {
		this.contractId = contractId;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
