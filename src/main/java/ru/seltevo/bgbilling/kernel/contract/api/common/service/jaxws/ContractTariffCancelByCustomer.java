/*
 * Holds a contract id and a contract tariff id as one XML element, the request answered by
 * ContractTariffCancelByCustomerResponse. Both are primitive ints, so neither can be null: each is
 * always marshalled, and an element missing from incoming XML leaves its value at 0. The propOrder
 * keeps contractId ahead of contractTariffId.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "contractTariffCancelByCustomer",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractTariffCancelByCustomer",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/",
    propOrder = {
        "contractId",
        "contractTariffId"
    }
)
public class ContractTariffCancelByCustomer {

    @XmlElement(
        name = "contractId",
        namespace = ""
    )
    private int contractId;
    // Sent alongside the contract id. Nothing here checks that the two ids belong together.
    @XmlElement(
        name = "contractTariffId",
        namespace = ""
    )
    private int contractTariffId;

    /**
     * 
     * @return
     *     returns int
     */
    public int getContractId() {
        return this.contractId;
    }

    /**
     * 
     * @param contractId
     *     the value for the contractId property
     */
    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    /**
     * 
     * @return
     *     returns int
     */
    public int getContractTariffId() {
        return this.contractTariffId;
    }

    /**
     * 
     * @param contractTariffId
     *     the value for the contractTariffId property
     */
    public void setContractTariffId(int contractTariffId) {
        this.contractTariffId = contractTariffId;
    }

}
