/*
 * Wraps the setContractLabelTreeItemList request, sending a contract id and a list of
 * ContractLabelItem tree items for that contract inside one namespaced root element.
 */
package ru.seltevo.bgbilling.kernel.contract.label.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelItem;

@XmlRootElement(name = "setContractLabelTreeItemList", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setContractLabelTreeItemList", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "arg1"
})
public class SetContractLabelTreeItemList {

    // Written first, because propOrder lists contractId before arg1, mirroring the parameter order
    // of the service method.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // Unnamed on the interface, so the items go out as repeated arg1 elements, each a
    // ContractLabelItem with XML attributes such as parentId, selected and sortPosition.
    @XmlElement(name = "arg1", namespace = "")
    private List<ContractLabelItem> arg1;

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
     *     returns List<ContractLabelItem>
     */
    public List<ContractLabelItem> getArg1() {
        return this.arg1;
    }

    /**
     * 
     * @param arg1
     *     the value for the arg1 property
     */
    public void setArg1(List<ContractLabelItem> arg1) {
        this.arg1 = arg1;
    }

}
