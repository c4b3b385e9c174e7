/*
 * Carries a contract id and a parameter id as the XML element contractParameterGet. Field access
 * makes JAXB read and write the two fields directly, without going through the getters and
 * setters. The propOrder puts contractId before parameterId, and both children are unqualified, so
 * only the root carries the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * JAXWS parameters class
 */
@XmlRootElement(name = "contractParameterGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", 
	propOrder = { "contractId", "parameterId" })
public class ContractParameterGet
{
	// A primitive int, so a missing contractId element leaves 0 and never null; the same holds for
	// parameterId below.
	@XmlElement(name = "contractId", namespace = "")
	private int contractId;
	
	@XmlElement( name="parameterId", namespace = "")
	private int parameterId;

	public int getContractId() {
		return contractId;
	}

	public void setContractId(int contractId) {
		this.contractId = contractId;
	}

	public int getParameterId() {
		return parameterId;
	}

	public void setParameterId(int parameterId) {
		this.parameterId = parameterId;
	}
}
