/*
 * Sends four ints as one XML element: a contract id, a tariff group id, and a source and a target
 * tariff plan id. The reply, ContractTariffChangeAvailableDateListResponse, holds a list of dates.
 * Because all four are primitives, each is always marshalled, and any element absent from incoming
 * XML leaves its field at 0, so a receiver cannot tell a missing value from an explicit 0. The
 * propOrder fixes the sequence as contractId, tariffGroupId, fromTariffPlanId, toTariffPlanId and
 * must list every bound field.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "contractTariffChangeAvailableDateList",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractTariffChangeAvailableDateList",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/",
    propOrder = {
        "contractId",
        "tariffGroupId",
        "fromTariffPlanId",
        "toTariffPlanId"
    }
)
public class ContractTariffChangeAvailableDateList {

    // Written first in the element, as propOrder requires.
    @XmlElement(
        name = "contractId",
        namespace = ""
    )
    private int contractId;
    @XmlElement(
        name = "tariffGroupId",
        namespace = ""
    )
    private int tariffGroupId;
    // Source plan id, paired with toTariffPlanId below. Nothing here checks that the two differ.
    @XmlElement(
        name = "fromTariffPlanId",
        namespace = ""
    )
    private int fromTariffPlanId;
    // Target plan id. Like the other fields, it takes any int, including negatives.
    @XmlElement(
        name = "toTariffPlanId",
        namespace = ""
    )
    private int toTariffPlanId;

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
    public int getTariffGroupId() {
        return this.tariffGroupId;
    }

    /**
     * 
     * @param tariffGroupId
     *     the value for the tariffGroupId property
     */
    public void setTariffGroupId(int tariffGroupId) {
        this.tariffGroupId = tariffGroupId;
    }

    /**
     * 
     * @return
     *     returns int
     */
    public int getFromTariffPlanId() {
        return this.fromTariffPlanId;
    }

    /**
     * 
     * @param fromTariffPlanId
     *     the value for the fromTariffPlanId property
     */
    public void setFromTariffPlanId(int fromTariffPlanId) {
        this.fromTariffPlanId = fromTariffPlanId;
    }

    /**
     * 
     * @return
     *     returns int
     */
    public int getToTariffPlanId() {
        return this.toTariffPlanId;
    }

    /**
     * 
     * @param toTariffPlanId
     *     the value for the toTariffPlanId property
     */
    public void setToTariffPlanId(int toTariffPlanId) {
        this.toTariffPlanId = toTariffPlanId;
    }

}
