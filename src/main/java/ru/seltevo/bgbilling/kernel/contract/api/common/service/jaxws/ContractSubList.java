/*
 * Bundles four values into one XML element, answered by ContractSubListResponse: a contract id, an
 * int mode, a boolean flag and a date. The propOrder fixes their sequence as contractId, subMode,
 * withSuperCid, onDate, and every bound field must appear in that list. JAXB uses the fields
 * directly, so whatever the setters stored is what it writes.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;

@XmlRootElement(
    name = "contractSubList",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractSubList",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/",
    propOrder = {
        "contractId",
        "subMode",
        "withSuperCid",
        "onDate"
    }
)
public class ContractSubList {

    @XmlElement(
        name = "contractId",
        namespace = ""
    )
    private int contractId;
    // No range is checked here, so any int is accepted, and an absent element yields 0.
    @XmlElement(
        name = "subMode",
        namespace = ""
    )
    private int subMode;
    // A primitive boolean, so it is always sent, and a missing element reads as false.
    @XmlElement(
        name = "withSuperCid",
        namespace = ""
    )
    private boolean withSuperCid;
    // JAXB's default Date handling maps this to an XML date-time. A null value omits the element.
    @XmlElement(
        name = "onDate",
        namespace = ""
    )
    private Date onDate;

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
    public int getSubMode() {
        return this.subMode;
    }

    /**
     * 
     * @param subMode
     *     the value for the subMode property
     */
    public void setSubMode(int subMode) {
        this.subMode = subMode;
    }

    /**
     * 
     * @return
     *     returns boolean
     */
    public boolean isWithSuperCid() {
        return this.withSuperCid;
    }

    /**
     * 
     * @param withSuperCid
     *     the value for the withSuperCid property
     */
    public void setWithSuperCid(boolean withSuperCid) {
        this.withSuperCid = withSuperCid;
    }

    /**
     * 
     * @return
     *     returns Date
     */
    public Date getOnDate() {
        return this.onDate;
    }

    /**
     * 
     * @param onDate
     *     the value for the onDate property
     */
    public void setOnDate(Date onDate) {
        // Keeps the caller's Date object itself rather than a copy.
        this.onDate = onDate;
    }

}
