/*
 * Request wrapper for contractModules, carrying the contract id whose enabled modules are listed
 * as full BGModule beans rather than as ids.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractModules", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractModules", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ContractModules {

    /**
     * A missing contractId element leaves this primitive at 0, since an int has no null.
     */
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    public ContractModules() {
    }

    public int getContractId() {
        return this.contractId;
    }
  
    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

}
