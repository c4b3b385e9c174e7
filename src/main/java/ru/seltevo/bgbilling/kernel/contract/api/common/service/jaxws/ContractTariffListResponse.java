/*
 * Wraps a list of ContractTariff beans under the contractTariffListResponse root. Each bean
 * becomes a separate unqualified return child, written in the list's order.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;

@XmlRootElement(
    name = "contractTariffListResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractTariffListResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
public class ContractTariffListResponse {
    /**
     * The underscore avoids the reserved word; the element keeps the name return. A null list
     * writes no return elements.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ContractTariff> _return;

    public List<ContractTariff> getReturn() {
        return this._return;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list still
     * show up here.
     */
    public void setReturn(List<ContractTariff> returnValue) {
        this._return = returnValue;
    }
}
