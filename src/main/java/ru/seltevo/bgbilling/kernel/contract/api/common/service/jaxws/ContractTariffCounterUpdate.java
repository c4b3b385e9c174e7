/*
 * Wraps one ContractTariffCounter bean as an XML request element. It matches
 * ContractTariffCounterDelete field for field and differs only in its element name, so the root
 * name alone tells the two requests apart.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffCounter;

@XmlRootElement(
    name = "contractTariffCounterUpdate",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractTariffCounterUpdate",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
public class ContractTariffCounterUpdate {

    /**
     * Sent whole, with its own binding nested under this element, and left out of the XML when
     * null.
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
        // Keeps the caller's bean reference, not a copy, so later edits to that object show up
        // when this element is marshalled.
        this.contractTariffCounter = contractTariffCounter;
    }

}
