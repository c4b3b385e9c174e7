/*
 * Binds the contractDomainUpdate root element to a contract id and a domain id. propOrder writes
 * contractId before domainId, and JAXB reads the private fields directly.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractDomainUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractDomainUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "domainId"
})
public class ContractDomainUpdate {

	@XmlElement(name = "contractId", namespace = "")
    private int contractId;
	// Both ids are primitive ints, so either missing element leaves 0, and this class cannot tell
	// that apart from an explicit 0.
	@XmlElement(name = "domainId", namespace = "")
    private int domainId;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public int getDomainId() {
        return domainId;
    }

    public void setDomainId(int domainId) {
        this.domainId = domainId;
    }
}
