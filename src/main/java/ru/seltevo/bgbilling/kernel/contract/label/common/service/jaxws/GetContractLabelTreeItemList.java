/*
 * Wraps the getContractLabelTreeItemList request, sending a contract id and a boolean flag as two
 * unqualified children of the namespaced root element.
 */
package ru.seltevo.bgbilling.kernel.contract.label.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getContractLabelTreeItemList", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getContractLabelTreeItemList", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "arg1"
})
public class GetContractLabelTreeItemList {

    // propOrder writes contractId first and arg1 second, the same order as the parameters of the
    // service method.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // The flag has no @WebParam name on the interface, so it keeps the positional element name
    // arg1 that the operation expects.
    @XmlElement(name = "arg1", namespace = "")
    private boolean arg1;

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
     *     returns boolean
     */
    public boolean isArg1() {
        return this.arg1;
    }

    /**
     * 
     * @param arg1
     *     the value for the arg1 property
     */
    public void setArg1(boolean arg1) {
        this.arg1 = arg1;
    }

}
