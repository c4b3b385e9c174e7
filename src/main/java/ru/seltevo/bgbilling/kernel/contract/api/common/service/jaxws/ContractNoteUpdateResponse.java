/*
 * Maps the contractNoteUpdateResponse element, whose single unqualified return child is an int.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractNoteUpdateResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractNoteUpdateResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractNoteUpdateResponse{

    /**
     * Unlike the object-typed return fields, this one is a primitive. It is therefore always
     * written, as 0 when never set, and an absent element also reads back as 0.
     */
    @XmlElement(name = "return", namespace = "")
    private int _return;

    public int getReturn(){
        return this._return;
    }

    public void setReturn(int value){
        this._return = value;
    }

}
