/*
 * Binds the contractGroupAdd root element to a contract id and a contract group id. propOrder
 * writes contractId before contractGroupId, and JAXB binds the private fields directly.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractGroupAdd", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractGroupAdd", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "contractGroupId"
})
public class ContractGroupAdd {

	@XmlElement(name = "contractId", namespace = "")
    private int contractId;
	// Both ids are primitive ints, so a missing element leaves 0. This class does no range or
	// existence check.
	@XmlElement(name = "contractGroupId", namespace = "")
    private int contractGroupId;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public int getContractGroupId() {
        return contractGroupId;
    }

    public void setContractGroupId(int contractGroupId) {
        this.contractGroupId = contractGroupId;
    }

}
