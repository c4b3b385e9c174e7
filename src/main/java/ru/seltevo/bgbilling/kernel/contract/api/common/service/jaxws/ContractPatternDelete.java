/*
 * Binds the contractPatternDelete request, which carries one integer id as an unqualified child of
 * a root element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * There is no propOrder, and with a single field the element order cannot vary.
 */
@XmlRootElement(name = "contractPatternDelete", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractPatternDelete", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractPatternDelete {

    /**
     * A primitive int, so a missing id element unmarshals as 0.
     */
    @XmlElement(name = "id", namespace = "")
    private int id;

    public int getId() {
        return this.id;
    }

    public void setId(int value) {
        this.id = value;
    }

}
