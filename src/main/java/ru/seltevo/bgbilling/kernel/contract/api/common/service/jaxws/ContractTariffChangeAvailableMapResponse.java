/*
 * Returns the MapHolder produced for a ContractTariffChangeAvailableMap request inside the XML
 * reply element. The private field is bound directly, so JAXB ignores the getter and setter.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.MapHolder;

@XmlRootElement(
    name = "contractTariffChangeAvailableMapResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractTariffChangeAvailableMapResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
public class ContractTariffChangeAvailableMapResponse {

    /**
     * Unqualified child named return, dropped from the output when null. Its inner layout comes
     * from MapHolder's own binding.
     */
    @XmlElement(
        name = "return",
        namespace = ""
    )
    private MapHolder _return;

    /**
     * 
     * @return
     *     returns MapHolder
     */
    public MapHolder getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(MapHolder _return) {
        this._return = _return;
    }

}
