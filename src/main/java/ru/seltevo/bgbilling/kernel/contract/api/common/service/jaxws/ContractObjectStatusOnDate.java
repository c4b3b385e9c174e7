/*
 * Request element for contractObjectStatusOnDate. It has the same three fields in the same order
 * as ContractObjectStatusList, but its paired reply holds one ContractStatus instead of a list.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;

@XmlRootElement(name = "contractObjectStatusOnDate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractObjectStatusOnDate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
        "contractId",
        "objecttId",
        "date"
})
public class ContractObjectStatusOnDate {

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "objecttId", namespace = "")
    private int objecttId;
    // JAXB maps the date to xs:dateTime by default, so both the date and the time travel with the
    // value. A missing element leaves this field null, while the ints become 0.
    @XmlElement(name = "date", namespace = "")
    private Date date;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public int getObjecttId() {
        return objecttId;
    }

    public void setObjecttId(int objecttId) {
        this.objecttId = objecttId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
