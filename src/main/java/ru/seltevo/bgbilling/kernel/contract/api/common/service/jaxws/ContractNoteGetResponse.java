/*
 * Maps the contractNoteGetResponse element, whose single unqualified return child is a
 * ContractNote.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractNote;

@XmlRootElement(name = "contractNoteGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractNoteGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractNoteGetResponse{

    /**
     * The field is named _return because return is a Java keyword. A null value writes no return
     * element, and a reply without one unmarshals to null.
     */
    @XmlElement(name = "return", namespace = "")
    private ContractNote _return;

    public ContractNote getReturn(){
        return this._return;
    }

    public void setReturn(ContractNote value){
        this._return = value;
    }

}
