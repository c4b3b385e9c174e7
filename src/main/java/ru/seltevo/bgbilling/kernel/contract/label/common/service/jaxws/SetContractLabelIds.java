/*
 * Wraps the setContractLabelIds request, sending a contract id together with the list of label ids
 * to set for that contract.
 */
package ru.seltevo.bgbilling.kernel.contract.label.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlRootElement(name = "setContractLabelIds", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setContractLabelIds", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "arg1"
})
public class SetContractLabelIds {

    // propOrder writes contractId before the ids, matching the parameter order of the service
    // method.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // Unnamed on the interface, so the ids go out as repeated arg1 elements, one per Integer; an
    // empty or null list sends none.
    @XmlElement(name = "arg1", namespace = "")
    private List<Integer> arg1;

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

    /**
     * 
     * @return
     *     returns List<Integer>
     */
    public List<Integer> getArg1() {
        return this.arg1;
    }

    /**
     * 
     * @param arg1
     *     the value for the arg1 property
     */
    public void setArg1(List<Integer> arg1) {
        this.arg1 = arg1;
    }

}
