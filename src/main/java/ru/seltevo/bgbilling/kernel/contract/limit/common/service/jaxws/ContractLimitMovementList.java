/*
 * Request element for contractLimitMovementList: a contract id and a date range, in the order
 * contractId, dateFrom, dateTo. Both bounds are java.util.Date, which JAXB writes as xs:dateTime,
 * so the time of day is sent with each date.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;

@XmlRootElement(name = "contractLimitMovementList", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractLimitMovementList", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/", propOrder = { "contractId", "dateFrom", "dateTo" })
public class ContractLimitMovementList {
    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }


    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // A null value omits the element. The class does not check that dateFrom comes before dateTo;
    // it passes both as set.
    @XmlElement(name = "dateFrom", namespace = "")
    private Date dateFrom;
    // Same binding as dateFrom. The setter keeps the Date object by reference, so changing that
    // object after setDateTo changes the request.
    @XmlElement(name = "dateTo", namespace = "")
    private Date dateTo;
}
