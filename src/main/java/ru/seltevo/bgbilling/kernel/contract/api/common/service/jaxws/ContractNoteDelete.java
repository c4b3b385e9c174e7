/*
 * Maps the contractNoteDelete element, whose two unqualified int children come in the order
 * contractId, then id. JAXB binds the fields directly, so the accessors are not involved in
 * marshalling.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractNoteDelete", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractNoteDelete", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {"contractId", "id"})
public class ContractNoteDelete{

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    // Like contractId, this is a primitive. An absent id element unmarshals as 0 and gives no
    // error, so the sender's omission is not visible here.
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
