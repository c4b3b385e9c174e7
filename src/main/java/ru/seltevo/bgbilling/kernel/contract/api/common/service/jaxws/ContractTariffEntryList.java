/*
 * Bundles a contract id, a date and two entity numbers as unqualified children of the
 * contractTariffEntryList root, all bound through the private fields. The propOrder list fixes the
 * order in which the four elements are written, so reordering the field declarations leaves the
 * XML unchanged. Renaming a field, however, means updating propOrder as well, because JAXB matches
 * that list against property names.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;

@XmlRootElement(
    name = "contractTariffEntryList",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractTariffEntryList",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/",
    propOrder = {"contractId", "date", "entityMid", "entityId"}
)
public class ContractTariffEntryList {
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // Unlike the int fields, this is an object, so a missing date element leaves it null rather
    // than at a default. Its text form follows JAXB's standard mapping of java.util.Date to
    // xsd:dateTime.
    @XmlElement(name = "date", namespace = "")
    private Date date;
    // Like entityId below, this defaults to 0 when its element is absent on input.
    @XmlElement(name = "entityMid", namespace = "")
    private int entityMid;
    @XmlElement(name = "entityId", namespace = "")
    private int entityId;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getEntityMid() {
        return this.entityMid;
    }

    public void setEntityMid(int entityMid) {
        this.entityMid = entityMid;
    }

    public int getEntityId() {
        return this.entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }
}
