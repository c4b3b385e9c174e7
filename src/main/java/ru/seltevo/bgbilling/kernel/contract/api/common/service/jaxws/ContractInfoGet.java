/*
 * Request wrapper for contractInfoGet carrying the id of the contract whose info is requested.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractInfoGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractInfoGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractInfoGet {

    /**
     * This is a primitive int, so a request without a contractId element arrives with 0 rather
     * than failing to bind.
     */
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

}
