/*
 * Bundles a contract id, a date, an entity module id and an entity id as unqualified children of
 * the contractTariffList root, all bound through the private fields. The propOrder list dictates
 * the written element sequence, and its entries must match the field names, so a rename has to
 * touch both places.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;

@XmlRootElement(
    name = "contractTariffList",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractTariffList",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/",
    propOrder = {"contractId", "date", "entityModuleId", "entityId"}
)
public class ContractTariffList {
    // Defaults to 0 when its element is missing on input.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // Being an object, this stays null when the date element is absent. It uses JAXB's standard
    // xsd:dateTime mapping for java.util.Date.
    @XmlElement(name = "date", namespace = "")
    private Date date;
    // Both this and entityId fall back to 0 when their elements are absent, just like the other
    // int fields.
    @XmlElement(name = "entityModuleId", namespace = "")
    private int entityModuleId;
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

    public int getEntityModuleId() {
        return this.entityModuleId;
    }

    public void setEntityModuleId(int entityModuleId) {
        this.entityModuleId = entityModuleId;
    }

    public int getEntityId() {
        return this.entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }
}
