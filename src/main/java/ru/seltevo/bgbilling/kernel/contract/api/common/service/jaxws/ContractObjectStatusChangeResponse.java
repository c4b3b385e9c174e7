/*
 * Reply wrapper for contractObjectStatusChange that returns a MapHolder as its single return
 * element.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.MapHolder;

@XmlRootElement(name = "contractObjectStatusChangeResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractObjectStatusChangeResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractObjectStatusChangeResponse {

    /**
     * The leading underscore avoids the Java keyword. If nothing is set, the field stays null and
     * JAXB writes the response element with no child.
     */
    @XmlElement(name = "return", namespace = "")
    private MapHolder _return;

    public MapHolder getReturn() {
        return _return;
    }

    public void setReturn(MapHolder _return) {
        this._return = _return;
    }
}
