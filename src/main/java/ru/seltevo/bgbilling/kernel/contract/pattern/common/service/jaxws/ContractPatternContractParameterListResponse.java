/*
 * JAXB response wrapper for the contractPatternContractParameterList operation, holding the
 * ContractParameterData list the service returns. Each list item becomes one return element under
 * the root.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.pattern.common.dto.ContractParameterData;

@XmlRootElement(name = "contractPatternContractParameterListResponse", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractPatternContractParameterListResponse", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
public class ContractPatternContractParameterListResponse {

    /**
     * The field is named _return because return is a Java keyword. The element name restores
     * return, and the empty namespace leaves it unqualified.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ContractParameterData> _return;

    public List<ContractParameterData> getReturn() {
        return this._return;
    }

    /**
     * Stores the given list object itself.
     */
    public void setReturn(List<ContractParameterData> _return) {
        this._return = _return;
    }

}
