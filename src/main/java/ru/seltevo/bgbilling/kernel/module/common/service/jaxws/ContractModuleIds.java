/*
 * Request wrapper for contractModuleIds, carrying the contract whose enabled module ids are
 * requested.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractModuleIds", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractModuleIds", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ContractModuleIds {

    /**
     * The field is a primitive int, so a request without a contractId element unmarshals with
     * contractId 0 rather than null.
     */
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    /**
     * JAXB uses this constructor to create the wrapper reflectively.
     */
    public ContractModuleIds() {
    }

    public int getContractId() {
        return this.contractId;
    }
  
    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

}
