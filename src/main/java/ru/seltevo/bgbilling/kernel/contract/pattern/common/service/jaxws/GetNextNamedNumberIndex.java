/*
 * JAXB request wrapper for the getNextNamedNumberIndex operation, carrying the title whose next
 * index is asked for.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getNextNamedNumberIndex", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getNextNamedNumberIndex", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
public class GetNextNamedNumberIndex {

    /**
     * Unqualified element named like the WebParam title. A missing element leaves the field null.
     */
    @XmlElement(name = "title", namespace = "")
    private String title;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
