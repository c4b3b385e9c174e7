/*
 * Sends a contract id together with a ContractTariffChangeData bean as one XML element. The reply
 * is ContractTariffChangeByCustomerResponse, with a String result. The propOrder places contractId
 * before the change data, and every bound field must appear in that list or the JAXB context fails
 * to build. The nested bean is marshalled by its own binding, inside this element.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffChangeData;

@XmlRootElement(
    name = "contractTariffChangeByCustomer",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractTariffChangeByCustomer",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/",
    propOrder = {
        "contractId",
        "contractTariffChangeData"
    }
)
public class ContractTariffChangeByCustomer {

    // A primitive, so it is always sent and reads as 0 when absent.
    @XmlElement(
        name = "contractId",
        namespace = ""
    )
    private int contractId;
    // Omitted from the XML when null. Nothing here ties its content to contractId.
    @XmlElement(
        name = "contractTariffChangeData",
        namespace = ""
    )
    private ContractTariffChangeData contractTariffChangeData;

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
     *     returns ContractTariffChangeData
     */
    public ContractTariffChangeData getContractTariffChangeData() {
        return this.contractTariffChangeData;
    }

    /**
     * 
     * @param contractTariffChangeData
     *     the value for the contractTariffChangeData property
     */
    public void setContractTariffChangeData(ContractTariffChangeData contractTariffChangeData) {
        // Stores the given bean reference as is.
        this.contractTariffChangeData = contractTariffChangeData;
    }

}
