/*
 * Binds the contractFaceUpdate root element to a contract id and a ContractFace value. propOrder
 * writes them in that order, and field access binds the private fields.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractFace;

@XmlRootElement(name = "contractFaceUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractFaceUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "contractFace"
})
public class ContractFaceUpdate {

	@XmlElement(name = "contractId", namespace = "")
    private int contractId;
	// The text of this element comes from the mapping of the ContractFace type. As a reference
	// type, it stays null when the element is missing, unlike the int contractId, which falls back
	// to 0.
	@XmlElement(name = "contractFace", namespace = "")
    private ContractFace contractFace;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public ContractFace getContractFace() {
        return contractFace;
    }

    public void setContractFace(ContractFace contractFace) {
        this.contractFace = contractFace;
    }
}
