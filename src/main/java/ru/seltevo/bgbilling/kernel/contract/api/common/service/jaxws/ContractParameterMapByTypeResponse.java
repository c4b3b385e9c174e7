/*
 * Response wrapper that JAXB binds to the contractParameterMapByTypeResponse element in the
 * service namespace, holding one MapHolder as an unqualified child element named return.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterMapByTypeResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "contractParameterMapByTypeResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterMapByTypeResponse {

    /**
     * The field is named _return because return is a Java keyword. Under field access, JAXB reads
     * and writes this field directly, and a null value leaves the element out.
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
