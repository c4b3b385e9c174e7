/*
 * Holds a single ContractTariffGroup bean as the unqualified return child of the
 * contractTariffGroupGetResponse root. JAXB accesses it through the field.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffGroup;

@XmlRootElement(
    name = "contractTariffGroupGetResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractTariffGroupGetResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
public class ContractTariffGroupGetResponse {
    /**
     * The underscore sidesteps the Java keyword; the element is still named return in XML.
     */
    @XmlElement(name = "return", namespace = "")
    private ContractTariffGroup _return;

    public ContractTariffGroup getReturn() {
        return this._return;
    }

    /**
     * Stores the reference as given, with no copy. Null results in no return element being
     * marshalled.
     */
    public void setReturn(ContractTariffGroup returnValue) {
        this._return = returnValue;
    }
}
