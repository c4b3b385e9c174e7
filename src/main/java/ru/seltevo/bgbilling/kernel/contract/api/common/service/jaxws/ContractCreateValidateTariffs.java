/*
 * Binds the contractCreateValidateTariffs root element to a ContractCreateData bean. This is the
 * same payload type as contractCreate and contractCreateValidateParameters, and in this class it
 * differs from them only by the root element name.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCreateData;

@XmlRootElement(name = "contractCreateValidateTariffs", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractCreateValidateTariffs", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractCreateValidateTariffs {

	/**
	 * An unqualified child that stays null if the element is absent. Its inner structure is
	 * defined by the ContractCreateData mapping.
	 */
	@XmlElement(name = "contractCreateData", namespace = "")
    private ContractCreateData contractCreateData;

    public ContractCreateData getContractCreateData() {
        return this.contractCreateData;
    }

    public void setContractCreateData(ContractCreateData contractCreateData) {
        this.contractCreateData = contractCreateData;
    }

}
