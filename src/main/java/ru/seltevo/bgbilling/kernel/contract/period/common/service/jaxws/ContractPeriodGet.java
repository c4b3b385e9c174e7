/*
 * JAXB wrapper for the contractPeriodGet request, carrying the id of the record to read.
 */
package ru.seltevo.bgbilling.kernel.contract.period.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractPeriodGet", namespace = "http://service.common.period.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractPeriodGet", namespace = "http://service.common.period.contract.kernel.bgbilling.seltevo.ru/")
public class ContractPeriodGet {
    /**
     * The Java parameter is contractPeriodId, but on the wire it is this unqualified id element;
     * absent, it stays 0.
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
