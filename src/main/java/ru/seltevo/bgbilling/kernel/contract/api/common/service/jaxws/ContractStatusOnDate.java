/*
 * Holds a contract id and a date, sent together as one XML element to ask for a contract's status
 * on that date. The matching reply element is ContractStatusOnDateResponse. The propOrder puts
 * contractId before date in the XML sequence, so reordering it changes the wire format.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;

@XmlRootElement(
    name = "contractStatusOnDate",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractStatusOnDate",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/",
    propOrder = {
        "contractId",
        "date"
    }
)
public class ContractStatusOnDate {

    // This is a primitive int, so an element missing from incoming XML leaves it at 0 rather than
    // null.
    @XmlElement(
        name = "contractId",
        namespace = ""
    )
    private int contractId;
    @XmlElement(
        name = "date",
        namespace = ""
    )
    private Date date;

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
     *     returns Date
     */
    public Date getDate() {
        return this.date;
    }

    /**
     * 
     * @param date
     *     the value for the date property
     */
    public void setDate(Date date) {
        // Stores the caller's Date reference without copying it, so later changes to that object
        // show up when this element is marshalled.
        this.date = date;
    }

}
