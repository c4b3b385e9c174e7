/*
 * JAXB response wrapper for the contractPatternlist operation, holding the ContractPatternInfo
 * list of patterns. Field access binds the private list directly.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.pattern.common.dto.ContractPatternInfo;

@XmlRootElement(name = "contractPatternlistResponse", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractPatternlistResponse", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
public class ContractPatternlistResponse {

    /**
     * Named _return because return is a Java keyword. The element is called return and is
     * unqualified.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ContractPatternInfo> _return;

    public List<ContractPatternInfo> getReturn() {
        return this._return;
    }

    /**
     * Stores the given list object itself.
     */
    public void setReturn(List<ContractPatternInfo> _return) {
        this._return = _return;
    }

}
