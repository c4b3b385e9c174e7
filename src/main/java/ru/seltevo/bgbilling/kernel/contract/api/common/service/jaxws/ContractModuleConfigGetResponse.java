/*
 * Maps the contractModuleConfigGetResponse element, whose single unqualified return child holds a
 * string.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractModuleConfigGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractModuleConfigGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractModuleConfigGetResponse{

    /**
     * The field is named _return because return is reserved in Java; the XML name comes from the
     * annotation. When the field is null no return element is written, so a reply without one
     * unmarshals back to null.
     */
    @XmlElement(name = "return", namespace = "")
    private String _return;

    public String getReturn(){
        return this._return;
    }

    public void setReturn(String value){
        this._return = value;
    }

}
