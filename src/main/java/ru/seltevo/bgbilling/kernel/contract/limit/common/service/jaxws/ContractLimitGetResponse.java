/*
 * Reply element for contractLimitGet holding one BigDecimal in a child named return. JAXB maps
 * BigDecimal to xs:decimal, so the value is not passed through a binary floating type.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

@XmlRootElement(name = "contractLimitGetResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractLimitGetResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
public class ContractLimitGetResponse {
    public BigDecimal getReturn() {
        return _return;
    }

    public void setReturn(BigDecimal _return) {
        this._return = _return;
    }

    /**
     * Named _return because return is reserved. A null value leaves the return element out of the
     * XML.
     */
    @XmlElement(name = "return", namespace = "")
    private BigDecimal _return;
}
