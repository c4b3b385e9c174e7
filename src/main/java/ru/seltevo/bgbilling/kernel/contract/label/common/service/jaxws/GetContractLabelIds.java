/*
 * Wraps the getContractLabelIds request, sending the id of the contract whose attached label ids
 * are wanted as the only child of a namespaced root element.
 */
package ru.seltevo.bgbilling.kernel.contract.label.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getContractLabelIds", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getContractLabelIds", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
public class GetContractLabelIds {

    /**
     * Bound by field access, so the XML binding reads this field rather than the getter and setter
     * below; 0 is sent when never set.
     */
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    /**
     * 
     * @return
     *     returns int
     */
    public int getContractId() {
        return this.contractId;
    }

    /**
     * 
     * @param contractId
     *     the value for the contractId property
     */
    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

}
