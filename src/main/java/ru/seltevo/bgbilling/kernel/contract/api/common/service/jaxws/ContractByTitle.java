/*
 * JAXB request wrapper for the contractByTitle operation, which takes one contract title.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractByTitle", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractByTitle", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractTitle"
})
public class ContractByTitle {

    // Bound directly by field access as the unqualified contractTitle element, and null when the
    // element is missing.
    @XmlElement(name = "contractTitle", namespace = "")
    private java.lang.String contractTitle;

    /**
     * 
     * @return
     *     returns java.lang.String
     */
    public java.lang.String getContractTitle() {
        return this.contractTitle;
    }

    /**
     * 
     * @param contractTitle
     *     the value for the contractTitle property
     */
    public void setContractTitle(java.lang.String contractTitle) {
        // Used by Java code building a request; JAXB sets the field itself during unmarshalling.
        this.contractTitle = contractTitle;
    }

}
