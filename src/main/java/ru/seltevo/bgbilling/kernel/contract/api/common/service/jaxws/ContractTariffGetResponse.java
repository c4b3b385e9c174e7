/*
 * Holds one ContractTariff bean as the unqualified return child of the contractTariffGetResponse
 * root. The bean's own structure comes from that class's bindings.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;

@XmlRootElement(
    name = "contractTariffGetResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractTariffGetResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
public class ContractTariffGetResponse {
    /**
     * Named with an underscore because return is reserved in Java. When the field is null, no
     * return element is written.
     */
    @XmlElement(name = "return", namespace = "")
    private ContractTariff _return;

    /**
     * Gives back the same bean instance that is stored, so mutating it changes this wrapper's
     * content.
     */
    public ContractTariff getReturn() {
        return this._return;
    }

    public void setReturn(ContractTariff returnValue) {
        this._return = returnValue;
    }
}
