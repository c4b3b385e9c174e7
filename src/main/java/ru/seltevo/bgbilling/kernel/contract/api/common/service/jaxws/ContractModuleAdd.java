/*
 * Maps the contractModuleAdd element: a contract id followed by module ids, as unqualified
 * children under a root in the service namespace. JAXB binds the fields directly.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlRootElement(name = "contractModuleAdd", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractModuleAdd", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {"contractId", "moduleIds"})
public class ContractModuleAdd{

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    // There is no wrapper annotation, so each list item is written as its own repeated moduleIds
    // element. For example, ids 3 and 5 give two moduleIds elements, and a null or empty list
    // writes none.
    @XmlElement(name = "moduleIds", namespace = "")
    private List<Integer> moduleIds;

    public int getContractId(){
        return this.contractId;
    }

    public void setContractId(int contractId){
        this.contractId = contractId;
    }

    public List<Integer> getModuleIds(){
        return this.moduleIds;
    }

    public void setModuleIds(List<Integer> moduleIds){
        this.moduleIds = moduleIds;
    }

}
