/*
 * Response wrapper that JAXB binds to contractParameterMapResponse, carrying one MapHolder under
 * an unqualified return child. It has the same shape as the by-type map response but its own
 * element and type names.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterMapResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "contractParameterMapResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterMapResponse {

    /**
     * Field access makes JAXB use this field, not the accessors below.
     */
    @XmlElement(name = "return", namespace = "")
    private ru.seltevo.common.model.MapHolder _return;

    public ru.seltevo.common.model.MapHolder getReturn() {
        return this._return;
    }

    public void setReturn(ru.seltevo.common.model.MapHolder _return) {
        this._return = _return;
    }

}
