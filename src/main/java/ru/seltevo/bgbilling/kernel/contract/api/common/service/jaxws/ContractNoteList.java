/*
 * Maps the contractNoteList element: a contract id followed by a customer flag, as unqualified
 * children. JAXB binds the fields directly.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractNoteList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractNoteList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {"contractId", "customer"})
public class ContractNoteList{

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    // A primitive boolean is written as xsd:boolean text and read from true, false, 1 or 0. An
    // absent customer element unmarshals as false, the same as an explicit false.
    @XmlElement(name = "customer", namespace = "")
    private boolean customer;

    public int getContractId(){
        return this.contractId;
    }

    public void setContractId(int contractId){
        this.contractId = contractId;
    }

    public boolean isCustomer(){
        return this.customer;
    }

    public void setCustomer(boolean customer){
        this.customer = customer;
    }

}
