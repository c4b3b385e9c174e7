/*
 * Binds the contractCreateValidateParameters root element to the same ContractCreateData type used
 * by ContractCreate. One bean instance can therefore be placed in either wrapper.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCreateData;

@XmlRootElement(name = "contractCreateValidateParameters", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractCreateValidateParameters", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractCreateValidateParameters {

	/**
	 * An unqualified child element that is null when absent. Its nested layout comes from the
	 * ContractCreateData mapping, not from this class.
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
