/*
 * JAXB request wrapper for the contractLoginEvent web-service operation. It carries the contract
 * id and the event parameter holder as unqualified child elements, serialized in that order
 * through the fields and not through the accessors.
 */
package ru.seltevo.bgbilling.kernel.contract.selfcare.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.MapHolder;

@XmlRootElement(name = "contractLoginEvent", namespace = "http://service.common.selfcare.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractLoginEvent", namespace = "http://service.common.selfcare.contract.kernel.bgbilling.seltevo.ru/", propOrder = {"contractId","params"})
public class ContractLoginEvent {
	@XmlElement(name = "contractId", namespace = "")
    private int contractId;
	// Declared with a raw MapHolder, so the key and value types given in the service interface are
	// not enforced on this field.
	@XmlElement(name = "params", namespace = "")
    private MapHolder params;

	public int getContractId() {
		return contractId;
	}

	public void setContractId(int contractId) {
		this.contractId = contractId;
	}

    public MapHolder getParams() {
        return params;
    }

    public void setParams(MapHolder params) {
        this.params = params;
    }
}
