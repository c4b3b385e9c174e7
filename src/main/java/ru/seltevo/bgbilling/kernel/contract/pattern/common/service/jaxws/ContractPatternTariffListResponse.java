/*
 * JAXB response wrapper for the contractPatternTariffList operation, holding the
 * ContractTariffData list returned by the service. Each list item becomes its own return element
 * under the root.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.pattern.common.dto.ContractTariffData;

@XmlRootElement(name = "contractPatternTariffListResponse", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractPatternTariffListResponse", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
public class ContractPatternTariffListResponse {

    /**
     * Named _return because return is a Java keyword. The element keeps the name return,
     * unqualified through the empty namespace.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ContractTariffData> _return;

    public List<ContractTariffData> getReturn() {
        return this._return;
    }

    /**
     * Keeps the given list object itself.
     */
    public void setReturn(List<ContractTariffData> _return) {
        this._return = _return;
    }

}
