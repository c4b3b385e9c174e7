/*
 * JAXB request wrapper for the contractPatternContractParameterList operation, carrying only the
 * id of the pattern whose parameters are wanted. Field access binds the private field directly, so
 * the getter and setter play no part in the XML.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The root element and type names equal the operation name, in the service namespace.
 */
@XmlRootElement(name = "contractPatternContractParameterList", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractPatternContractParameterList", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
public class ContractPatternContractParameterList {

    /**
     * The empty namespace keeps the child element unqualified. If the element is absent, the int
     * stays 0.
     */
    @XmlElement(name = "contractPatternId", namespace = "")
    private int contractPatternId;

    public int getContractPatternId() {
        return this.contractPatternId;
    }

    public void setContractPatternId(int contractPatternId) {
        this.contractPatternId = contractPatternId;
    }

}
