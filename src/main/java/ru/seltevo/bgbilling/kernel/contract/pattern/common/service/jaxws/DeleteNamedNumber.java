/*
 * JAXB request wrapper for the deleteNamedNumber operation, carrying the id of the named number to
 * delete.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "deleteNamedNumber", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteNamedNumber", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
public class DeleteNamedNumber {

    /**
     * Unqualified element named like the WebParam id. If it is absent, the int stays 0.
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
