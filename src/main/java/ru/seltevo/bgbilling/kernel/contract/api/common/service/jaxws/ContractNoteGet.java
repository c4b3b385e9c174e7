/*
 * Maps the contractNoteGet element, which has the same two unqualified int children as
 * contractNoteDelete: contractId, then id. JAXB binds the fields directly.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractNoteGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractNoteGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {"contractId", "id"})
public class ContractNoteGet{

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    // This is a primitive, so a missing id element unmarshals as 0 rather than failing. Code
    // reading it cannot tell a missing id from 0.
    @XmlElement(name = "id", namespace = "")
    private int id;

    public int getContractId(){
        return this.contractId;
    }

    public void setContractId(int contractId){
        this.contractId = contractId;
    }

    public int getId(){
        return this.id;
    }

    public void setId(int id){
        this.id = id;
    }

}
