/*
 * Request element for contractObjectStatusList, naming a contract and an objecttId plus a date.
 * The matching entries come back in ContractObjectStatusListResponse.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;

@XmlRootElement(name = "contractObjectStatusList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractObjectStatusList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
        "contractId",
        "objecttId",
        "date"
})
public class ContractObjectStatusList {

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "objecttId", namespace = "")
    private int objecttId;
    // JAXB's default mapping binds java.util.Date to xs:dateTime, so the element carries the time
    // and zone offset as well as the day. If the element is absent, this field stays null, unlike
    // the two ints, which fall back to 0.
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
