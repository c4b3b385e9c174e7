/*
 * Wraps the reply to contractPatternGet, holding one ContractPattern under a child element named
 * return.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPattern;

@XmlRootElement(name = "contractPatternGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractPatternGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractPatternGetResponse {

    /**
     * return is a reserved word in Java, so the field is named _return while the XML element keeps
     * the name return. The field is null when the reply has no return element, so callers of
     * getReturn must handle null.
     */
    @XmlElement(name = "return", namespace = "")
    private ContractPattern _return;

    public ContractPattern getReturn() {
        return this._return;
    }

    public void setReturn(ContractPattern value) {
        this._return = value;
    }

}
