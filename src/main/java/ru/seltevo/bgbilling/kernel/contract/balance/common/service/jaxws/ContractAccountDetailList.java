/*
 * Bundles a contract id, a service id and a Period into the root element
 * contractAccountDetailList, and its reply ContractAccountDetailListResponse carries a
 * SearchResult. The propOrder list fixes the child element order as contractId, serviceId, period,
 * so XML written or read for this type follows that sequence. The setters only store values, so no
 * checking of ids or period happens in this class.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Period;

@XmlRootElement(name = "contractAccountDetailList", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractAccountDetailList", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "serviceId",
    "period"
})
public class ContractAccountDetailList {

    // Both ids are primitive ints, so unset values are marshalled as 0 rather than being omitted,
    // and a missing element reads back as 0.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "serviceId", namespace = "")
    private int serviceId;
    // Stays null if no period element arrives, and getPeriod then returns null. On output a null
    // period is skipped rather than written as an empty element.
    @XmlElement(name = "period", namespace = "")
    private Period period;

    /**
     * 
     * @return
     *     returns int
     */
    public int getContractId() {
        return contractId;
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
    public int getServiceId() {
        return serviceId;
    }

    /**
     * 
     * @param serviceId
     *     the value for the serviceId property
     */
    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * 
     * @return
     *     returns Period
     */
    public Period getPeriod() {
        return period;
    }

    /**
     * 
     * @param period
     *     the value for the period property
     */
    public void setPeriod(Period period) {
        this.period = period;
    }

}
