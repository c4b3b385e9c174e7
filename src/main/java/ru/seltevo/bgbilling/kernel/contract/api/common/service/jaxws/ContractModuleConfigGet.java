/*
 * Maps the contractModuleConfigGet element, with three unqualified children in the fixed order
 * contractId, moduleId, key, under a root in the service namespace. JAXB binds the fields
 * directly.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractModuleConfigGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractModuleConfigGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {"contractId", "moduleId", "key"})
public class ContractModuleConfigGet{

    // Primitive ints unmarshal as 0 when their element is absent. So a 0 here or in moduleId means
    // either a real zero or a missing element.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    @XmlElement(name = "moduleId", namespace = "")
    private int moduleId;

    // A null key writes no key element, because JAXB omits null fields that are not marked
    // nillable.
    @XmlElement(name = "key", namespace = "")
    private String key;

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

}
