/*
 * Maps the contractModuleConfigSet element, with four unqualified children in the fixed order
 * contractId, moduleId, key, value, under a root in the service namespace. The first three fields
 * match contractModuleConfigGet, with the value string added at the end. JAXB binds the fields
 * directly, and the accessors exist only for Java code.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractModuleConfigSet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractModuleConfigSet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {"contractId", "moduleId", "key", "value"})
public class ContractModuleConfigSet{

    // An absent int element unmarshals as 0, so neither id field shows whether the sender left it
    // out.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    @XmlElement(name = "moduleId", namespace = "")
    private int moduleId;

    @XmlElement(name = "key", namespace = "")
    private String key;

    // A null value writes no value element, while an empty string writes an empty one. The
    // receiver therefore sees the two cases differently.
    @XmlElement(name = "value", namespace = "")
    private String value;

    public int getContractId(){
        return this.contractId;
    }

    public void setContractId(int contractId){
        this.contractId = contractId;
    }

    public int getModuleId(){
        return this.moduleId;
    }

    public void setModuleId(int moduleId){
        this.moduleId = moduleId;
    }

    public String getKey(){
        return this.key;
    }

    public void setKey(String key){
        this.key = key;
    }

    public String getValue(){
        return this.value;
    }

    public void setValue(String value){
        this.value = value;
    }

}
