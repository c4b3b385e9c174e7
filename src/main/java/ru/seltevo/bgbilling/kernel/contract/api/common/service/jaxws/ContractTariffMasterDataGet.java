/*
 * Binds a request element carrying a contract id, a mode and a contract tariff id to and from XML
 * through JAXB. Because of field access, the annotated fields rather than the accessors define the
 * content.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractTariffMasterDataMode;

/**
 * propOrder fixes the child sequence as contractId, mode, contractTariffId. Renaming or adding a
 * bound field means updating this list, or JAXB rejects the type when the context is built.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractTariffMasterDataGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = { "contractId", "mode", "contractTariffId" })
@XmlRootElement(name = "contractTariffMasterDataGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractTariffMasterDataGet {

    @XmlElement(required = false, name = "contractId", namespace = "")
    private int contractId;

    // Left null when the element is absent. The int fields instead stay 0, so a missing id and an
    // explicit 0 read the same.
    @XmlElement(required = false, name = "mode", namespace = "")
    private ContractTariffMasterDataMode mode;

    @XmlElement(required = false, name = "contractTariffId", namespace = "")
    private int contractTariffId;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public ContractTariffMasterDataMode getMode() {
        return mode;
    }

    public void setMode(ContractTariffMasterDataMode mode) {
        this.mode = mode;
    }

    public int getContractTariffId() {
        return contractTariffId;
    }

    public void setContractTariffId(int contractTariffId) {
        this.contractTariffId = contractTariffId;
    }
}
