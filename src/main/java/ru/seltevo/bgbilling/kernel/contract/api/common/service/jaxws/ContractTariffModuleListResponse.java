/*
 * Binds a response element carrying a list of IdTitle entries under the element name return.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.common.model.IdTitle;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractTariffModuleListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "contractTariffModuleListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractTariffModuleListResponse {

    /**
     * Each list item is written as its own repeated return element rather than inside a wrapper.
     * The getter hands out the held list itself, so changes made through it show in the bean.
     */
    @XmlElement(required = false, name = "return", namespace = "")
    private List<IdTitle> _return;

    public List<IdTitle> getReturn() {
        return _return;
    }

    public void setReturn(List<IdTitle> _return) {
        this._return = _return;
    }
}
