/*
 * Binds a request element pairing a contract id with a Contract bean, the two children emitted in
 * a fixed order.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;

/**
 * propOrder puts contractId before contract in the schema sequence. The id travels separately from
 * the bean, as its own int element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = { "contractId", "contract" })
@XmlRootElement(name = "contractUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractUpdate {

    @XmlElement(required = false, name = "contractId", namespace = "")
    private int contractId;

    // Optional, so an update message without a contract child unmarshals with this field null
    // while contractId may still be set.
    @XmlElement(required = false, name = "contract", namespace = "")
    private Contract contract;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public Contract getContract() {
        return contract;
    }

    public void setContract(Contract contract) {
        this.contract = contract;
    }
}
