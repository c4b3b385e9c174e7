/*
 * Maps the contractNoteUpdate element: a contract id followed by a nested ContractNote, as
 * unqualified children under a root in the service namespace. JAXB binds the fields directly.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractNote;

@XmlRootElement(name = "contractNoteUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractNoteUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {"contractId", "contractNote"})
public class ContractNoteUpdate{

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    // The note is marshalled as a nested element, using the binding of the ContractNote class. A
    // null note writes no contractNote element, and a message without one unmarshals to null.
    @XmlElement(name = "contractNote", namespace = "")
    private ContractNote contractNote;

    public int getContractId(){
        return this.contractId;
    }

    public void setContractId(int contractId){
        this.contractId = contractId;
    }

    public ContractNote getContractNote(){
        return this.contractNote;
    }

    public void setContractNote(ContractNote contractNote){
        this.contractNote = contractNote;
    }

}
