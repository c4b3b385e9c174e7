/*
 * Wraps one ContractTariffCounter bean as the XML request element whose reply is the empty
 * ContractTariffCounterDeleteResponse. With no propOrder and a single field, that field alone
 * decides the element's content.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffCounter;

@XmlRootElement(
    name = "contractTariffCounterDelete",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractTariffCounterDelete",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
public class ContractTariffCounterDelete {

    /**
     * The whole counter bean is sent, not just an id. It is marshalled by its own binding and
     * omitted when null.
     */
    @XmlElement(
        name = "contractTariffCounter",
        namespace = ""
    )
    private ContractTariffCounter contractTariffCounter;

    /**
     * 
     * @return
     *     returns ContractTariffCounter
     */
    public ContractTariffCounter getContractTariffCounter() {
        return this.contractTariffCounter;
    }

    /**
     * 
     * @param contractTariffCounter
     *     the value for the contractTariffCounter property
     */
    public void setContractTariffCounter(ContractTariffCounter contractTariffCounter) {
        this.contractTariffCounter = contractTariffCounter;
    }

}
