/*
 * Wraps the ids argument of the contractGroupDelete operation so JAXB can bind it to and from the
 * request element. FIELD access makes JAXB read and write the field directly and bypass the
 * accessors.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Set;

@XmlRootElement(name = "contractGroupDelete", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractGroupDelete", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractGroupDelete {

    /**
     * Each member of the set is written as its own repeated, unqualified ids element, and the Set
     * drops duplicate ids on the Java side.
     */
    @XmlElement(name = "ids", namespace = "")
    private Set<Integer> ids;

    public Set<Integer> getIds() {
        return ids;
    }

    public void setIds(Set<Integer> ids) {
        this.ids = ids;
    }

}
