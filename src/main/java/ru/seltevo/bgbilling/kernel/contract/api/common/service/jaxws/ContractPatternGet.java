/*
 * Binds the contractPatternGet request, which holds a single integer id in an unqualified child
 * element under the service-namespace root.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractPatternGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractPatternGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractPatternGet {

    /**
     * A primitive int, so an omitted id reads as 0 rather than null.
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
