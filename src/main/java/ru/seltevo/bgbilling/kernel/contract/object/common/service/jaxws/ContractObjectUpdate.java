/*
 * Holds the XML body of a contractObjectUpdate call, carrying a contract id and a whole
 * ContractObject in that element order. Its reply returns an int. Both fields bind directly as
 * unqualified children of the namespaced root.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;

@XmlRootElement(name = "contractObjectUpdate", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractObjectUpdate", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "contractObject"
})
public class ContractObjectUpdate {
    // An absent contractId unmarshals to 0.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // The nested object is marshalled through its own JAXB mapping. When it is null, no
    // contractObject element is written, and a request without that element unmarshals with this
    // field left null.
    @XmlElement(name = "contractObject", namespace = "")
    private ContractObject contractObject;

    public int getContractId() {
        return this.contractId;
    }

    /**
     * @param contractId the contractId to set
     */
    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public ContractObject getContractObject() {
        return this.contractObject;
    }

    public void setContractObject(ContractObject contractObject) {
        this.contractObject = contractObject;
    }
}
