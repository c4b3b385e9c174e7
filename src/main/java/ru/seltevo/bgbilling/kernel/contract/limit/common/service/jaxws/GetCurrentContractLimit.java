/*
 * Request element for getCurrentContractLimit. Like contractLimitGet it carries only a contract
 * id, but under its own root element name, so the two requests stay distinct in the XML.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getCurrentContractLimit", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getCurrentContractLimit", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
public class GetCurrentContractLimit {
    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    /**
     * Unqualified element. An absent value unmarshals to 0.
     */
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
}
