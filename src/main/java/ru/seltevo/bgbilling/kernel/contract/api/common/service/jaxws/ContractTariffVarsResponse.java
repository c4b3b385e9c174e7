/*
 * Binds a response element holding a list of ContractTariffVar beans under the element name
 * return.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffVar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractTariffVarsResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "contractTariffVarsResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractTariffVarsResponse {

    /**
     * Each bean becomes one repeated return element, with no wrapper element around the list. The
     * getter and setter pass the list reference through unchanged.
     */
    @XmlElement(required = false, name = "return", namespace = "")
    private List<ContractTariffVar> _return;

    public List<ContractTariffVar> getReturn() {
        return _return;
    }

    public void setReturn(List<ContractTariffVar> _return) {
        this._return = _return;
    }
}
