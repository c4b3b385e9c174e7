/*
 * Holds the one contract id carried by the contractCommentPatternList root element in the service
 * namespace. With field access, JAXB binds the private field itself, and the accessors only serve
 * Java callers.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractCommentPatternList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractCommentPatternList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractCommentPatternList {

	/**
	 * The empty namespace makes contractId an unqualified child element; if it is absent on input,
	 * the int stays 0.
	 */
	@XmlElement(name = "contractId", namespace = "")
    private int contractId;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

}
