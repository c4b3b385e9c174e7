/*
 * Wraps a list of ContractTariffEntry beans under the contractTariffEntryListResponse root. Every
 * item becomes a separate unqualified return element, written in the list's order.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffEntry;

@XmlRootElement(
    name = "contractTariffEntryListResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractTariffEntryListResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
public class ContractTariffEntryListResponse {
    /**
     * The underscore only avoids the reserved word return; the element name comes from the
     * annotation.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ContractTariffEntry> _return;

    /**
     * Exposes the live list rather than a copy, so additions or removals by the caller show up on
     * the next marshal.
     */
    public List<ContractTariffEntry> getReturn() {
        return this._return;
    }

    public void setReturn(List<ContractTariffEntry> returnValue) {
        this._return = returnValue;
    }
}
