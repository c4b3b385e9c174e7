/*
 * Binds the contractStatusList request: a contract id plus a date, sent in the order contractId
 * then date.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;

@XmlRootElement(name = "contractStatusList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractStatusList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "date"
})
public class ContractStatusList {

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // java.util.Date maps to xs:dateTime. A null date writes no element, and a request without one
    // leaves the field null.
    @XmlElement(name = "date", namespace = "")
    private Date date;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int value) {
        this.contractId = value;
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date value) {
        this.date = value;
    }

}
