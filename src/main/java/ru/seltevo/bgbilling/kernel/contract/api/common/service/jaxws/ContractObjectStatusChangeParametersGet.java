/*
 * Request element for contractObjectStatusChangeParametersGet, paired by name with
 * ContractObjectStatusChangeParametersGetResponse. It carries only the contract id and objecttId
 * that pick out which change parameters to fetch.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractObjectStatusChangeParametersGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractObjectStatusChangeParametersGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
        "contractId",
        "objecttId"
})
public class ContractObjectStatusChangeParametersGet {

    // Both ints are primitives, so a request that omits an element is read as 0 rather than null.
    // The propOrder list requires contractId to come before objecttId.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "objecttId", namespace = "")
    private int objecttId;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public int getObjecttId() {
        return objecttId;
    }

    public void setObjecttId(int objecttId) {
        this.objecttId = objecttId;
    }
}
