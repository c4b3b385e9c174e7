/*
 * Wraps the reply to contractStatusChange, holding a MapHolder under a child element named return.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.MapHolder;

@XmlRootElement(name = "contractStatusChangeResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractStatusChangeResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractStatusChangeResponse {

    /**
     * The content follows MapHolder's own binding, and the field is null when no return element is
     * present.
     */
    @XmlElement(name = "return", namespace = "")
    private MapHolder _return;

    public MapHolder getReturn() {
        return this._return;
    }

    public void setReturn(MapHolder value) {
        this._return = value;
    }

}
