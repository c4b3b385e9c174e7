/*
 * Maps the contractNoteListResponse element, whose children are repeated unqualified return
 * elements, one per ContractNote.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractNote;

@XmlRootElement(name = "contractNoteListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractNoteListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractNoteListResponse{

    /**
     * The field is named _return because return is reserved. Each note becomes its own return
     * element in list order, and a null or empty list writes none.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ContractNote> _return;

    public List<ContractNote> getReturn(){
        return this._return;
    }

    public void setReturn(List<ContractNote> value){
        this._return = value;
    }

}
