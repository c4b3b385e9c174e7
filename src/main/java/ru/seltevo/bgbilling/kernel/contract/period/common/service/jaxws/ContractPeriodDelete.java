/*
 * JAXB wrapper for the contractPeriodDelete request, carrying the id of the record to delete.
 */
package ru.seltevo.bgbilling.kernel.contract.period.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractPeriodDelete", namespace = "http://service.common.period.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractPeriodDelete", namespace = "http://service.common.period.contract.kernel.bgbilling.seltevo.ru/")
public class ContractPeriodDelete {
    /**
     * The empty namespace leaves the child element unqualified while the root is qualified; a
     * missing element leaves the default 0.
     */
    @XmlElement(name = "id", namespace = "")
    private int id;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
