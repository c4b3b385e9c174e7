/*
 * Maps the contractModeUpdate element. It carries a contract id and then a ContractMode, as
 * unqualified children under a root in the service namespace. JAXB binds the fields directly, not
 * through the accessors.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractMode;

@XmlRootElement(name = "contractModeUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractModeUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {"contractId", "contractMode"})
public class ContractModeUpdate{

    // This is a primitive, so a message without this element unmarshals to 0 rather than null. An
    // explicit 0 cannot be told apart from a missing element.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    @XmlElement(name = "contractMode", namespace = "")
    private ContractMode contractMode;

    public int getContractId(){
        return this.contractId;
    }

    public void setContractId(int contractId){
        this.contractId = contractId;
    }

    public ContractMode getContractMode(){
        return this.contractMode;
    }

    public void setContractMode(ContractMode contractMode){
        this.contractMode = contractMode;
    }

}
