/*
 * Wraps a list of ContractTariffCounter beans under the contractTariffCountersResponse root
 * element. Each list item is written as its own unqualified return child, in list order.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffCounter;

@XmlRootElement(
    name = "contractTariffCountersResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractTariffCountersResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
public class ContractTariffCountersResponse {
    /**
     * The leading underscore is needed because return is a Java keyword. The XML element name
     * stays return regardless of the field name.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ContractTariffCounter> _return;

    /**
     * Returns the stored list itself, so changes the caller makes to it also change what this
     * object marshals.
     */
    public List<ContractTariffCounter> getReturn() {
        return this._return;
    }

    /**
     * Keeps the given reference without copying it. A null list produces no return elements when
     * marshalled.
     */
    public void setReturn(List<ContractTariffCounter> returnValue) {
        this._return = returnValue;
    }
}
