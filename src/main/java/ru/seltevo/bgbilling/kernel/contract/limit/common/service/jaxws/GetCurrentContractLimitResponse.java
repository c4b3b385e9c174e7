/*
 * Reply element for getCurrentContractLimit. It returns one BigDecimal in a child named return,
 * bound as xs:decimal.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

@XmlRootElement(name = "getCurrentContractLimitResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getCurrentContractLimitResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
public class GetCurrentContractLimitResponse {
    public BigDecimal getReturn() {
        return _return;
    }

    public void setReturn(BigDecimal _return) {
        this._return = _return;
    }

    /**
     * Named _return because return is reserved; the element name maps it back. A null value omits
     * the element, so the reply then carries no amount at all.
     */
    @XmlElement(name = "return", namespace = "")
    private BigDecimal _return;

}
