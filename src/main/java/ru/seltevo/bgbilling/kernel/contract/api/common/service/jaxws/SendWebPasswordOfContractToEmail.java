/*
 * JAXB-bound request wrapper for sendWebPasswordOfContractToEmail holding an email string and an
 * int contractId. They are marshalled as unqualified child elements in propOrder sequence: email
 * first, then contractId.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "sendWebPasswordOfContractToEmail", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sendWebPasswordOfContractToEmail", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
"email",
"contractId"
})
public class SendWebPasswordOfContractToEmail {

	// Null until set. A null email produces no email element on output.
	@XmlElement(name = "email", namespace = "")
	private String email;

	@XmlElement(name = "contractId", namespace = "")
	private int contractId;

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getContractId() {
		return this.contractId;
	}

	public void setContractId(int contractId) {
		this.contractId = contractId;
	}
}
