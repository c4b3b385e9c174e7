/*
 * JAXB response wrapper for the numedNumberPatternList operation, holding the
 * ContractPatternNamedNumber list the service returns. Each list item becomes its own return
 * element under the root.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPatternNamedNumber;

@XmlRootElement(name = "numedNumberPatternListResponse", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "numedNumberPatternListResponse", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
public class NumedNumberPatternListResponse {

    /**
     * Named _return because return is a Java keyword. The empty namespace leaves the return
     * element unqualified.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ContractPatternNamedNumber> _return;

    public List<ContractPatternNamedNumber> getReturn() {
        return this._return;
    }

    /**
     * Stores the given list object itself, without copying it.
     */
    public void setReturn(List<ContractPatternNamedNumber> _return) {
        this._return = _return;
    }

}
