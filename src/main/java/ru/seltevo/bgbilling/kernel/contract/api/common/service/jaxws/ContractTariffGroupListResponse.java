/*
 * Wraps a list of TariffGroup beans under the contractTariffGroupListResponse root. These are
 * tariff group beans from the tariff package, not a contract-specific type. Each element of the
 * list becomes its own unqualified return child.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;

@XmlRootElement(
    name = "contractTariffGroupListResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractTariffGroupListResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
public class ContractTariffGroupListResponse {
    /**
     * The underscore is required because return is reserved in Java. A null list marshals to no
     * return elements at all.
     */
    @XmlElement(name = "return", namespace = "")
    private List<TariffGroup> _return;

    public List<TariffGroup> getReturn() {
        return this._return;
    }

    public void setReturn(List<TariffGroup> returnValue) {
        this._return = returnValue;
    }
}
