/*
 * JAXB request wrapper for the contractPatternlist operation, carrying the single nondef string
 * passed to it. The lowercase l in the names matches the operation as declared.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractPatternlist", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractPatternlist", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
public class ContractPatternlist {

    /**
     * A String field, so it stays null when the element is absent after unmarshalling. The empty
     * namespace keeps the element unqualified.
     */
    @XmlElement(name = "nondef", namespace = "")
    private String nondef;

    public String getNondef() {
        return this.nondef;
    }

    public void setNondef(String nondef) {
        this.nondef = nondef;
    }

}
