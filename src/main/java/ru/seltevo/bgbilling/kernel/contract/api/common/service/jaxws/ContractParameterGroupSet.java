/*
 * Pairs a contract id with a parameter group id in a contractParameterGroupSet element, bound to
 * the fields rather than the accessors. The propOrder writes contractId before paramGroupId, and
 * both children are unqualified.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractParameterGroupSet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterGroupSet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", 
	propOrder = { "contractId", "paramGroupId" })
public class ContractParameterGroupSet
{
	// Both ids are int, so a missing element leaves 0 rather than null, and on read an omitted id
	// cannot be told apart from one sent as 0.
	@XmlElement(name = "contractId", namespace = "")
	private int contractId;
	
	@XmlElement( name="paramGroupId", namespace = "")
	private int paramGroupId;

	public int getContractId() {
		return contractId;
	}

	public void setContractId(int contractId) {
		this.contractId = contractId;
	}

	public int getParamGroupId() {
		return paramGroupId;
	}

	public void setParamGroupId(int paramGroupId) {
		this.paramGroupId = paramGroupId;
	}
}
