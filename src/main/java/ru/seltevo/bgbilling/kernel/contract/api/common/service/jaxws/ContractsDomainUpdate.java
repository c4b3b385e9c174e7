/*
 * Binds a request element carrying a list of contract ids followed by one domain id, in the order
 * propOrder fixes.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractsDomainUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = { "contractIds", "domainId" })
@XmlRootElement(name = "contractsDomainUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractsDomainUpdate {

    // Each id is written as a separate repeated contractIds element with no wrapper. For example,
    // ids 5 and 7 become two contractIds children ahead of domainId.
    @XmlElement(required = false, name = "contractIds", namespace = "")
    private List<Integer> contractIds;

    // Primitive, so a missing domainId element reads as 0.
    @XmlElement(required = false, name = "domainId", namespace = "")
    private int domainId;

    public List<Integer> getContractIds() {
        return contractIds;
    }

    public void setContractIds(List<Integer> contractIds) {
        this.contractIds = contractIds;
    }

    public int getDomainId() {
        return domainId;
    }

    public void setDomainId(int domainId) {
        this.domainId = domainId;
    }
}
