/*
 * Binds a request element holding only a contract id, read and written through the field under
 * field access.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractTitleAndCommentGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "contractTitleAndCommentGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractTitleAndCommentGet {

    /**
     * When the element is absent on unmarshal, the primitive stays 0. The empty namespace keeps
     * the contractId child unqualified beneath the namespaced root element.
     */
    @XmlElement(required = false, name = "contractId", namespace = "")
    private int contractId;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }
}
